/*
 * Shows the name and score, and sends them to the global scorecard as an HTTP GET. After either
 * command the menu canvas is shown again. The result goes to it through AirRacing.state: 9999 once
 * a response comes back, 2 when the send fails, 13 on Back. setScore has to run before Submit,
 * because the score it stores is the one sent.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/** Shows the score and name, and submits them to the global scorecard */
final class ScoreForm extends Form implements CommandListener
{
    ScoreForm(AirRacing airracing)
    {
        super("Global Scorecard");
        midlet = airracing;
        nameItem = new StringItem("Name: ", "");
        scoreItem = new StringItem("Score: ", "");
        append(nameItem);
        append(scoreItem);
        submitCommand = new Command("Submit", Command.OK, 1);
        addCommand(submitCommand);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * s is only shown here; the URL takes its name from nameForm.userDetails instead.
     */
    final void setScore(int i, String s)
    {
        score = i;
        nameItem.setText(s);
        scoreItem.setText(String.valueOf(i));
    }

    public void commandAction(Command c, Displayable d)
    {
        if(c == submitCommand)
        {
            submitScore();
        } else
        {
            AirRacing.state = 13;
        }
        // Both commands end here, so MenuCanvas.paint picks up whichever state was just set.
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    /** Sends the score as fetchGlobalScorecard asks for the list; a failure leads to the main menu */
    private void submitScore()
    {
        HttpConnection connection = null;
        try
        {
            // Details never entered become empty strings; appending a null String would add the
            // text "null".
            String name = midlet.nameForm.userDetails[0] == null ? "" : midlet.nameForm.userDetails[0];
            String email = midlet.nameForm.userDetails[1] == null ? "" : midlet.nameForm.userDetails[1];
            // The game mode number is joined straight onto the game name: mode 1 sends
            // game=AirRacing1.
            String url = (new StringBuffer()).append("http://www.examplesoft.example/backend/globalhighscore1.asp?game=AirRacing").append(midlet.gameCanvas.gameMode).append("&name=").append(MenuCanvas.urlEncode(name)).append("&email=").append(MenuCanvas.urlEncode(email)).append("&score=").append(score).append("&country=").append(MenuCanvas.urlEncode(midlet.nameForm.country)).toString();
            connection = (HttpConnection)Connector.open(url);
            // HttpConnection sends the request only when a call such as getResponseCode needs the
            // reply. The body is never read.
            connection.getResponseCode();
            // This state is set whatever response code comes back.
            AirRacing.state = 9999;
        }
        catch(Exception exception)
        {
            AirRacing.state = 2;
            exception.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the connection after success and after failure alike; a
            // failed close is only printed.
            try
            {
                if(connection != null)
                {
                    connection.close();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    AirRacing midlet;
    StringItem nameItem;
    StringItem scoreItem;
    Command submitCommand;
    int score;
}
