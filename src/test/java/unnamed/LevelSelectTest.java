package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level select and loading, through the keys from the first start: the first
 * mission's dialog leads back to the level select, where world, stage and difficulty change on
 * their rows, a level past the recorded progress cannot start and the open one loads and plays.
 */
public class LevelSelectTest {

    @BeforeClass
    public static void startGame() {
        GameHarness.start("memory");
    }

    private static boolean leftSoftKeyShown() {
        return ((GameScreen) GameHarness.current()).topEnabled;
    }

    @Test
    public void lockedLevelsRefuseAndTheOpenOneLoadsIntoPlay() throws Exception {
        GameHarness.waitFor(Balance.languageId, 20000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.mainMenuId, 10000);
        GameHarness.press(GameHarness.FIRE);
        // first ever game: the first mission's dialog; its back key opens the level select
        GameHarness.waitFor(Balance.dialogId, 5000);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitFor(Balance.levelSelectId, 5000);
        assertEquals(0, Campaign.maxWorld);
        assertEquals(0, Campaign.maxStage);
        assertTrue(leftSoftKeyShown());

        // world row: ii is past the progress, so the left soft key is gone and does nothing
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, Campaign.world);
        assertFalse(leftSoftKeyShown());
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.sleep(600);
        assertSame(Balance.levelSelectId, GameHarness.current().id);
        GameHarness.press(GameHarness.LEFT);
        assertEquals(0, Campaign.world);
        assertTrue(leftSoftKeyShown());

        // stage row: stage 2 of world i is locked too
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, Campaign.stage);
        assertFalse(leftSoftKeyShown());
        GameHarness.press(GameHarness.LEFT);
        assertEquals(0, Campaign.stage);
        assertTrue(leftSoftKeyShown());

        // difficulty row: easy, normal, hard, and no further either way
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, SettingsStore.difficulty);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(2, SettingsStore.difficulty);
        GameHarness.press(GameHarness.LEFT);
        GameHarness.press(GameHarness.LEFT);
        GameHarness.press(GameHarness.LEFT);
        assertEquals(0, SettingsStore.difficulty);
        assertEquals(0, Campaign.world);
        assertEquals(0, Campaign.stage);

        // the open level: loading shows a growing bar, then play begins with the loaded world
        MIDletBridgeKeys.press(GameHarness.LEFT_SOFT);
        long end = System.currentTimeMillis() + 5000;
        while (GameHarness.current().id == Balance.levelSelectId && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        Field progress = LoadingScreen.class.getDeclaredField("progress");
        progress.setAccessible(true);
        int last = 0;
        while (GameHarness.current().id == Balance.loadingId && System.currentTimeMillis() < end) {
            int p = progress.getInt(LoadingScreen.instance);
            assertTrue("the bar never shrinks", p >= last && LoadingScreen.instance.barWidth <= 45);
            last = p;
            Thread.yield();
        }
        GameHarness.waitFor(Balance.gameId, 5000);
        assertEquals("the load ran to its end", 100, progress.getInt(LoadingScreen.instance));
        Level level = GameState.level;
        assertSame(LoadingScreen.game, level);
        assertEquals("/w1l1.map", LoadingScreen.loadRequest.value);
        assertEquals(0, level.formatVersion);
        assertEquals(16, level.mapW);
        assertEquals(64, level.mapH);
        assertEquals(13, level.spriteCount);
        Character hero = Level.primaryHero;
        assertTrue(hero.updatable && !hero.dead);
        assertEquals(3, hero.reserve);
        int y = hero.position.y;
        GameHarness.sleep(800);
        assertTrue("the hero flies north", hero.position.y < y);
    }

    /** Holds a key without waiting, for a state that may be left quickly. */
    static final class MIDletBridgeKeys {
        static void press(int key) {
            org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            GameHarness.sleep(60);
            org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        }
    }
}
