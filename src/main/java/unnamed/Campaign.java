/*
 * Holds three worlds of level names read from /levels.res plus one bonus level. It tracks the
 * selected world and stage and the furthest position reached, kept in maxWorld and maxStage.
 * getInstance must run before the static methods, because its constructor loads the list and
 * selects the first stage of world 0. The setters clamp into range. getBonusLevel sets bonusFlag,
 * and taking a stage, a world or a regular level clears it.
 */
package unnamed;

import java.io.IOException;

public final class Campaign {

    private static StringHolder[][] levels;
    public static byte world;
    public static byte stage;
    public static byte maxWorld;
    public static byte maxStage;
    private static StringHolder[] worldOneLevels;
    private static StringHolder[] worldTwoLevels;
    private static StringHolder[] worldThreeLevels;
    private static Campaign instance = null;
    private static StringHolder bonusLevel;
    public static boolean bonusFlag = false;
    /**
     * True until the level list has been loaded once at startup.
     */
    public static boolean firstRun = true;

    /**
     * Clears the recorded progress, so only the first level is open until the saved values are
     * read back.
     */
    public static void reset() {
        maxWorld = 0;
        maxStage = 0;
    }

    /**
     * Sets or clears the bonus flag; GameState clears it when a bonus level is left.
     */
    public static void setBonusFlag(byte b) {
        bonusFlag = b != 0;
    }

    public static Campaign getInstance() {
        if (instance == null) {
            instance = new Campaign();
        }
        return instance;
    }

    public static void setStage(byte b) {
        // In a world with 5 stages, 7 becomes 4 and -1 becomes 0.
        if (b < 0) {
            b = 0;
        } else if (b >= levels[world].length) {
            b = (byte) (levels[world].length - 1);
        }
        stage = b;
        bonusFlag = false;
    }

    public static void setWorld(byte b) {
        if (b < 0) {
            // Clamped to the three worlds built by loadAllLevels; the stage then goes back to 0.
            b = 0;
        } else if (b > 2) {
            b = 2;
        }
        world = b;
        setStage((byte) 0);
        bonusFlag = false;
    }

    public static StringHolder getCurrentLevel() {
        bonusFlag = false;
        return levels[world][stage];
    }

    public static void nextWorld() {
        if (world < levels.length - 1) {
            setWorld(++world);
        }
    }

    public static void previousWorld() {
        if (world > 0) {
            setWorld(--world);
        }
    }

    public static void nextStage() {
        setStage(++stage);
    }

    public static void previousStage() {
        setStage(--stage);
    }

    private static void advanceStage() {
        ++stage;
        // Running past the last stage of any world but the last moves to stage 0 of the next world
        // through setWorld.
        if (stage >= levels[world].length) {
            nextWorld();
        }
    }

    public static boolean isBeforeMaxProgress() {
        // Compares (world, stage) with the maximum in order: with a maximum of (1, 2), (0, 7)
        // gives true and (1, 3) gives false.
        if (world <= maxWorld) {
            return (world < maxWorld) || (stage <= maxStage);
        }
        return false;
    }

    public static boolean isLastLevel() {
        return (world == levels.length - 1) && (stage == levels[world].length - 1);
    }

    public static void advance() {
        // Progress moves only when the furthest level is the one finished, so replaying an earlier
        // level leaves the maximum unchanged.
        if ((world == maxWorld) && (stage == maxStage)) {
            advanceStage();
            maxWorld = world;
            maxStage = stage;
        } else {
            advanceStage();
        }
    }

    private Campaign() {
        loadAllLevels();
        setWorld((byte) 0);
    }

    private static void loadLevels(StringHolder[] holders, LineReader lineReader) {
        int i = 0;
        while (i < holders.length) {
            holders[i] = new StringHolder();
            // Each level takes two lines: its name, then a number that must parse as an integer
            // and is not kept.
            holders[i].value = LineReader.readLine(lineReader);
            Integer.valueOf(LineReader.readLine(lineReader)).intValue();
            i++;
        }
    }

    private static void loadAllLevels() {
        try {
            LineReader lineReader = new LineReader("/levels.res");
            // The file starts with the three world sizes and the bonus level name, followed by the
            // levels of each world in order.
            worldOneLevels = new StringHolder[Integer.valueOf(LineReader.readLine(lineReader)).intValue()];
            worldTwoLevels = new StringHolder[Integer.valueOf(LineReader.readLine(lineReader)).intValue()];
            worldThreeLevels = new StringHolder[Integer.valueOf(LineReader.readLine(lineReader)).intValue()];
            bonusLevel = new StringHolder();
            bonusLevel.value = LineReader.readLine(lineReader);
            loadLevels(worldOneLevels, lineReader);
            loadLevels(worldTwoLevels, lineReader);
            loadLevels(worldThreeLevels, lineReader);
            levels = new StringHolder[][]{worldOneLevels, worldTwoLevels, worldThreeLevels};
        } catch (IOException e) {
            // If reading fails, levels stays null and every later method that indexes it throws
            // NullPointerException.
            e.printStackTrace();
        }
    }

    public static StringHolder getBonusLevel() {
        bonusFlag = true;
        return bonusLevel;
    }

    public static boolean getBonusFlag() {
        return bonusFlag;
    }
}
