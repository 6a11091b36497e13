package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1 (start) and 2 (language choice): splash, first-run language choice, main menu. */
public class StartTest {

    @BeforeClass
    public static void startGame() {
        GameHarness.start("memory");
    }

    @Test
    public void firstStartAsksForTheLanguageThenShowsTheMainMenuInIt() {
        GameHarness.waitFor(Balance.stringsId, 20000);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.mainMenuId, 5000);
        assertEquals(1, SettingsStore.selectedSlot);
        assertTrue(Strings.playLabel.length() > 0);
        assertSame(Strings.newGameItem, Strings.backWithGameMessage);
    }
}
