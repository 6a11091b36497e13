package unnamed;

/** Shared steps of the after-the-level tests: the first start's language choice and starting a level. */
final class LevelFlow {

    private LevelFlow() {
    }

    /** Waits for the state and a little longer, so a key is not taken while its onLoad still runs. */
    static EngineState at(Byte id) {
        EngineState s = GameHarness.waitFor(id, 20000);
        GameHarness.sleep(500);
        return s;
    }

    /** First start: English, then the main menu. */
    static void toMainMenu() {
        at(Balance.languageId);
        GameHarness.press(GameHarness.FIRE);
        at(Balance.mainMenuId);
    }

    /**
     * Starts a level as the level select does (a new game: the score starts from zero), with the
     * recorded progress raised to that level where it is short of it, and waits for play.
     */
    static void playFromLevelSelect(int world, int stage) {
        Campaign.setWorld((byte) world);
        Campaign.setStage((byte) stage);
        if (!Campaign.isBeforeMaxProgress()) {
            Campaign.maxWorld = (byte) world;
            Campaign.maxStage = (byte) stage;
        }
        GameEngine.instance.changeState(Balance.levelSelectId, Boolean.TRUE);
        at(Balance.levelSelectId);
        GameHarness.press(GameHarness.LEFT_SOFT);
        at(Balance.gameId);
    }
}
