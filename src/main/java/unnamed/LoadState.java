package unnamed;

/**
 * Counters shared by the loader, the play state and the menus (LoadingScreen.loadState).
 */
public final class LoadState {

    /** Set to 0 when a load is submitted. */
    public int status;
    /** Placed objects whose template is faction 1, counted while the map loads. */
    public int collected;
    public int pending;
    /** Player score; zeroed with credits and kills when the level select opens (a new game). */
    public int score;
    public int credits;
    public int kills;
    public int bonus;
    /** Saved with the options. */
    public int playTime;
    /** Saved with the options. */
    public int bestTime;
    /** First int of the "save" record. */
    public int savedScene;
    /** Zeroed by the main menu before a new game. */
    public int progress;
}
