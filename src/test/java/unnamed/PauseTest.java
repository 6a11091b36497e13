package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pause and continue, through the keys: the right soft key in play goes to the main menu
 * with the level kept, Continue resumes it where it was; a hidden canvas blocks input until fire.
 */
public class PauseTest {

    @BeforeClass
    public static void startGame() {
        GameHarness.start("memory");
    }

    @Test
    public void theMenuKeepsTheLevelAndContinueOrFireResumesIt() {
        GameHarness.waitFor(Balance.languageId, 20000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.mainMenuId, 10000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.dialogId, 5000);
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitFor(Balance.gameId, 20000);
        GameHarness.sleep(1000);
        Level level = GameState.level;
        Character hero = Level.primaryHero;

        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitFor(Balance.mainMenuId, 5000);
        assertSame(level, GameState.level);
        assertEquals(0, hero.state);
        int y = hero.position.y;
        GameHarness.sleep(800);
        assertEquals("nothing moves in the menu", y, hero.position.y);
        // Continue is the focused first button: select resumes the same flight
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitFor(Balance.gameId, 5000);
        assertSame(level, GameState.level);
        assertFalse(hero.dead);
        assertTrue(Math.abs(hero.position.y - y) < PlayTest.CELL / 2);
        GameHarness.sleep(1000);
        assertTrue("flying on", hero.position.y < y);

        // the phone hides the game: keys are ignored and play stands still until fire
        GameEngine.instance.hideNotify();
        GameEngine.instance.showNotify();
        assertTrue(GameEngine.inputBlocked);
        y = hero.position.y;
        GameHarness.hold(GameHarness.LEFT, 400);
        assertEquals(0, hero.phase);
        assertEquals(y, hero.position.y);
        GameHarness.press(GameHarness.FIRE);
        assertFalse(GameEngine.inputBlocked);
        PlayTest.keyDown(GameHarness.LEFT);
        GameHarness.sleep(300);
        assertEquals(8, hero.state);
        assertTrue(hero.phase < 0);
        PlayTest.keyUp(GameHarness.LEFT);
        assertTrue(hero.position.y < y);
    }
}
