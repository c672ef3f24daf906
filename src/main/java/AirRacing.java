import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the game: makes the menus, the game canvas, the forms and the music, loads what
 * the record store holds and runs the frame loop.
 */
public final class AirRacing extends MIDlet
{
    public AirRacing()
    {
    }

    /** Builds everything on the first call; later calls only resume */
    public void startApp()
    {
        if(display != null)
        {
            return;
        }
        display = Display.getDisplay(this);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontRenderer = new FontRenderer();
        textRenderer = new TextRenderer();
        settings = new Settings();
        menuCanvas = new MenuCanvas(this);
        menuCanvas.setFullScreenMode(true);
        // RaceCanvas copies the size when made, so it is taken first.
        width = menuCanvas.getWidth();
        height = menuCanvas.getHeight();
        gameCanvas = new RaceCanvas(this);
        gameCanvas.setFullScreenMode(true);
        nameForm = new NameForm(this);
        scoreForm = new ScoreForm(this);
        try
        {
            music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            music.setLoopCount(-1);
        }
        catch(Exception ex)
        {
            // Without MIDI the game runs silent; every use of music is inside a try.
            music = null;
        }
        String table = SaveStore.read("race");
        if(table != null)
        {
            menuCanvas.parseRaceScores(table);
        }
        table = SaveStore.read("wager");
        if(table != null)
        {
            menuCanvas.parseWagerScores(table);
        }
        record = SaveStore.load();
        if(record != null)
        {
            gameCanvas.parseRecord(record);
        }
        display.setCurrent(menuCanvas);
        clock = new Clock(this);
        clock.start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        clock.running = false;
        try
        {
            music.stop();
        }
        catch(Exception ex) { }
    }

    /**
     * The current menu or hand-over state, read by MenuCanvas.paint.
     */
    static int state;
    static Font titleFont;
    Display display;
    MenuCanvas menuCanvas;
    RaceCanvas gameCanvas;
    int width;
    int height;
    Font font;
    FontRenderer fontRenderer;
    TextRenderer textRenderer;
    /**
     * 0 while sound is on, 1 when it is off.
     */
    int soundState;
    Player music;
    Settings settings;
    NameForm nameForm;
    ScoreForm scoreForm;
    String extraInfo;
    /**
     * The stored pilot history.
     */
    String record;
    Clock clock;
}
