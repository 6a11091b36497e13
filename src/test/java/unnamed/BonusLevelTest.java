package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import MenuState.ScoreContainer;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The last level won leads to the bonus level, played in demo mode. */
public class BonusLevelTest {

    @Test
    public void lastLevelWonPlaysTheBonusLevelWhichSavesNothingAndEndsAtTheMainMenu() {
        GameHarness.start("memory");
        LevelFlow.toMainMenu();
        LevelFlow.playFromLevelSelect(2, 0);
        assertTrue(Campaign.isLastLevel());
        LoadingScreen.loadState.score = 10;
        GameState.markWin();
        LevelFlow.at(Balance.loadingId);
        // no name was typed yet: the score row takes the blank name, as name entry stores it
        ScoreContainer row = (ScoreContainer) HighScores.instance.scores.elementAt(0);
        assertEquals("???  ", row.playerName.toString());
        LevelFlow.at(Balance.gameId);
        assertEquals("/bonus.map", LoadingScreen.loadRequest.value);
        assertTrue(GameState.demoMode);
        assertEquals(3, Level.primaryHero.reserve);

        // a life lost: the retry refills the lives
        Level.primaryHero.die();
        GameHarness.sleep(300);
        assertEquals(2, Level.primaryHero.reserve);
        long end = System.currentTimeMillis() + 5000;
        while (Level.primaryHero.reserve != 3 && System.currentTimeMillis() < end) {
            GameHarness.sleep(50);
        }
        assertEquals(3, Level.primaryHero.reserve);

        // a burst after the retry kills only what the level placed, and play goes on
        Level.primaryHero.bursting = true;
        GameHarness.sleep(500);
        assertFalse(Level.primaryHero.bursting);

        // leaving the app during the bonus level saves no game
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(0, SettingsStore.continueMode);

        // a loss pauses play under the overlay until fire
        GameHarness.sleep(1000);
        GameState.markLose();
        GameHarness.sleep(1000);
        assertTrue(GameState.paused);
        assertTrue(GameState.overlay.visible);
        assertTrue(GameState.level != null);
        GameHarness.press(GameHarness.FIRE);
        assertFalse(GameState.overlay.visible);
        LevelFlow.at(Balance.mainMenuId);
        assertNull(GameState.level);
        assertFalse(Campaign.getBonusFlag());
        assertEquals(0, SettingsStore.continueMode);
    }
}
