package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * First state of the game: it loads the common resource pool, then registers every other state
 * before handing over to the frame animation.
 */
public final class SplashScreen extends FrameAnimation {

    // <editor-fold defaultstate="collapsed" desc="Member Variables">
    /////////////////////
    // Member Variables//
    /////////////////////
    /**
     * The {@link short <i>short</i>} ID of the first resource pool that
     * finished loading; handed to the {@link TextRenderer}.
     */
    public static short sceneId = -1;
    /**
     * Secondary load state; while it is <code>-1</code>, every further
     * completed resource starts a {@link MusicController}.
     */
    private short loadState = -1;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Constructors">
    /////////////////
    // Constructors//
    /////////////////
    /**
     * Initialises a new instance of the {@link SplashScreen} class.
     *
     * @param stateID The ID of this state.
     *
     * @param engine The {@link GameEngine "GameEngine"} this state belongs to.
     *
     * @param frames
     * @param backColors
     * @param durations
     * @param nextScreen
     * @param skippable
     */
    public SplashScreen(Byte stateID, GameEngine engine, Image[] frames,
            int[] backColors, int[] durations,
            Byte nextScreen, boolean skippable) {
        super(stateID, engine, frames, backColors, durations,
                nextScreen, skippable);
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Public Methods">
    ////////////////////
    // Public Methods //
    ////////////////////
    /**
     * Starts loading the common resource pool.
     *
     * @return <code>true</code>.
     */
    public final boolean onLoad(Object loadParam) {
        // This state is passed as the listener, so onResourceLoaded receives the progress reports
        // for this pool.
        ResourceManager.getInstance().loadPool(this, "/common.res");
        return true;
    }

    /**
     * Loads the options and strings, and registers all game states with the
     * {@link GameEngine} for which the {@link SplashScreen} has been
     * initialised.
     */
    public final void onFinished() {
        // The loading screen is registered first, before options and strings are read.
        GameEngine.registerState(new LoadingScreen(Balance.loadingId,
                engine));

        // A collection is requested after each registration so garbage left by one state's
        // construction can be reclaimed before the next state is built.
        System.gc();

        OptionsMenu.loadOptions();

        // With a save slot selected, the target switches to the main menu instead of the screen
        // given to the constructor.
        if (SettingsStore.languageSlot > -1) {
            target = Balance.mainMenuId;
        }

        try {
            // Load the strings for the game.
            Strings.load();
        } catch (IOException ex) {
            // A strings failure is only printed; the remaining states are still registered.
            ex.printStackTrace();
        }

        // sceneId stays -1 unless onResourceLoaded has already reported a completed resource.
        TextRenderer.setResourcePoolId(sceneId);
        // The line height and spacing are measured only after the pool ID is set, so that the
        // renderer reads the right pool.
        GameScreen.lineHeight = TextRenderer.getInstance().heightOf(
                1);
        GameScreen.lineSpacing = TextRenderer.getInstance().widthOf(
                1);

        // Register the options screen.
        GameEngine.registerState(new OptionsMenu(Balance.optionsMenuId,
                engine));

        System.gc();

        // Register the language choice.
        GameEngine.registerState(new Strings(Balance.languageId, engine));

        // Register the main menu screen.
        GameEngine
                .registerState(new MainMenuScreen(Balance.mainMenuId, engine));

        System.gc();

        // Register the more games screen.
        GameEngine.registerState(new MoreGamesMenu(Balance.moreGamesId,
                engine));

        System.gc();

        // Register the game screen.
        GameEngine.registerState(new GameState(Balance.gameId, engine));

        System.gc();

        // Register the high scores screen.
        GameEngine.registerState(new HighScores(Balance.highScoresId,
                engine));

        System.gc();

        // Register the level select.
        GameEngine.registerState(new LevelSelectScreen(Balance.levelSelectId, engine));

        System.gc();

        // Register the text entry screen.
        GameEngine.registerState(new TextEntryState(Balance
                .textEntryId, engine));

        System.gc();

        // Register the background loader.
        GameEngine.registerState(new BackgroundLoader(Balance
                .backgroundId, engine));

        System.gc();

        // Register the help screen.
        GameEngine.registerState(new HelpScreen(Balance.helpId,
                engine));

        System.gc();

        // Register the dialog.
        GameEngine.registerState(new DialogScreen(Balance.dialogId,
                engine));

        System.gc();

        // Register the after-level router.
        GameEngine.registerState(new AfterLevelState(
                Balance.afterLevelId, engine));

        System.gc();

        // Register the credits screen.
        GameEngine.registerState(new CreditsScreen(Balance
                .creditsId, engine));

        System.gc();

        // Execute the FrameAnimation onFinished() code.
        super.onFinished();
    }

    /**
     * Returns <code>null</code>.
     *
     * @return <code>null</code>.
     */
    public final Object getResult() {
        return null;
    }

    /**
     * Called when a resource has made loading progress.
     *
     * @param ID The {@link short <i>short</i>} identifier of the resource.
     *
     * @param state The loading progress; <code>100</code> when complete.
     *
     * @param resource An error message, or <code>null</code> if there was no
     * error.
     */
    public final synchronized void onResourceLoaded(short ID, short state,
            String resource) {
        // Any non-null message stops loading at once; progress values are not looked at.
        if (resource != null) {
            // Fail with the reported error message.
            throw new RuntimeException("Error occurred while loading " + "resources: "
                    + resource);
        }
        // The static field is set only once, by the first report at 100; partial progress is
        // ignored.
        if (SplashScreen.sceneId == -1) {
            // The first completed resource becomes the scene ID.
            if (state == 100) {
                SplashScreen.sceneId = ID;
            }
        } else if ((loadState == -1) && (state == 100)) {
            new MusicController(ID);
        }
    }
    // </editor-fold>
}
