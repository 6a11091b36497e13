package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Options, '#', music and vibration. The machine running the tests has no sound
 * device: MicroEmulator's MIDI players then play nothing, and the game must go on regardless.
 * Each test starts and ends with music off.
 */
public class OptionsTest {

    /** Vibrations asked of the phone. */
    static int vibrations;

    @BeforeClass
    public static void startGame() {
        GameHarness.start("memory");
        GameHarness.waitFor(Balance.languageId, 20000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.mainMenuId, 5000);
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            vibrations++;
                        }
                        try {
                            return method.invoke(device, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }));
    }

    static String track() throws Exception {
        Field f = MusicController.class.getDeclaredField("currentTrack");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** Music is on with a started player of this tune. */
    static void playing(String tune) throws Exception {
        // Opening a MIDI player can take a while where there is no sound device.
        for (int i = 0; i < 100 && AudioManager.currentPlayer == null; i++) {
            GameHarness.sleep(50);
        }
        assertEquals(1, SettingsStore.musicOn);
        assertEquals("/sound_theme/" + tune + ".mid", track());
        assertNotNull(AudioManager.currentPlayer);
        assertEquals(Player.STARTED, AudioManager.currentPlayer.getState());
    }

    static void silent() {
        assertEquals(0, SettingsStore.musicOn);
        assertNull(AudioManager.currentPlayer);
    }

    static GameScreen open(int button, Byte id) {
        MainMenuTest.focus(MainMenuTest.menu(), button);
        GameHarness.press(GameHarness.FIRE);
        return (GameScreen) GameHarness.waitFor(id, 5000);
    }

    @Test
    public void musicAndVibrationToggleAndVibrationVibratesOnceWhenTurnedOn() throws Exception {
        silent();
        // Items: 0 music, 1 vibration, 2 back, 3 and 4 their on/off values.
        GameScreen o = open(3, Balance.optionsMenuId);
        while (o.stage.selectedIndex != 0) {
            GameHarness.press(GameHarness.UP);
        }
        assertSame(Strings.offText, o.stage.items[3].text);
        GameHarness.press(GameHarness.FIRE);
        playing("Tune3");
        assertSame(Strings.onText, o.stage.items[3].text);
        GameHarness.press(GameHarness.RIGHT);
        playing("Tune3");
        GameHarness.press(GameHarness.LEFT);
        silent();
        assertSame(Strings.offText, o.stage.items[3].text);

        GameHarness.press(GameHarness.DOWN);
        int before = vibrations;
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1, SettingsStore.vibrationOn);
        assertSame(Strings.onText, o.stage.items[4].text);
        assertEquals(before + 1, vibrations);
        GameHarness.press(GameHarness.LEFT);
        assertEquals(0, SettingsStore.vibrationOn);
        assertSame(Strings.offText, o.stage.items[4].text);
        assertEquals(before + 1, vibrations);

        // The back item returns to the menu.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        MainMenuTest.menu();
        silent();
    }

    @Test
    public void hashTogglesMusicEverywhereAndTheTunesFollowTheScreenAndTheWorld() throws Exception {
        GameScreen m = MainMenuTest.menu();
        silent();
        GameHarness.press(GameHarness.POUND);
        playing("Tune3");
        open(5, Balance.moreGamesId);
        GameHarness.press(GameHarness.POUND);
        silent();
        GameHarness.press(GameHarness.RIGHT_SOFT);
        open(2, Balance.helpId);
        GameHarness.press(GameHarness.POUND);
        playing("Tune3");
        GameHarness.press(GameHarness.RIGHT_SOFT);

        // The first mission (world i) plays Tune1, world ii Tune2; the menu goes back to Tune3.
        open(1, Balance.dialogId);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.gameId, 30000);
        playing("Tune1");
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertSame(m, MainMenuTest.menu());
        playing("Tune3");
        Campaign.maxWorld = 1;
        open(1, Balance.dialogId);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.levelSelectId, 5000);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, Campaign.world);
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitFor(Balance.gameId, 30000);
        playing("Tune2");
        GameHarness.press(GameHarness.RIGHT_SOFT);
        MainMenuTest.menu();
        playing("Tune3");

        // The phone pauses and resumes the app: the tune stops and starts again.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(Player.PREFETCHED, AudioManager.currentPlayer.getState());
        MIDletBridge.getMIDletAccess().startApp();
        playing("Tune3");
        // In play: the canvas is hidden (a call comes in), the tune stops and input waits for
        // fire, which starts the tune again. '#' is handled by the play state itself.
        MainMenuTest.focus(m, 0);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.gameId, 5000);
        playing("Tune2");
        GameEngine.instance.hideNotify();
        assertEquals(Player.PREFETCHED, AudioManager.currentPlayer.getState());
        GameEngine.instance.showNotify();
        assertEquals(true, GameEngine.inputBlocked);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(false, GameEngine.inputBlocked);
        playing("Tune2");
        GameHarness.press(GameHarness.POUND);
        silent();
        GameHarness.sleep(300);
        silent();
        GameHarness.press(GameHarness.RIGHT_SOFT);
        MainMenuTest.menu();
        silent();
        assertNull(GameEngine.debugMessage);
    }
}
