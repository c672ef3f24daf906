/*
 * Tests for score submission and the global scorecard: before each test a fresh
 * stubs/ScoreServer.java process starts on a free port, and the JVM's HTTP proxy properties send
 * the game's requests to it. submit walks the name form, the country picker and the score form,
 * while wagerGame and fetch bring the game to the submit prompt and to a fetched list. Scores
 * submitted earlier in a test stay on that server for later fetches in the same test, because it
 * keeps them in memory until stopServer destroys the process.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Score submission and the Global Scorecard against the stand-in server of stubs/ */
public class ScorecardTest
{
    private Process server;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the OS pick a free port; the port is read and the socket closed so the
        // server process can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Runs the server source with this JDK's java launcher in single-file mode, with stderr
        // merged into stdout so a single stream carries all output.
        server = new ProcessBuilder(new String[] {System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "stubs/ScoreServer.java", String.valueOf(port)}).redirectErrorStream(true).start();
        // The server prints its one line after server.start(), so this read blocks until it is
        // listening and later requests find it.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // With the proxy pointed at the server, the game's HTTP requests go to it whatever host
        // they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stopServer() throws Exception
    {
        // waitFor holds the next test until this process has exited. stopServer is also called in
        // the middle of a test to take the server down, and it runs again afterwards.
        server.destroy();
        server.waitFor();
    }

    /** From the submit prompt through the name form, the country picker and the score form */
    private static void submit(Game game, String name, int steps) throws Exception
    {
        game.press(Game.STAR);
        assertTrue(game.midlet.display.getCurrent() == game.midlet.nameForm);
        // The email is built from the name, so each submission carries its own address.
        game.midlet.nameForm.nameField.setString(name);
        game.midlet.nameForm.emailField.setString(name + "@mail.example");
        // OK leads to state 99999, the country picker.
        game.command(game.midlet.nameForm.okCommand);
        assertEquals(99999, AirRacing.state);
        // Each RIGHT moves the picker one step, so steps chooses the country; DOWN then FIRE
        // confirms it and leads to state 11 with the score form shown.
        for(int i = 0; i < steps; i++)
        {
            game.action(Canvas.RIGHT);
        }
        game.action(Canvas.DOWN);
        game.action(Canvas.FIRE);
        assertEquals(11, AirRacing.state);
        assertTrue(game.midlet.display.getCurrent() == game.midlet.scoreForm);
        // The form's score text must equal totalScore, so the value sent is the game's own total.
        assertEquals(String.valueOf(game.midlet.gameCanvas.totalScore), game.midlet.scoreForm.scoreItem.getText());
        game.command(game.midlet.scoreForm.submitCommand);
    }

    /** A wager game left from the betting screen after staking tens times 10: the score is the balance */
    private static void wagerGame(Game game, int tens) throws Exception
    {
        game.newGame(1);
        game.untilScreen(222, 5);
        // The first FIRE dismisses the betting intro, the second opens the stake, each UP adds 10
        // and the last FIRE affirms the stake.
        game.action(Canvas.FIRE);
        game.action(Canvas.FIRE);
        for(int i = 0; i < tens; i++)
        {
            game.action(Canvas.UP);
        }
        game.action(Canvas.FIRE);
        // * leaves before any race, so at state 13 the score is the balance after the stake: with
        // tens 1 that is 500 - 10 = 490.
        game.press(Game.STAR);
        game.untilState(13, 5);
    }

    /** Main menu -> Global Scorecard notice -> * -> the mode -> Enter fetches the list */
    private static void fetch(Game game, int mode) throws Exception
    {
        // It steps down until mainSelection is 4 instead of counting presses, so it works from
        // whatever item is selected.
        while(game.midlet.menuCanvas.mainSelection != 4)
        {
            game.action(Canvas.DOWN);
        }
        game.action(Canvas.FIRE);
        assertEquals(24, AirRacing.state);
        // * goes from the notice at state 24 to the mode choice at state 240; mode 1 is one DOWN,
        // to the wager list, and FIRE requests the list.
        game.press(Game.STAR);
        assertEquals(240, AirRacing.state);
        if(mode == 1)
        {
            game.action(Canvas.DOWN);
        }
        game.action(Canvas.FIRE);
    }

    @Test
    public void submittedScoresAppearInTheirModesScorecardAndTheListScrolls() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        wagerGame(game, 1);
        submit(game, "Wes", 24);
        // State 910 follows a successful submit, and playerName keeps the name that was entered.
        game.untilState(910, 5);
        assertEquals("Wes", game.midlet.nameForm.playerName);
        game.action(Canvas.FIRE);
        assertEquals(13, AirRacing.state);
        game.press(Game.POUND);
        assertEquals(2, AirRacing.state);
        // A race game flown straight ends with 0.
        game.startRace();
        game.fly(false);
        game.action(Canvas.FIRE);
        game.untilState(13, 5);
        // The picker stays on y; two steps right wrap round to a.
        submit(game, "Ann Lee", 2);
        game.untilState(910, 5);
        assertEquals("Argentina", game.midlet.nameForm.country);
        game.action(Canvas.FIRE);
        game.press(Game.POUND);
        MenuCanvas menu = game.midlet.menuCanvas;
        // In the race list the 0 from Ann Lee is the only entry, so rank two holds the "-" the
        // server sends for an empty rank.
        fetch(game, 0);
        assertEquals(255, AirRacing.state);
        assertEquals("Ann Lee 0", menu.allScorecardStrings[0]);
        assertEquals("-", menu.allScorecardStrings[1]);
        game.action(Canvas.FIRE);
        fetch(game, 1);
        assertEquals(255, AirRacing.state);
        // scorecardCount is 10 although only one wager score exists, because the server always
        // sends ten ranks and then "{10".
        assertEquals(10, menu.scorecardCount);
        assertEquals("Wes 490", menu.allScorecardStrings[0]);
        // After six DOWNs the offset is 5, not 6, so scrolling stops short of the count; one UP
        // then lowers it by one.
        for(int i = 0; i < 6; i++)
        {
            game.action(Canvas.DOWN);
        }
        assertEquals(5, menu.scorecardOffset);
        game.action(Canvas.UP);
        assertEquals(4, menu.scorecardOffset);
    }

    @Test
    public void aScorecardOfThreeEntriesIsDrawn() throws Exception
    {
        // A local server on a free port answers every path with a fixed three-entry list, and
        // repointing http.proxyPort at it sends this test's requests there instead of to the
        // ScoreServer process.
        HttpServer shortList = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        shortList.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                // Three entries end with "{3", so this list is shorter than the ten ranks
                // ScoreServer sends.
                byte body[] = "Ann 30~~Bo 20~~Cy 10~~{3".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        shortList.start();
        System.setProperty("http.proxyPort", String.valueOf(shortList.getAddress().getPort()));
        try
        {
            Game game = Game.start();
            game.toMainMenu();
            fetch(game, 0);
            assertEquals(255, AirRacing.state);
            assertEquals(3, game.midlet.menuCanvas.scorecardCount);
            // Painting to a 176x208 offscreen image must not throw with fewer than ten entries;
            // the image itself is not checked.
            game.midlet.menuCanvas.paint(Image.createImage(176, 208).getGraphics());
        } finally
        {
            // The server is stopped in finally, so it shuts down even when an assertion fails.
            shortList.stop(0);
        }
    }

    @Test
    public void backOnEachFormReturnsToPromptAndWithServerDownBothLeadToMainMenu() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        fetch(game, 0);
        // Two FIREs on the fetched list return to the notice at state 24, and # goes back to the
        // main menu.
        game.action(Canvas.FIRE);
        game.action(Canvas.FIRE);
        assertEquals(24, AirRacing.state);
        game.press(Game.POUND);
        assertEquals(2, AirRacing.state);
        wagerGame(game, 0);
        game.press(Game.STAR);
        // BACK on the name form returns to state 13 with the menu canvas shown, and * reopens the
        // form.
        game.command(new Command("Back", Command.BACK, 1));
        assertEquals(13, AirRacing.state);
        assertTrue(game.midlet.display.getCurrent() == game.midlet.menuCanvas);
        game.press(Game.STAR);
        // OK with no name entered, then FIRE on the picker at its starting country, reaches the
        // score form, and BACK there also returns to state 13.
        game.command(game.midlet.nameForm.okCommand);
        game.action(Canvas.FIRE);
        assertEquals(11, AirRacing.state);
        game.command(new Command("Back", Command.BACK, 1));
        assertEquals(13, AirRacing.state);
        // With the server destroyed, the submit ends in state 2 on the menu canvas instead of
        // state 910, and a fetch also stays at state 2.
        stopServer();
        submit(game, "Dee", 0);
        assertEquals(2, AirRacing.state);
        assertTrue(game.midlet.display.getCurrent() == game.midlet.menuCanvas);
        fetch(game, 1);
        assertEquals(2, AirRacing.state);
    }
}
