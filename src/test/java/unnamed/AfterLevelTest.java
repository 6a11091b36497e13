/*
 * One game is started with its record stores on disk and taken to the main menu for every test
 * here. Each test starts a level from level select, forces a win or a loss through GameState and
 * checks which state follows and what Campaign, SettingsStore and LoadingScreen then hold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** The router after a level (AfterLevelState); the score a new game starts from and carries on. */
public class AfterLevelTest {

    /**
     * The game's own home directory, which runChild hands to a child JVM so a second start reads
     * the same records.
     */
    private static File home;

    @BeforeClass
    public static void startGame() throws Exception {
        home = GameHarness.startOnDisk();
        LevelFlow.toMainMenu();
    }

    @Test
    public void wonLevelSavesTheProgressAndTheContinueDialogLoadsTheNextLevel() {
        // Resets the progress so the maxima checked below can only come from this win.
        Campaign.reset();
        LevelFlow.playFromLevelSelect(0, 0);
        assertEquals("/w1l1.map", LoadingScreen.loadRequest.value);
        GameState.markWin();
        GameScreen dialog = (GameScreen) LevelFlow.at(Balance.dialogId);
        // The dialog chooses its action by the identity of its text, so the same buffer has to be
        // there, not just equal text.
        assertSame(Strings.nextMissionQuestion, dialog.stage.items[0].text);
        assertEquals(0, Campaign.world);
        assertEquals(1, Campaign.stage);
        assertEquals(0, Campaign.maxWorld);
        assertEquals(1, Campaign.maxStage);
        assertEquals(1, SettingsStore.continueMode);
        assertEquals(1, SettingsStore.continueStage);
        // the progress went into the "options" record: forget it and read it back
        Campaign.reset();
        // The maxima could only come back from the saved options.
        OptionsMenu.loadOptions();
        assertEquals(1, Campaign.maxStage);

        GameHarness.press(GameHarness.FIRE);
        LevelFlow.at(Balance.gameId);
        assertEquals("/w1l2.map", LoadingScreen.loadRequest.value);
        assertEquals("the level's score is carried on", 100, LoadingScreen.loadState.score);
    }

    @Test
    public void aContinueAfterARestartAtTheContinueDialogFliesTheNextLevelWithThreeLives() throws Exception {
        LevelFlow.playFromLevelSelect(0, 0);
        GameState.markWin();
        LevelFlow.at(Balance.dialogId);
        // A second start of the phone on the same records: FIRE on its main menu has to resume at
        // the next level with a full stock of three lives.
        String out = GameHarness.runChild(home, "state:mainMenuId", "wait:700", "key:-5", "state:gameId",
                "print:LoadingScreen.loadRequest.value", "print:Level.primaryHero.reserve");
        assertEquals("LoadingScreen.loadRequest.value=/w1l2.map\nLevel.primaryHero.reserve=3\n"
                + "state=GameState\n", out);
    }

    @Test
    public void replayingAnEarlierLevelMovesOnButLeavesTheRecordedProgress() {
        // Records world 1 as already reached, so winning world 0 stage 1 replays an earlier level.
        Campaign.maxWorld = 1;
        Campaign.maxStage = 1;
        LevelFlow.playFromLevelSelect(0, 1);
        GameState.markWin();
        LevelFlow.at(Balance.dialogId);
        assertEquals("past a world's last stage comes the next world", 1, Campaign.world);
        assertEquals(0, Campaign.stage);
        assertEquals(1, Campaign.maxWorld);
        assertEquals(1, Campaign.maxStage);
    }

    @Test
    public void lostGameGoesToNameEntryOnlyWhenTheScoreMakesTheTable() {
        // A stale score from an earlier game that the new game must clear.
        LoadingScreen.loadState.score = 70; // left from an earlier game
        LevelFlow.playFromLevelSelect(0, 0);
        assertEquals("a new game starts from zero", 0, LoadingScreen.loadState.score);
        GameState.markLose();
        LevelFlow.at(Balance.highScoresId);
        assertEquals(0, SettingsStore.continueMode);

        LevelFlow.playFromLevelSelect(0, 0);
        // Set after the level has started, so this loss carries a score that makes the table,
        // while the loss at 0 above only showed the table.
        LoadingScreen.loadState.score = 40;
        GameState.markLose();
        LevelFlow.at(Balance.textEntryId);
    }
}
