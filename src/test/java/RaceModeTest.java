/*
 * Plays race mode end to end through Game: racer choice, the cards before the start, a flown
 * course, scoring, the next round, game over, pause, and the banking sprite. Each test starts a
 * fresh MIDlet and reaches the start line by the same two helpers. fly either steers and boosts
 * towards each gate or flies straight, giving a qualifying run or a slow one. Assertions read
 * RaceCanvas fields directly, and some tests paint into an offscreen 176 x 208 image to check
 * pixels.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RaceModeTest
{
    /** From the main menu to the racer choice of a fresh race */
    private static Game toChooseRacer() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        game.newGame(0);
        // Screen 221 is the racer choice. newGame was given 0, yet the race reads back as gameMode
        // 1.
        game.untilScreen(221, 5);
        RaceCanvas race = game.midlet.gameCanvas;
        assertEquals(1, race.roundNumber);
        assertEquals(0, race.totalScore);
        assertEquals(120, race.qualifyTime);
        assertEquals(1, race.gameMode);
        return game;
    }

    /** Selects the racer and passes the instructions and round cards up to the start line */
    private static void toStartLine(Game game) throws Exception
    {
        // STAR picks the racer shown. Screen 0 then starts at racePhase -1, and each FIRE moves
        // the phase up by one, to 1 at the start line.
        game.press(Game.STAR);
        game.untilScreen(0, 5);
        assertEquals(-1, game.midlet.gameCanvas.racePhase);
        game.action(Canvas.FIRE);
        assertEquals(0, game.midlet.gameCanvas.racePhase);
        game.action(Canvas.FIRE);
        assertEquals(1, game.midlet.gameCanvas.racePhase);
    }

    @Test
    public void chooseRacerSlidesToNextPlaneAndSelects() throws Exception
    {
        Game game = toChooseRacer();
        // POUND slides to the next plane. The slide takes frames, and after four chooseStep is
        // back at 0.
        game.press(Game.POUND);
        game.frames(4);
        assertEquals(1, game.midlet.gameCanvas.selectedPlane);
        assertEquals(0, game.midlet.gameCanvas.chooseStep);
        toStartLine(game);
        assertTrue(game.midlet.gameCanvas.planeDownImg != null);
    }

    @Test
    public void racerChoiceShowsAllSevenSpecificationRows() throws Exception
    {
        Game game = toChooseRacer();
        Image screen = Image.createImage(176, 208);
        game.midlet.gameCanvas.paint(screen.getGraphics());
        // "Roll Rate:" is the seventh row, right-aligned at x 83 from y 179, on black.
        int row[] = new int[60 * 10];
        // Reads a 60 x 10 block, x 24 to 83 and y 180 to 189, which ends where the right-aligned
        // label ends.
        screen.getRGB(row, 0, 60, 24, 180, 60, 10);
        boolean drawn = false;
        for(int i = 0; i < row.length; i++)
        {
            // The mask drops alpha. Any pixel that is not black counts as drawn text.
            drawn |= (row[i] & 0xffffff) != 0;
        }
        assertTrue(drawn);
    }

    @Test
    public void qualifyingRunScoresAndStartsNextRound() throws Exception
    {
        Game game = toChooseRacer();
        toStartLine(game);
        game.fly(true);
        RaceCanvas race = game.midlet.gameCanvas;
        assertTrue("time " + race.raceTime, race.raceTime <= 120);
        // Each second under the qualify time is worth 1150: a time of 100 gives 20 * 1150 = 23000.
        assertEquals((120 - race.raceTime) * 1150, race.levelScore);
        // This is round 1, so the total holds only this level's score.
        assertEquals(race.levelScore, race.totalScore);
        int passed = 0;
        for(int i = 0; i < race.pylonPassed.length; i++)
        {
            passed += race.pylonPassed[i] == 1 ? 1 : 0;
        }
        // Every gate slot that was not missed is marked 1, for 50 in all.
        assertEquals(50 - race.gatesMissed, passed);
        game.action(Canvas.FIRE);
        game.untilScreen(0, 5);
        assertEquals(2, race.roundNumber);
        // Each new round takes 5 seconds off the qualify time (120 to 115) and resets the phase
        // and clock.
        assertEquals(115, race.qualifyTime);
        assertEquals(-1, race.racePhase);
        assertEquals(0, race.raceTime);
    }

    @Test
    public void slowRunIsGameOverAndHandsBackToSubmitPrompt() throws Exception
    {
        Game game = toChooseRacer();
        toStartLine(game);
        // Flying straight at base speed misses gates and runs past 120 seconds, so this run scores
        // nothing.
        game.fly(false);
        RaceCanvas race = game.midlet.gameCanvas;
        assertTrue(race.gatesMissed > 0);
        assertTrue(race.raceTime > 120);
        assertEquals(0, race.levelScore);
        game.action(Canvas.FIRE);
        // FIRE on the scorecard ends the game at state 13, the submit prompt, and the first menu
        // item becomes "Play Again".
        game.untilState(13, 5);
        assertTrue(game.midlet.display.getCurrent() == game.midlet.menuCanvas);
        assertEquals("Play Again", game.midlet.menuCanvas.mainMenuItems[0]);
    }

    @Test
    public void poundPausesAndResumesTheRace() throws Exception
    {
        Game game = toChooseRacer();
        toStartLine(game);
        game.frames(20);
        RaceCanvas race = game.midlet.gameCanvas;
        game.press(Game.POUND);
        assertTrue(race.paused);
        int cameraY = race.cameraY;
        game.frames(10);
        // cameraY grows as the course scrolls, so an unchanged value over ten frames shows the
        // pause holds.
        assertEquals(cameraY, race.cameraY);
        game.press(Game.POUND);
        assertFalse(race.paused);
        game.frames(10);
        assertTrue(race.cameraY > cameraY);
    }

    @Test
    public void starLeavesToPauseMenuAndContinueReturnsToTheRace() throws Exception
    {
        Game game = toChooseRacer();
        toStartLine(game);
        game.frames(20);
        RaceCanvas race = game.midlet.gameCanvas;
        int cameraY = race.cameraY;
        // Unlike POUND, STAR leaves the race canvas for the pause menu at state 100.
        game.press(Game.STAR);
        game.untilState(100, 5);
        assertEquals("Continue", game.midlet.menuCanvas.pauseMenuItems[0]);
        // Pressing without frame() keeps the test from refreshing the race, so only the emulator's
        // own paint can move it, by at most planeSpeed.
        game.hold(game.code(Canvas.FIRE));
        game.release(game.code(Canvas.FIRE));
        assertTrue(game.midlet.display.getCurrent() == race);
        // The emulator paints the canvas once as it shows it again.
        assertTrue(race.cameraY >= cameraY && race.cameraY <= cameraY + race.planeSpeed);
        game.frames(5);
        assertTrue(race.cameraY > cameraY);
        // Main Menu from the pause menu, then the main menu's Continue.
        game.press(Game.STAR);
        game.untilState(100, 5);
        // Two DOWNs reach the pause menu's Main Menu item. The main menu then offers "Continue"
        // and resumes the same race.
        game.action(Canvas.DOWN);
        game.action(Canvas.DOWN);
        game.action(Canvas.FIRE);
        assertEquals(2, AirRacing.state);
        assertEquals("Continue", game.midlet.menuCanvas.mainMenuItems[0]);
        cameraY = race.cameraY;
        game.action(Canvas.FIRE);
        assertTrue(game.midlet.display.getCurrent() == race);
        game.frames(5);
        assertTrue(race.cameraY > cameraY);
    }

    @Test
    public void heldRightBankDrawsSecondBankFrame() throws Exception
    {
        Game game = toChooseRacer();
        toStartLine(game);
        RaceCanvas race = game.midlet.gameCanvas;
        game.untilScreen(0, 5);
        // Banking is checked in phase 2, one of the two legs where fly also steers.
        while(race.racePhase != 2)
        {
            game.frame();
        }
        // A solid 0x123456 square replaces the second right-bank frame, so that colour on screen
        // can only come from that frame.
        Image marked = Image.createImage(24, 24);
        Graphics g = marked.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, 24, 24);
        race.planeDownRightFrames[1] = marked;
        game.hold(game.code(Canvas.RIGHT));
        game.frame();
        // One frame of holding RIGHT in phase 2 puts the plane in state 866.
        assertEquals(866, race.planeState);
        Image screen = Image.createImage(176, 208);
        race.paint(screen.getGraphics());
        int pixel[] = new int[1];
        // Samples one pixel at the plane's x, 12 pixels down, a point that lies inside the 24 x 24
        // marker when that frame is drawn there.
        screen.getRGB(pixel, 0, 1, race.planeX, race.planeY + race.planeOffsetY + 12, 1, 1);
        assertEquals(0x123456, pixel[0] & 0xffffff);
    }
}
