package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Saved progress and saved games across restarts: the progress saved after a won level still
 * unlocks that level in the level select, and a level left by leaving the app comes back with the
 * hero where it was: the newest saved game, which a new game of a later start replaces.
 */
public class SavedGameTest {

    @Test
    public void leavingTheAppSavesTheLevelAndAContinueInALaterStartBringsBackTheNewestGame() throws Exception {
        File home = GameHarness.startOnDisk();
        LevelFlow.toMainMenu();
        // first game: new game -> play dialog -> level i-1, won -> continue dialog -> level i-2
        GameHarness.press(GameHarness.FIRE);
        LevelFlow.at(Balance.dialogId);
        GameHarness.press(GameHarness.FIRE);
        LevelFlow.at(Balance.gameId);
        GameState.markWin();
        LevelFlow.at(Balance.dialogId);
        GameHarness.press(GameHarness.FIRE);
        LevelFlow.at(Balance.gameId);
        assertEquals("/w1l2.map", LoadingScreen.loadRequest.value);

        Character hero = Level.primaryHero;
        int startX = hero.position.x;
        int startY = hero.position.y;
        GameHarness.hold(GameHarness.UP, 800);
        GameHarness.hold(GameHarness.LEFT, 1500);
        hero.reserve = 2;
        MIDletBridge.getMIDletAccess().pauseApp();
        int x = hero.position.x;
        int y = hero.position.y;
        assertTrue("the hero has flown", x != startX || y != startY);
        assertEquals(2, SettingsStore.continueMode);
        assertEquals(0, SettingsStore.continueWorld);
        assertEquals(1, SettingsStore.continueStage);

        // the next start: a new game over the saved one, at i-2, open as the progress was kept,
        // flown a little and left through the exit dialog
        String next = GameHarness.runChild(home, "state:mainMenuId", "wait:700", "key:-2", "key:-5",
                "state:dialogId", "wait:700", "key:-5", "state:levelSelectId", "wait:700", "key:-2", "key:-4",
                "print:Campaign.stage",
                "print:GameEngine.instance.currentState.optionsEnabled", "key:-6", "state:gameId", "wait:1500",
                "key:-7", "state:mainMenuId", "wait:700", "print:Level.primaryHero.position.x",
                "print:Level.primaryHero.position.y", "key:-7", "state:dialogId", "wait:700", "key:-5",
                "wait:1000");
        assertEquals("1", line(next, "Campaign.stage"));
        assertEquals("i-2 is open: the progress came back", "true",
                line(next, "GameEngine.instance.currentState.optionsEnabled"));
        String position = "Level.primaryHero.position.x=" + line(next, "Level.primaryHero.position.x")
                + "\nLevel.primaryHero.position.y=" + line(next, "Level.primaryHero.position.y") + "\n";
        assertTrue(next, next.indexOf(position) > 0 && position.indexOf("=" + x + "\n") < 0);

        // the start after it continues that newer game, with its three lives
        String out = GameHarness.runChild(home, "state:mainMenuId", "wait:700", "key:-5", "state:gameId",
                "print:LoadingScreen.loadRequest.value", "print:Level.primaryHero.position.x",
                "print:Level.primaryHero.position.y", "print:Level.primaryHero.reserve");
        assertTrue(out, out.startsWith("LoadingScreen.loadRequest.value=/w1l2.map\n" + position));
        assertEquals("3", line(out, "Level.primaryHero.reserve"));
        assertEquals("GameState", line(out, "state"));
    }

    private static String line(String out, String key) {
        int i = out.indexOf(key + "=");
        return i < 0 ? null : out.substring(i + key.length() + 1, out.indexOf('\n', i));
    }
}
