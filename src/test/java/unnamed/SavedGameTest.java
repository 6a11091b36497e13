package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 10 and 11 across a restart: a level left by leaving the app comes back with the hero where
 * it was, and the progress saved after a won level still unlocks that level in the level select.
 */
public class SavedGameTest {

    @Test
    public void leavingTheAppSavesTheLevelAndTheNextStartContinuesItWithTheProgressKept() throws Exception {
        File home = GameHarness.startOnDisk();
        LevelFlow.toMainMenu();
        // first game: new game -> play dialog -> level i-1, won -> continue dialog -> level i-2
        GameHarness.press(GameHarness.FIRE);
        LevelFlow.at(Balance.menuStateId);
        GameHarness.press(GameHarness.FIRE);
        LevelFlow.at(Balance.gameId);
        GameState.markWin();
        LevelFlow.at(Balance.menuStateId);
        GameHarness.press(GameHarness.FIRE);
        LevelFlow.at(Balance.gameId);
        assertEquals("/w1l2.map", LoadingScreen.loadRequest.value);

        Character hero = GameWorld2.primaryHero;
        int startX = hero.position.x;
        int startY = hero.position.y;
        GameHarness.hold(GameHarness.UP, 800);
        GameHarness.hold(GameHarness.LEFT, 1500);
        hero.health = 100;
        hero.reserve = 2;
        MIDletBridge.getMIDletAccess().pauseApp();
        int x = hero.position.x;
        int y = hero.position.y;
        assertTrue("the hero has flown", x != startX || y != startY);
        assertEquals(2, SettingsStore.flagA);
        assertEquals(0, SettingsStore.flagB);
        assertEquals(1, SettingsStore.flagC);

        String out = GameHarness.runChild(home, "state:mainMenuId", "wait:700", "key:-5", "state:gameId",
                "print:LoadingScreen.loadRequest.value", "print:GameWorld2.primaryHero.position.x",
                "print:GameWorld2.primaryHero.position.y", "print:GameWorld2.primaryHero.health",
                "print:GameWorld2.primaryHero.reserve",
                // pause to the main menu, new game -> confirm -> level select at i-2
                "key:-7", "state:mainMenuId", "wait:700", "key:-2", "key:-5", "state:menuStateId", "wait:700",
                "key:-5", "state:menuId", "wait:700", "print:Options.stage",
                "print:GameEngine.instance.currentState.optionsEnabled", "key:-6", "state:gameId");
        assertTrue(out, out.startsWith("LoadingScreen.loadRequest.value=/w1l2.map\n"
                + "GameWorld2.primaryHero.position.x=" + x + "\nGameWorld2.primaryHero.position.y=" + y + "\n"));
        int health = Integer.parseInt(line(out, "GameWorld2.primaryHero.health"));
        // the easy level regenerates health from the restored value on
        assertTrue(out, health >= 100 && health < hero.maxHealth);
        assertEquals("2", line(out, "GameWorld2.primaryHero.reserve"));
        assertEquals("1", line(out, "Options.stage"));
        assertEquals("i-2 is open: the progress came back", "true",
                line(out, "GameEngine.instance.currentState.optionsEnabled"));
        assertEquals("GameState", line(out, "state"));
    }

    private static String line(String out, String key) {
        int i = out.indexOf(key + "=");
        return i < 0 ? null : out.substring(i + key.length() + 1, out.indexOf('\n', i));
    }
}
