package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's Headless host (240x320, the .jad's
 * properties) and feeds it keys through the emulator's own display, as a phone's keypad would.
 * A "next start" of the phone is a child JVM that shares a file record store with the first
 * (runChild).
 */
public final class GameHarness {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, POUND = 35, STAR = 42, KEY_1 = 49;

    private static boolean started;

    private GameHarness() {
    }

    /** Starts the game with record stores in memory, or on disk under user.home with "file". */
    public static synchronized void start(String rms) {
        if (started) {
            return;
        }
        started = true;
        final String[] args = {"--usesystemclassloader", "--rms", rms, "--resizableDevice", "240", "320",
                "--propertiesjad", new File("aircombat.jad").getAbsolutePath(), "MenuState.AirCombat"};
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(args);
            }
        });
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while (GameEngine.instance == null || GameEngine.instance.getCurrentStateId() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            sleep(50);
        }
    }

    /** Starts the game with its record stores on disk, in a new home of its own (for runChild). */
    public static File startOnDisk() throws java.io.IOException {
        File home = java.nio.file.Files.createTempDirectory("aircombat").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        start("file");
        return home;
    }

    public static EngineState current() {
        try {
            Field f = GameEngine.class.getDeclaredField("currentState");
            f.setAccessible(true);
            return (EngineState) f.get(GameEngine.instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the state with this id is running, and returns it. */
    public static EngineState waitFor(Byte id, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (current() == null || current().id != id) {
            if (System.currentTimeMillis() > end) {
                EngineState now = current();
                throw new AssertionError("expected state " + id + " but " + (now == null ? null
                        : now.getClass().getSimpleName() + " " + now.id) + " runs");
            }
            sleep(20);
        }
        sleep(300);
        return current();
    }

    /** Presses and releases a key through the emulator's display, then lets a few frames run. */
    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(250);
    }

    /** Holds a key down for a while (for play, which polls held keys every frame). */
    public static void hold(int keyCode, long millis) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(100);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs one start of the phone in a child JVM whose record stores live in home: it starts the
     * game, runs the steps and prints what they ask for. Steps: "key:CODE", "wait:MS",
     * "state:ID" (waits for that state id), "print:CLASS.FIELD" (a static field of package
     * unnamed, or a dotted path from it, where a number indexes an array or a Vector), "exit" (the
     * exit dialog's confirm path is the caller's).
     */
    public static String runChild(File home, String... steps) throws Exception {
        String[] cmd = new String[6 + steps.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-Djava.awt.headless=true";
        cmd[2] = "-Duser.home=" + home.getAbsolutePath();
        cmd[3] = "-cp";
        cmd[4] = System.getProperty("java.class.path");
        cmd[5] = GameHarness.class.getName();
        System.arraycopy(steps, 0, cmd, 6, steps.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        StringBuffer out = new StringBuffer();
        for (String line; (line = r.readLine()) != null; ) {
            if (line.startsWith("=")) {
                out.append(line.substring(1)).append('\n');
            }
        }
        p.waitFor();
        return out.toString();
    }

    public static void main(String[] steps) throws Exception {
        start("file");
        try {
            for (int i = 0; i < steps.length; i++) {
                String s = steps[i];
                String arg = s.substring(s.indexOf(':') + 1);
                if (s.startsWith("key:")) {
                    press(Integer.parseInt(arg));
                } else if (s.startsWith("wait:")) {
                    sleep(Long.parseLong(arg));
                } else if (s.startsWith("state:")) {
                    waitFor((Byte) Balance.class.getField(arg).get(null), 20000);
                } else if (s.startsWith("print:")) {
                    System.out.println("=" + arg + "=" + value(arg));
                }
            }
        } catch (Throwable t) {
            // a failed step ends this start at once, or the MIDlet's threads keep it alive
            System.out.println("=error=" + t);
            System.exit(1);
        }
        System.out.println("=state=" + current().getClass().getSimpleName());
        System.exit(0);
    }

    /** The value of a static field path such as "Level.primaryHero.health". */
    static Object value(String path) throws Exception {
        String[] parts = path.split("\\.");
        Object o = null;
        Class c = Class.forName("unnamed." + parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].matches("\\d+")) {
                // an index into an array or a Vector: "HighScores.instance.scores.0.score"
                int n = Integer.parseInt(parts[i]);
                o = o instanceof java.util.Vector ? ((java.util.Vector) o).elementAt(n)
                        : java.lang.reflect.Array.get(o, n);
                c = o.getClass();
                continue;
            }
            Field f = findField(c, parts[i]);
            f.setAccessible(true);
            o = f.get(o);
            if (o == null) {
                return null;
            }
            c = o.getClass();
        }
        return o;
    }

    private static Field findField(Class c, String name) throws NoSuchFieldException {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
