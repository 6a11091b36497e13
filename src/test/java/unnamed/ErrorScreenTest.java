/*
 * Drives the running game into its error screen in two ways: a state id that has no state, and a
 * loading screen started with no level to load. The wrapped message lines are read from
 * TextScreen's private field and compared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** An unknown state id, or a state whose onLoad fails, shows TextScreen's message. */
public class ErrorScreenTest {

    @BeforeClass
    public static void startGame() {
        GameHarness.start("memory");
    }

    /**
     * Appends '|' after each line, so the expected strings end with '|'.
     */
    private static String shownLines(TextScreen screen) throws Exception {
        Field f = TextScreen.class.getDeclaredField("lines");
        f.setAccessible(true);
        String[] lines = (String[]) f.get(screen);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            out.append(lines[i]).append('|');
        }
        return out.toString();
    }

    @Test
    public void unknownIdAndFailedLoadShowTheirMessage() throws Exception {
        GameHarness.waitFor(Balance.languageId, 20000);
        // The error state is stored under the key -1, and its own id is what waitFor compares.
        Byte errorId = ((EngineState) GameEngine.states.get(new Byte((byte) -1))).id;

        GameEngine.instance.changeState(new Byte((byte) 99));
        TextScreen error = (TextScreen) GameHarness.waitFor(errorId, 5000);
        assertEquals("Error: There's no such|state as 99.|", shownLines(error));

        // Goes back to a working state first, so the second error comes from a change out of a
        // normal state.
        GameEngine.instance.changeState(Balance.languageId);
        GameHarness.waitFor(Balance.languageId, 5000);
        // The loading screen cannot start without a level to load.
        GameEngine.instance.changeState(Balance.loadingId);
        error = (TextScreen) GameHarness.waitFor(errorId, 5000);
        // The default message, wrapped over four lines, because the failed load gave no text of
        // its own.
        assertEquals("Unknown error.|Have you forgotten|to request error state|after failed initialization?|",
                shownLines(error));
        // The message was painted: the run loop caught nothing.
        assertNull(GameEngine.debugMessage);
    }
}
