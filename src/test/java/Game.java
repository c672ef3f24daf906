import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the real MIDlet in MicroEmulator without a window, on a 176 x 208 device. After the start
 * the test takes the place of the frame loop, so every frame is painted when the test asks for it,
 * and presses keys through the emulator's own event queue.
 */
class Game
{
    static final File HOME = new File("target/emulator-home").getAbsoluteFile();
    static final int STAR = 42;
    static final int POUND = 35;

    AirRacing midlet;
    DisplayAccess access;
    boolean fileStore;

    /** Starts the game with a record store in memory */
    static Game start() throws Exception
    {
        return launch(false);
    }

    /** Starts the game with an empty record store on disk, which a restart keeps */
    static Game startWithStore() throws Exception
    {
        deleteTree(new File(HOME, ".microemulator"));
        return launch(true);
    }

    /** Ends this MIDlet and starts the game again on the same record store, as a new VM would */
    Game restart() throws Exception
    {
        midlet.destroyApp(true);
        AirRacing.state = 0;
        return launch(fileStore);
    }

    private static Game launch(boolean fileStore) throws Exception
    {
        System.setProperty("user.home", HOME.getPath());
        AirRacing.state = 0;
        if(fileStore)
        {
            Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--resizableDevice", "176", "208", "--rms", "file", "AirRacing"});
        } else
        {
            Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--resizableDevice", "176", "208", "AirRacing"});
        }
        Game game = new Game();
        game.fileStore = fileStore;
        game.midlet = (AirRacing)MIDletBridge.getCurrentMIDlet();
        game.access = MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess();
        // The frame loop paints by itself until the test takes its place.
        for(int i = 0; i < 200 && game.midlet.menuCanvas.progress == 0 && AirRacing.state == 0; i++)
        {
            Thread.sleep(10);
        }
        if(game.midlet.menuCanvas.progress == 0 && AirRacing.state == 0)
        {
            fail("the frame loop paints nothing");
        }
        game.midlet.clock.running = false;
        game.midlet.clock.join();
        game.flush();
        return game;
    }

    private static void deleteTree(File file)
    {
        File children[] = file.listFiles();
        for(int i = 0; children != null && i < children.length; i++)
        {
            deleteTree(children[i]);
        }
        file.delete();
    }

    /** Waits until the emulator has handled every event posted so far (an ended MIDlet handles none) */
    void flush() throws InterruptedException
    {
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable()
        {
            public void run()
            {
                done.countDown();
            }
        });
        done.await(2, TimeUnit.SECONDS);
    }

    /** One step of the frame loop: the canvas on show repaints */
    void frame() throws InterruptedException
    {
        flush();
        Displayable current = midlet.display.getCurrent();
        if(current == midlet.menuCanvas)
        {
            midlet.menuCanvas.refresh();
            midlet.menuCanvas.serviceRepaints();
        } else
        if(current == midlet.gameCanvas)
        {
            midlet.gameCanvas.refresh();
            midlet.gameCanvas.serviceRepaints();
        }
        flush();
    }

    void frames(int n) throws InterruptedException
    {
        for(int i = 0; i < n; i++)
        {
            frame();
        }
    }

    /** Paints frames until the menu state is s, failing after max frames */
    void untilState(int s, int max) throws InterruptedException
    {
        for(int i = 0; i < max && AirRacing.state != s; i++)
        {
            frame();
        }
        assertEquals(s, AirRacing.state);
    }

    /** Paints frames until the game canvas is in screen state s, failing after max frames */
    void untilScreen(int s, int max) throws InterruptedException
    {
        for(int i = 0; i < max && midlet.gameCanvas.screenState != s; i++)
        {
            frame();
        }
        assertEquals(s, midlet.gameCanvas.screenState);
    }

    /** Presses and releases a key, then paints one frame */
    void press(int keyCode) throws InterruptedException
    {
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        frame();
    }

    void hold(int keyCode) throws InterruptedException
    {
        access.keyPressed(keyCode);
        flush();
    }

    void release(int keyCode) throws InterruptedException
    {
        access.keyReleased(keyCode);
        flush();
    }

    int code(int gameAction)
    {
        return midlet.menuCanvas.getKeyCode(gameAction);
    }

    /** Presses the key of a game action (Canvas.UP, Canvas.FIRE ...) */
    void action(int gameAction) throws InterruptedException
    {
        press(code(gameAction));
    }

    /** Chooses a command of the form on show, as its soft key would */
    void command(Command c) throws InterruptedException
    {
        access.commandAction(c, midlet.display.getCurrent());
        flush();
    }

    /** From the loading screen to the main menu */
    void toMainMenu() throws InterruptedException
    {
        untilState(1, 100);
        action(Canvas.FIRE);
        untilState(2, 10);
    }

    /** From the main menu to a fresh game of the given mode (0 race, 1 wager) */
    void newGame(int mode) throws InterruptedException
    {
        while(midlet.menuCanvas.mainSelection != 0)
        {
            action(Canvas.UP);
        }
        action(Canvas.FIRE);
        if(AirRacing.state != 20)
        {
            untilState(20, 100);
        }
        if(mode == 1)
        {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
        frames(3);
        if(midlet.display.getCurrent() != midlet.gameCanvas)
        {
            fail("no game canvas, state " + AirRacing.state);
        }
    }

    /** From the main menu into a race game, past the racer choice and both cards */
    void startRace() throws InterruptedException
    {
        newGame(0);
        untilScreen(221, 5);
        press(STAR);
        untilScreen(0, 5);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
    }

    /** Paints the frame that ends the MIDlet; it leaves no frame to wait for, so this polls */
    void untilEnded() throws InterruptedException
    {
        midlet.menuCanvas.refresh();
        for(int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
        {
            Thread.sleep(10);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /**
     * Flies the course to the scorecard. With steer and turbo it banks towards the next gate and
     * holds FIRE on both legs; without, the plane flies straight at base speed.
     */
    void fly(boolean steer) throws Exception
    {
        RaceCanvas race = midlet.gameCanvas;
        int held = 0;
        int boosted = 0;
        for(int i = 0; i < 3000 && race.screenState == 0; i++)
        {
            if(steer && (race.racePhase == 2 || race.racePhase == 4) && boosted != race.racePhase)
            {
                hold(code(Canvas.FIRE));
                boosted = race.racePhase;
            }
            int want = 0;
            if(steer && (race.racePhase == 2 || race.racePhase == 4))
            {
                int target = nextGateCentre(race);
                want = race.planeX < target - 3 ? Canvas.RIGHT : race.planeX > target + 3 ? Canvas.LEFT : 0;
            }
            if(want != held)
            {
                if(held != 0)
                {
                    release(code(held));
                }
                if(want != 0)
                {
                    hold(code(want));
                }
                held = want;
            }
            frame();
        }
        untilScreen(1, 10);
    }

    /** Screen x of the middle of the next gate not yet passed or missed on this leg */
    private static int nextGateCentre(RaceCanvas race)
    {
        int offset = race.bgImage1.getWidth() - race.screenWidth / 2;
        for(int k = 0; k < race.pylonX.length; k++)
        {
            int j = race.racePhase == 2 ? k : race.pylonX.length - 1 - k;
            int slot = race.racePhase == 2 ? j : 49 - j;
            if(race.pylonPassed[slot] == 0)
            {
                return race.pylonX[j] - race.cameraX - offset + 29 - 2;
            }
        }
        return race.planeX;
    }
}
