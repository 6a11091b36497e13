package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

import MenuState.AirCombat;
import framework.MIDletTemplate;

/**
 * Start and language choice: .jad properties, logo frames, first-run language choice,
 * the main menu in the chosen language, and a next start that goes straight to the menu.
 */
public class StartTest {

    /** The labels of a screen's stage items, in item order. */
    private static String labels(GameScreen screen) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < screen.stage.items.length; i++) {
            out.append(screen.stage.items[i].text).append('|');
        }
        return out.toString();
    }

    @Test
    public void firstStartReadsTheJadShowsTheLogosAndAsksTheLanguage() {
        // Started here, not before the class: the logos last 6 s and the other test may run first.
        GameHarness.start("memory");
        // The .jad's app properties, split at ';'.
        assertArrayEquals(new String[] {"game1", "game2", "game3"}, AirCombat.codeString);
        assertArrayEquals(new String[] {"1234", "1234", "1234"}, AirCombat.numberString);
        assertArrayEquals(new String[] {"1.22", "2.44", "3.66"}, AirCombat.priceString);
        assertEquals("wap.example.com", AirCombat.wapString);
        // The three logo frames of the .jar are loaded (no fallback to two).
        AirCombat midlet = (AirCombat) MIDletTemplate.midlet;
        assertTrue(AirCombat.isOperatorLogo);
        assertEquals(3, midlet.logoImages.length);
        for (int i = 0; i < 3; i++) {
            assertNotNull(midlet.logoImages[i]);
        }
        // A player skips two logos with keys; the keys must not be taken as presses on the
        // language choice that follows.
        GameHarness.sleep(500);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        Strings choice = (Strings) GameHarness.waitFor(Balance.languageId, 20000);
        assertEquals(-1, SettingsStore.languageSlot);
        assertEquals("english|polski|", labels(choice));
        assertEquals("choose language", choice.centerMessage.toString());

        GameHarness.press(GameHarness.DOWN);
        assertEquals(1, choice.stage.selectedIndex);
        assertEquals("wybierz jezyk", choice.centerMessage.toString());
        GameHarness.press(GameHarness.FIRE);

        GameScreen menu = (GameScreen) GameHarness.waitFor(Balance.mainMenuId, 5000);
        assertEquals(1, SettingsStore.languageSlot);
        assertEquals("kontynuuj|nowa gra|pomoc|opcje|wyniki|inne gry|autorzy|", labels(menu));
        assertEquals("menu glowne", menu.centerMessage.toString());
        assertEquals("wybierz", menu.topMessage.toString());
        assertEquals("wyjdz", menu.bottomMessage.toString());
        assertEquals("opcje", ((GameScreen) GameEngine.states.get(Balance.optionsMenuId)).centerMessage.toString());

        // Every screen was laid out again: each scrolling text box counts the lines of its new text.
        TextRenderer tr = TextRenderer.getInstance();
        for (Enumeration e = GameEngine.states.elements(); e.hasMoreElements(); ) {
            Object state = e.nextElement();
            if (!(state instanceof GameScreen) || ((GameScreen) state).stage == null) {
                continue;
            }
            StageItem[] items = ((GameScreen) state).stage.items;
            for (int i = 0; i < items.length; i++) {
                if ((items[i].kind & 8) != 0 && items[i].text != null && items[i].text.length() > 0) {
                    assertEquals(state.getClass().getSimpleName() + " item " + i,
                            tr.wrappedLines(items[i].width, items[i].height, items[i].text, (items[i].align & 2) != 0),
                            items[i].max);
                }
            }
        }
        assertNull(GameEngine.debugMessage);
    }

    @Test
    public void nextStartKeepsTheLanguageAndGoesStraightToTheMainMenu() throws Exception {
        File home = Files.createTempDirectory("start").toFile();
        String first = GameHarness.runChild(home, "state:languageId", "key:-2", "key:-5", "state:mainMenuId",
                "print:SettingsStore.languageSlot");
        assertTrue(first, first.contains("SettingsStore.languageSlot=1\nstate=MainMenuScreen"));
        // No key is pressed: a language choice shown again would never reach the menu.
        String second = GameHarness.runChild(home, "state:mainMenuId", "print:SettingsStore.languageSlot",
                "print:Strings.newGameLabel");
        assertTrue(second, second.contains("SettingsStore.languageSlot=1\nStrings.newGameLabel=nowa gra\nstate=MainMenuScreen"));
    }
}
