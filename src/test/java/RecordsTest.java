/*
 * JUnit tests that drive the game through the Game helper with key presses and frame waits, then
 * check AirRacing.state and fields on the midlet's canvases and settings. Most tests start with
 * Game.startWithStore, play to some state, and call restart to get a new Game, so the assertions
 * after a restart check values read back from what was saved. raceGame is shared: it starts a
 * race, can fly a qualifying run first, and returns totalScore once state 13 is reached.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsTest
{
    /** Plays a race game from the main menu to the submit prompt; returns the final score */
    private static int raceGame(Game game, boolean qualifyFirst) throws Exception
    {
        game.startRace();
        // With qualifyFirst, the first run uses fly(true), then FIRE, a wait for screen 0, and two
        // more FIREs before the second run; without it only the fly(false) run is made.
        if(qualifyFirst)
        {
            game.fly(true);
            game.action(Canvas.FIRE);
            game.untilScreen(0, 5);
            game.action(Canvas.FIRE);
            game.action(Canvas.FIRE);
        }
        game.fly(false);
        game.action(Canvas.FIRE);
        game.untilState(13, 5);
        // This is read only after state 13, so it holds the finished total.
        return game.midlet.gameCanvas.totalScore;
    }

    @Test
    public void declinedSubmitStoresTablesBestFirstAndTheyComeBackAfterRestart() throws Exception
    {
        Game game = Game.startWithStore();
        game.toMainMenu();
        // A straight run scores 0, and # at the prompt returns to state 2 without submitting.
        assertEquals(0, raceGame(game, false));
        game.press(Game.POUND);
        assertEquals(2, AirRacing.state);
        // The qualifying run must score above 0 so that best and the zero entry have a definite
        // order in topScores.
        int best = raceGame(game, true);
        assertTrue(best > 0);
        game.press(Game.POUND);
        // A wager game left at once: the balance is the score and the cash carried over.
        game.newGame(1);
        game.untilScreen(222, 5);
        game.action(Canvas.FIRE);
        game.press(Game.STAR);
        game.untilState(13, 5);
        game.press(Game.POUND);
        // restart returns a new Game, so the menu fields read below come from what was stored.
        game = game.restart();
        MenuCanvas menu = game.midlet.menuCanvas;
        // best comes first and the 0 run second, so the table is ordered high to low.
        assertEquals(best, menu.topScores[0]);
        assertEquals(0, menu.topScores[1]);
        // 500 is the balance when nothing is staked, and it is stored both as the wager table's
        // top score and as the carried cash.
        assertEquals(500, menu.wagerScores[0]);
        assertEquals(500, menu.wagerCash);
        game.toMainMenu();
        // Three DOWNs and two FIREs from the main menu reach state 230; only the state is checked
        // here.
        game.action(Canvas.DOWN);
        game.action(Canvas.DOWN);
        game.action(Canvas.DOWN);
        game.action(Canvas.FIRE);
        game.action(Canvas.FIRE);
        assertEquals(230, AirRacing.state);
    }

    @Test
    public void splashShowsBeforeTheIntroAndBeforeANewGame() throws Exception
    {
        Game game = Game.start();
        // The game passes state 8888 before state 1, and splashCount is 1 after this first pass.
        game.untilState(8888, 40);
        game.untilState(1, 40);
        assertEquals(1, game.midlet.settings.splashCount);
        game.action(Canvas.FIRE);
        game.untilState(2, 5);
        game.newGame(0);
        game.untilScreen(221, 5);
        game.press(Game.STAR);
        game.untilScreen(0, 5);
        // New Game from the pause menu.
        game.press(Game.STAR);
        game.untilState(100, 5);
        game.action(Canvas.DOWN);
        game.action(Canvas.FIRE);
        // New Game from the pause menu goes straight to state 88888, and splashCount is 2 once
        // state 20 follows.
        assertEquals(88888, AirRacing.state);
        game.untilState(20, 40);
        assertEquals(2, game.midlet.settings.splashCount);
    }

    @Test
    public void eighthStartLeadsToTheTrialScreenWhereThoatExits() throws Exception
    {
        Game game = Game.startWithStore();
        // There are seven starts, with i % 2 alternating the mode (1, 0, 1, ...) and a restart
        // after each, so playCount is read back after every save and must equal i.
        for(int i = 1; i <= 7; i++)
        {
            game.toMainMenu();
            game.newGame(i % 2);
            game = game.restart();
            assertEquals(i, game.midlet.settings.playCount);
        }
        game.toMainMenu();
        // On the eighth start FIRE leads to state 7777 instead of a game, and playCount stays at
        // 7.
        game.action(Canvas.FIRE);
        game.action(Canvas.FIRE);
        assertEquals(7777, AirRacing.state);
        assertEquals(7, game.midlet.settings.playCount);
        // DOWN then FIRE keeps state 7777; two UPs leave trialOption at 2, and FIRE there reaches
        // state 26 and the midlet ends.
        game.action(Canvas.DOWN);
        game.action(Canvas.FIRE);
        assertEquals(7777, AirRacing.state);
        game.action(Canvas.UP);
        game.action(Canvas.UP);
        assertEquals(2, game.midlet.menuCanvas.trialOption);
        game.action(Canvas.FIRE);
        assertEquals(26, AirRacing.state);
        game.untilEnded();
    }

    @Test
    public void exitSavesTheSettings() throws Exception
    {
        Game game = Game.startWithStore();
        game.toMainMenu();
        assertEquals(1, game.midlet.settings.splashCount);
        // UP then FIRE from the main menu ends the midlet, and after the restart splashCount is
        // still 1, the value written on that exit.
        game.action(Canvas.UP);
        game.action(Canvas.FIRE);
        game.untilEnded();
        game = game.restart();
        assertEquals(1, game.midlet.settings.splashCount);
    }
}
