package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu, the new game dialogs, help and credits, and the exit dialog's back. Main menu items in the order they are added: 0 continue, 1 new game, 2 help,
 * 3 options, 4 high scores, 5 more games, 6 credits.
 */
public class MainMenuTest {

    @BeforeClass
    public static void startGame() {
        GameHarness.start("memory");
        GameHarness.waitFor(Balance.languageId, 20000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.mainMenuId, 5000);
    }

    static GameScreen menu() {
        return (GameScreen) GameHarness.waitFor(Balance.mainMenuId, 5000);
    }

    /** Moves the main menu's focus down to the item with this index. */
    static void focus(GameScreen menu, int index) {
        for (int i = 0; i < 8 && menu.stage.selectedIndex != index; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        assertEquals(index, menu.stage.selectedIndex);
    }

    /** The text of a DialogScreen. */
    static StringBuffer dialogText() {
        return ((GameScreen) GameHarness.waitFor(Balance.dialogId, 5000)).stage.items[0].text;
    }

    @Test
    public void upDownSkipContinueEachButtonOpensItsScreenAndRightSoftAsksToExit() {
        GameScreen m = menu();
        assertNull(GameState.level);
        assertFalse(m.itemEnabled[0]);
        int start = m.stage.selectedIndex;
        Set visited = new HashSet();
        for (int i = 0; i < 6; i++) {
            GameHarness.press(GameHarness.DOWN);
            visited.add(new Integer(m.stage.selectedIndex));
            assertTrue(m.stage.items[m.stage.selectedIndex].frame > 0);
        }
        // A ring of the six enabled buttons: Continue is never focused.
        assertEquals(6, visited.size());
        assertFalse(visited.contains(new Integer(0)));
        assertEquals(start, m.stage.selectedIndex);
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.DOWN);
        assertEquals(start, m.stage.selectedIndex);

        Byte[] screens = {null, null, Balance.helpId, Balance.optionsMenuId, Balance.highScoresId,
            Balance.moreGamesId, Balance.creditsId};
        for (int i = 2; i < screens.length; i++) {
            focus(m, i);
            // Fire and the left soft key both open the focused button's screen.
            GameHarness.press(i % 2 == 0 ? GameHarness.FIRE : GameHarness.LEFT_SOFT);
            GameHarness.waitFor(screens[i], 5000);
            GameHarness.press(GameHarness.RIGHT_SOFT);
            assertSame(m, menu());
            assertEquals(i, m.stage.selectedIndex);
        }

        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertSame(Strings.quitQuestion, dialogText());
        GameHarness.press(GameHarness.RIGHT_SOFT);
        menu();
    }

    @Test
    public void newGameShowsTheFirstMissionOnceThenConfirmsLosingTheRunningGame() {
        GameScreen m = menu();
        assertEquals(0, SettingsStore.introShown);
        focus(m, 1);
        GameHarness.press(GameHarness.FIRE);
        // The first game ever: the play dialog, which records the unlock.
        assertSame(Strings.firstMissionBriefing, dialogText());
        assertEquals(1, SettingsStore.introShown);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.gameId, 30000);
        assertNotNull(GameState.level);
        assertEquals(0, Campaign.world);
        assertEquals(0, Campaign.stage);

        // Paused with the right soft key: Continue is enabled and focused.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        menu();
        assertTrue(m.itemEnabled[0]);
        assertEquals(0, m.stage.selectedIndex);
        focus(m, 1);
        GameHarness.press(GameHarness.FIRE);
        assertSame(Strings.newGameQuestion, dialogText());
        // Back keeps the game.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        menu();
        assertNotNull(GameState.level);
        focus(m, 1);
        GameHarness.press(GameHarness.FIRE);
        assertSame(Strings.newGameQuestion, dialogText());
        // Confirmed: the game is dropped and, with a level unlocked, level select opens.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.levelSelectId, 5000);
        assertNull(GameState.level);
        assertEquals(0, SettingsStore.continueMode);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        menu();
        assertFalse(m.itemEnabled[0]);
        assertEquals(-1, m.stage.items[0].navTarget);
    }

    @Test
    public void helpAndCreditsScrollLineByLineWithArrowsOnlyWhereThereIsMore() {
        int[] buttons = {2, 6};
        Byte[] ids = {Balance.helpId, Balance.creditsId};
        StringBuffer[] titles = {Strings.helpLabel, Strings.creditsTitle};
        for (int k = 0; k < 2; k++) {
            focus(menu(), buttons[k]);
            GameHarness.press(GameHarness.FIRE);
            GameScreen s = (GameScreen) GameHarness.waitFor(ids[k], 5000);
            assertSame(titles[k], s.centerMessage);
            // Item 0 is the text box, 1 the up arrow, 2 the down arrow.
            StageItem box = s.stage.items[0];
            int last = box.max - box.height / TextRenderer.getInstance().lineHeight;
            assertTrue("the text is longer than its box", last > 1);
            assertEquals(0, box.value);
            for (int line = 0; line <= last; line++) {
                assertEquals(line, box.value);
                assertEquals("up arrow at line " + line, line > 0, s.itemEnabled[1]);
                assertEquals("down arrow at line " + line, line < last, s.itemEnabled[2]);
                GameHarness.press(GameHarness.DOWN);
            }
            // Past the end it stays on the last line, without the down arrow.
            assertEquals(last, box.value);
            assertFalse(s.itemEnabled[2]);
            GameHarness.press(GameHarness.UP);
            assertEquals(last - 1, box.value);
            assertTrue(s.itemEnabled[1]);
            assertTrue(s.itemEnabled[2]);
            GameHarness.press(GameHarness.RIGHT_SOFT);
            menu();
        }
    }
}
