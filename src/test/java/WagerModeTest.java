/*
 * Tests for the wager mode's betting screen, race and settlement, driven by key presses and
 * checked through RaceCanvas fields. toBetting opens a wager game and dismisses the intro, bet
 * stakes a multiple of 10 on the highlighted racer and affirms it, and raceToPhotoFinish starts
 * the race and steps frames until racePhase is 2. Tests chain these helpers, then press FIRE
 * through phases 3 and 4 to settlement, and read carried balances from menuCanvas.wagerCash and
 * SaveStore.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WagerModeTest
{
    /** From the main menu to the betting screen with its intro dismissed */
    private static RaceCanvas toBetting(Game game) throws Exception
    {
        // newGame(1) opens wager mode, which the canvas records as gameMode 2; bettingActive goes
        // from 0 to 1 when FIRE dismisses the intro.
        game.newGame(1);
        game.untilScreen(222, 5);
        RaceCanvas race = game.midlet.gameCanvas;
        assertEquals(2, race.gameMode);
        assertEquals(0, race.bettingActive);
        game.action(Canvas.FIRE);
        assertEquals(1, race.bettingActive);
        return race;
    }

    /** Stakes tens times 10 on the highlighted racer and affirms it */
    private static void bet(Game game, int tens) throws Exception
    {
        // The first FIRE opens the stake, each UP adds 10 and the last FIRE affirms it, so tens 3
        // stakes 30.
        game.action(Canvas.FIRE);
        for(int i = 0; i < tens; i++)
        {
            game.action(Canvas.UP);
        }
        game.action(Canvas.FIRE);
    }

    /** Starts the race with # and plays it to the photo finish */
    private static void raceToPhotoFinish(Game game) throws Exception
    {
        RaceCanvas race = game.midlet.gameCanvas;
        game.press(Game.POUND);
        game.untilScreen(0, 5);
        // The loop stops at 2000 frames, so a race that never reaches phase 2 fails the assertion
        // instead of hanging.
        for(int i = 0; i < 2000 && race.racePhase != 2; i++)
        {
            game.frame();
        }
        assertEquals(2, race.racePhase);
    }

    @Test
    public void bettingScreenOpensWith500AndTheHint() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        RaceCanvas race = toBetting(game);
        assertEquals(500, race.totalScore);
        assertEquals(500, game.midlet.menuCanvas.wagerCash);
        assertEquals(1, race.showToast);
        // showToast is 1 when the screen opens and has cleared after 40 frames.
        game.frames(40);
        assertEquals(0, race.showToast);
    }

    @Test
    public void stakeMovesInTensAndAffirmShowsPayoutByTheOdds() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        RaceCanvas race = toBetting(game);
        // DOWN highlights racer 1. Three UPs and one DOWN leave a stake of 30 - 10 = 20, which is
        // taken from the balance at once: 500 - 20 = 480.
        game.action(Canvas.DOWN);
        assertEquals(1, race.selectedRacer);
        game.action(Canvas.FIRE);
        game.action(Canvas.UP);
        game.action(Canvas.UP);
        game.action(Canvas.UP);
        game.action(Canvas.DOWN);
        assertEquals(20, race.stakes[1]);
        assertEquals(480, race.totalScore);
        // Affirming sets totalStake and gives payouts[1] the winnings by the odds plus the
        // returned stake, in integer division; for example odds of 3/2 on 20 pay 20 * 3 / 2 + 20 =
        // 50. maxReturn equals it because only one racer is staked.
        game.action(Canvas.FIRE);
        assertEquals(20, race.totalStake);
        assertEquals(race.oddsNumer[1] * 20 / race.oddsDenom[1] + 20, race.payouts[1]);
        assertEquals(race.payouts[1], race.maxReturn);
    }

    @Test
    public void stakeIsRaisedOnlyWhileTenIsLeftWithUpOrTwo() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        // A carried balance of 25, as a return of 25 on a stake of 10 at 3/2 can leave.
        game.midlet.menuCanvas.wagerCash = 25;
        RaceCanvas race = toBetting(game);
        assertEquals(25, race.totalScore);
        // FIRE opens the stake, and two UPs take the balance from 25 to 15 to 5 for a stake of 20.
        // With 5 left, neither a third UP nor key 2 raises it, so a raise needs at least 10 in
        // hand.
        game.action(Canvas.FIRE);
        game.action(Canvas.UP);
        game.action(Canvas.UP);
        assertEquals(5, race.totalScore);
        game.action(Canvas.UP);
        game.press('2');
        assertEquals(20, race.stakes[0]);
        assertEquals(5, race.totalScore);
    }

    @Test
    public void dialogsForMissingBetUnaffirmedStakeAndPilotInformation() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        RaceCanvas race = toBetting(game);
        // # with nothing staked shows the minimum-bet dialog and stays on screen 222; FIRE closes
        // the dialog.
        game.press(Game.POUND);
        assertEquals(1, race.showMinBetDialog);
        assertEquals(222, race.screenState);
        game.action(Canvas.FIRE);
        assertEquals(0, race.showMinBetDialog);
        game.action(Canvas.FIRE);
        game.action(Canvas.UP);
        // A stake raised but not affirmed makes # show the affirm dialog instead of starting the
        // race.
        game.press(Game.POUND);
        assertEquals(1, race.showAffirmDialog);
        assertEquals(222, race.screenState);
        game.action(Canvas.FIRE);
        // Key 0 toggles the info dialog: the first press shows it and the second hides it.
        game.press('0');
        assertEquals(1, race.showInfoDialog);
        game.press('0');
        assertEquals(0, race.showInfoDialog);
    }

    @Test
    public void raceIsRankedRecordedAndSettled() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        RaceCanvas race = toBetting(game);
        bet(game, 3);
        raceToPhotoFinish(game);
        // The cash left after the stakes is carried over and stored as the race starts.
        assertEquals(470, game.midlet.menuCanvas.wagerCash);
        // The stored wager record ends with the cash in "$[...]", here 500 - 30 = 470.
        assertTrue(SaveStore.read("wager").endsWith("$[470]"));
        // FIRE moves from phase 2 to 3, and racerRankX must not increase from index 0 to 5, so the
        // six racers are ordered by it.
        game.action(Canvas.FIRE);
        assertEquals(3, race.racePhase);
        for(int i = 1; i < 6; i++)
        {
            assertTrue(race.racerRankX[i - 1] >= race.racerRankX[i]);
        }
        // Phase 4 records the race: totalRaces becomes 1, with a win for rankOrder[0] and a second
        // place for rankOrder[1].
        game.action(Canvas.FIRE);
        assertEquals(4, race.racePhase);
        assertEquals(1, race.totalRaces);
        assertEquals(1, race.winsCounts[race.rankOrder[0]]);
        assertEquals(1, race.secondsCounts[race.rankOrder[1]]);
        // The winner's payout is read before FIRE settles, and the new balance is 470 plus that
        // payout.
        int payout = race.payouts[race.rankOrder[0]];
        game.action(Canvas.FIRE);
        assertEquals(470 + payout, race.totalScore);
        // After settling, midlet.record matches what SaveStore.load returns and ends with "v1".
        assertEquals(SaveStore.load(), game.midlet.record);
        assertTrue(game.midlet.record.endsWith("v1"));
        // The next round returns to screen 222 with the stakes cleared.
        game.untilScreen(222, 5);
        assertEquals(0, race.stakes[0]);
    }

    @Test
    public void historyAndCarriedCashComeBackAfterRestart() throws Exception
    {
        Game game = Game.startWithStore();
        game.toMainMenu();
        toBetting(game);
        bet(game, 5);
        raceToPhotoFinish(game);
        game.action(Canvas.FIRE);
        game.action(Canvas.FIRE);
        // The winner is read after phases 3 and 4 and before the third FIRE settles; restart then
        // reloads from the store.
        int winner = game.midlet.gameCanvas.rankOrder[0];
        game.action(Canvas.FIRE);
        game = game.restart();
        assertEquals(1, game.midlet.gameCanvas.totalRaces);
        assertEquals(1, game.midlet.gameCanvas.winsCounts[winner]);
        // After the restart wagerCash is 450, which is 500 less the 50 staked, the value stored as
        // the race started.
        assertEquals(450, game.midlet.menuCanvas.wagerCash);
        game.toMainMenu();
        RaceCanvas race = toBetting(game);
        assertEquals(450, race.totalScore);
    }

    @Test
    public void starOnBettingScreenLeavesToSubmitPrompt() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        toBetting(game);
        // * on the betting screen reaches state 13, and the first main menu item then reads
        // Continue.
        game.press(Game.STAR);
        game.untilState(13, 5);
        assertEquals("Continue", game.midlet.menuCanvas.mainMenuItems[0]);
    }

    @Test
    public void losingTheWholeBalanceIsGameOver() throws Exception
    {
        Game game = Game.start();
        game.toMainMenu();
        RaceCanvas race = toBetting(game);
        // Each round stakes the whole balance in tens on the highlighted racer; the loop ends when
        // the screen leaves 222 or after 20 rounds.
        for(int round = 0; round < 20 && race.screenState == 222; round++)
        {
            // FIRE is pressed only when bettingActive is 0, since toBetting has already opened
            // betting for the first round.
            if(race.bettingActive == 0)
            {
                game.action(Canvas.FIRE);
            }
            // totalScore / 10 stakes every whole ten, so 500 gives 50 UPs; any remainder under 10
            // stays unstaked.
            bet(game, race.totalScore / 10);
            raceToPhotoFinish(game);
            game.action(Canvas.FIRE);
            game.action(Canvas.FIRE);
            game.action(Canvas.FIRE);
            game.frames(2);
        }
        // When the balance is gone the game reaches state 9 on the menu canvas, and FIRE goes on
        // to state 13.
        game.untilState(9, 5);
        assertTrue(game.midlet.display.getCurrent() == game.midlet.menuCanvas);
        game.action(Canvas.FIRE);
        assertEquals(13, AirRacing.state);
    }
}
