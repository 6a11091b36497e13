/*
 * Tests the more-games screen. A tee on System.out keeps everything the game prints while still
 * echoing it to the console, and a MicroEmulator message listener collects the text of each
 * message shown. Each test opens the screen from main menu button 5 and reads the private page
 * index and price lines by reflection. After the left soft key, it polls both buffers for the
 * expected output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * More games: three slides with the .jad's prices, paging with wrap, the SMS stand-in
 * and the link page's platformRequest (which MicroEmulator reports as an info message).
 */
public class MoreGamesTest {

    /**
     * Holds every byte written to System.out after startGame; each write locks on it before adding
     * to it.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Holds the text of each MicroEmulator message, one per line.
     */
    static final StringBuffer messages = new StringBuffer();

    @BeforeClass
    public static void startGame() {
        final PrintStream real = System.out;
        // Auto-flush is on: each byte goes into the buffer under its lock, then to the stream the
        // run had before.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                synchronized (out) {
                    out.write(b);
                }
                real.write(b);
            }
        }, true));
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                synchronized (messages) {
                    messages.append(text).append('\n');
                }
            }
        });
        GameHarness.start("memory");
        GameHarness.waitFor(Balance.languageId, 20000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.mainMenuId, 5000);
    }

    /**
     * Reads the field from MoreGamesMenu whatever the argument's declared type, so the GameScreen
     * passed in must really be a MoreGamesMenu.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = MoreGamesMenu.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int page(GameScreen g) throws Exception {
        return ((Integer) field(g, "selectedIndex")).intValue();
    }

    /** Left and right are polled with a half-second pause after each page change. */
    static void turn(int key) {
        GameHarness.press(key);
        GameHarness.sleep(400);
    }

    /**
     * Polls up to 60 times at 50 ms, about three seconds, then returns the text whether or not it
     * appeared, leaving the check to the caller.
     */
    static String waitForText(Object buffer, String text) {
        for (int i = 0; i < 60 && buffer.toString().indexOf(text) < 0; i++) {
            GameHarness.sleep(50);
        }
        return buffer.toString();
    }

    @Test
    public void threeSlidesWithTheJadPricesThenTheLinkPageAndLeftRightWrap() throws Exception {
        GameScreen g = OptionsTest.open(5, Balance.moreGamesId);
        assertEquals(0, page(g));
        StringBuffer[] prices = (StringBuffer[]) field(g, "priceLines");
        String[] jad = {"1.22", "2.44", "3.66"};
        for (int i = 0; i < 3; i++) {
            // Each price must have a space on both sides and must not sit at the very start of its
            // line.
            assertTrue(prices[i].toString(), prices[i].toString().indexOf(" " + jad[i] + " ") > 0);
        }
        // From page 0, four right turns reach 1, 2 and 3, then wrap to 0; one left turn from 0
        // wraps back to 3.
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < pages.length; i++) {
            turn(GameHarness.RIGHT);
            assertEquals(pages[i], page(g));
        }
        turn(GameHarness.LEFT);
        assertEquals(3, page(g));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        MainMenuTest.menu();
    }

    @Test
    public void leftSoftSendsTheSlidesSmsCodeAndOnTheLinkPageOpensTheWapAddress() throws Exception {
        GameScreen g = OptionsTest.open(5, Balance.moreGamesId);
        turn(GameHarness.RIGHT);
        turn(GameHarness.RIGHT);
        assertEquals(2, page(g));
        GameHarness.press(GameHarness.LEFT_SOFT);
        // Page 2 is the third slide, so the code it sends is game3.
        String sent = "SMS stand-in: to sms://1234:7500: game3";
        assertTrue(waitForText(out, sent).indexOf(sent) >= 0);

        turn(GameHarness.RIGHT);
        assertEquals(3, page(g));
        // The number of pieces split by the marker counts the SMS lines so far; an unchanged count
        // afterwards shows the link page sent none.
        int smsBefore = out.toString().split("SMS stand-in").length;
        GameHarness.press(GameHarness.LEFT_SOFT);
        String url = "the following URL: http://wap.example.com";
        assertTrue(waitForText(messages, url).indexOf(url) >= 0);
        assertEquals(smsBefore, out.toString().split("SMS stand-in").length);
        assertFalse(out.toString().indexOf("Blad w open url") >= 0);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        MainMenuTest.menu();
    }
}
