/*
 * Drives the main menu through Game and checks which AirRacing.state each choice leads to and
 * which labels MenuCanvas holds. Each test starts a fresh MIDlet on an in-memory store and walks
 * by key presses from item 0. From these walks, DOWN reaches Instructions (1), Sound (2) and Top
 * Score (3), and UP wraps to Exit (6) and About (5).
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest
{
    @Test
    public void startShowsLoadingThenIntroThenMainMenu() throws Exception
    {
        Game game = Game.start();
        assertTrue(game.midlet.display.getCurrent() == game.midlet.menuCanvas);
        // The loading screen reaches state 1 on frames alone; only FIRE moves on to the menu.
        game.untilState(1, 100);
        game.action(Canvas.FIRE);
        game.untilState(2, 5);
        assertEquals(7, game.midlet.menuCanvas.mainMenuItems.length);
        assertEquals("Start Game", game.midlet.menuCanvas.mainMenuItems[0]);
    }

    @Test
    public void selectionWrapsAtBothEnds() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        // UP from item 0 wraps to 6, the last of the seven items.
        game.action(Canvas.UP);
        assertEquals(6, game.midlet.menuCanvas.mainSelection);
        game.action(Canvas.DOWN);
        assertEquals(0, game.midlet.menuCanvas.mainSelection);
    }

    @Test
    public void instructionsShowEachModePageAndReturn() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        game.action(Canvas.DOWN);
        // Instructions opens a mode picker at state 21. Its second choice shows page 211.
        game.action(Canvas.FIRE);
        assertEquals(21, AirRacing.state);
        game.action(Canvas.DOWN);
        game.action(Canvas.FIRE);
        assertEquals(211, AirRacing.state);
        assertEquals("mixture of skill and luck", game.midlet.menuCanvas.textLines[10]);
        game.action(Canvas.FIRE);
        assertEquals(2, AirRacing.state);
        // The menu selection is still on Instructions here. This time the picker's FIRE leads to
        // page 210 rather than 211.
        game.action(Canvas.FIRE);
        game.action(Canvas.FIRE);
        assertEquals(210, AirRacing.state);
    }

    @Test
    public void aboutPageReturnsToMenu() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        // Two UPs from item 0 land on item 5, About.
        game.action(Canvas.UP);
        game.action(Canvas.UP);
        game.action(Canvas.FIRE);
        assertEquals(25, AirRacing.state);
        game.action(Canvas.FIRE);
        assertEquals(2, AirRacing.state);
    }

    @Test
    public void soundItemTogglesLabelAndSetting() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        game.action(Canvas.DOWN);
        game.action(Canvas.DOWN);
        // Sound toggles in place. Each FIRE flips soundState, and the label names the new setting:
        // the first gives 1 and "Sound Off", the second 0 and "Sound On".
        game.action(Canvas.FIRE);
        assertEquals("Sound Off", game.midlet.menuCanvas.mainMenuItems[2]);
        assertEquals(1, game.midlet.soundState);
        game.action(Canvas.FIRE);
        assertEquals("Sound On", game.midlet.menuCanvas.mainMenuItems[2]);
        assertEquals(0, game.midlet.soundState);
    }

    @Test
    public void topScoreShowsTableOfChosenMode() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        game.action(Canvas.DOWN);
        game.action(Canvas.DOWN);
        game.action(Canvas.DOWN);
        game.action(Canvas.FIRE);
        assertEquals(23, AirRacing.state);
        game.action(Canvas.DOWN);
        game.action(Canvas.FIRE);
        // Both tables share state 230; modeSelection tells which one is shown.
        assertEquals(230, AirRacing.state);
        assertEquals(1, game.midlet.menuCanvas.modeSelection);
        game.action(Canvas.FIRE);
        assertEquals(2, AirRacing.state);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        game.action(Canvas.UP);
        game.action(Canvas.FIRE);
        // Exit only sets state 26. The next refresh ends the MIDlet, which untilEnded polls for
        // because no frame follows.
        assertEquals(26, AirRacing.state);
        game.untilEnded();
    }
}
