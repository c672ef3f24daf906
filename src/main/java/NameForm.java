import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Asks for the player's name and e-mail, and stores the score tables */
final class NameForm extends Form implements CommandListener
{
    NameForm(AirRacing airracing)
    {
        super("Your details");
        midlet = airracing;
        nameField = new TextField("Name", "", 20, TextField.ANY);
        emailField = new TextField("E-mail", "", 40, TextField.EMAILADDR);
        append(nameField);
        append(emailField);
        okCommand = new Command("OK", Command.OK, 1);
        addCommand(okCommand);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    /** OK keeps the details and moves on to the country picker; Back returns to the submit prompt */
    public void commandAction(Command c, Displayable d)
    {
        if(c == okCommand)
        {
            playerName = nameField.getString();
            userDetails[0] = playerName;
            userDetails[1] = emailField.getString();
            AirRacing.state = 99999;
        } else
        {
            AirRacing.state = 13;
        }
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    final void saveRaceScore()
    {
        sortScores(midlet.menuCanvas.topNames, midlet.menuCanvas.topScores);
        SaveStore.write("race", table(midlet.menuCanvas.topNames, midlet.menuCanvas.topScores).toString());
    }

    /** Stores the wager table with the cash carried over after it in [brackets] */
    final void saveWagerScore()
    {
        sortScores(midlet.menuCanvas.wagerNames, midlet.menuCanvas.wagerScores);
        SaveStore.write("wager", table(midlet.menuCanvas.wagerNames, midlet.menuCanvas.wagerScores).append("$[").append(midlet.menuCanvas.wagerCash).append(']').toString());
    }

    /** Orders the six slots best first; equal scores keep their order */
    private static void sortScores(String names[], int scores[])
    {
        for(int i = 1; i < scores.length; i++)
        {
            for(int j = i; j > 0 && scores[j] > scores[j - 1]; j--)
            {
                int score = scores[j];
                scores[j] = scores[j - 1];
                scores[j - 1] = score;
                String name = names[j];
                names[j] = names[j - 1];
                names[j - 1] = name;
            }
        }
    }

    /** Writes the slots as MenuCanvas reads them back: name@score/name*score~ ... %name&score */
    private static StringBuffer table(String names[], int scores[])
    {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < 6; i++)
        {
            buffer.append(names[i]).append("@*^)#&".charAt(i)).append(scores[i]);
            if(i < 5)
            {
                buffer.append("/~(!%".charAt(i));
            }
        }
        return buffer;
    }

    AirRacing midlet;
    TextField nameField;
    TextField emailField;
    Command okCommand;
    /**
     * The name and e-mail sent to the global scorecard.
     */
    String userDetails[] = new String[2];
    String playerName = "";
    String country;
}
