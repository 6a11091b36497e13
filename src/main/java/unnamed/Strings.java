package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * The game's texts, and the state that lets the player choose their language on the first start.
 *
 * The texts of language slot n are in /strings&lt;n&gt;.res: the language's own name, the prompt
 * shown while it is highlighted, one line per text in the order of {@link #fileOrder}, then the
 * number of labels and one line per label. "\n" in a line is a line break and "//" starts a
 * comment. load() refills the same buffers in place, so screens that took a buffer before, and
 * the identity tests of DialogScreen, keep working after a language change.
 */
public final class Strings extends GameScreen implements InputListener {

    // Main menu
    public static StringBuffer menuTitle = new StringBuffer();
    public static StringBuffer menuTopText = new StringBuffer();
    public static StringBuffer menuBottomText = new StringBuffer();
    public static StringBuffer continueLabel = new StringBuffer();
    public static StringBuffer helpLabel = new StringBuffer();
    public static StringBuffer optionsLabel = new StringBuffer();
    public static StringBuffer scoresLabel = new StringBuffer();
    public static StringBuffer moreGamesLabel = new StringBuffer();
    public static StringBuffer newGameLabel = new StringBuffer();

    // DialogScreen: the item text chooses the action, tested by reference
    public static StringBuffer menuTopLabel = new StringBuffer();
    public static StringBuffer menuBottomLabel = new StringBuffer();
    public static StringBuffer newGameQuestion = new StringBuffer();
    public static StringBuffer nextMissionQuestion = new StringBuffer();
    public static StringBuffer firstMissionBriefing = new StringBuffer();
    public static StringBuffer quitQuestion = new StringBuffer();
    /** New game while a game is saved or running: the newGameQuestion dialog. */
    public static StringBuffer newGameWithSaveMessage = newGameQuestion;
    /** New game with nothing unlocked yet: the firstMissionBriefing dialog. */
    public static StringBuffer newGameFirstTimeMessage = firstMissionBriefing;
    /** Right soft key of the main menu: the quitQuestion dialog. */
    public static StringBuffer menuRightKeyMessage = quitQuestion;

    // Level select
    public static StringBuffer topText = new StringBuffer();
    public static StringBuffer bottomText = new StringBuffer();
    public static StringBuffer campaignLabel = new StringBuffer();
    public static StringBuffer missionLabel = new StringBuffer();
    public static StringBuffer difficultyLabel = new StringBuffer();
    public static StringBuffer easyLabel = new StringBuffer();
    public static StringBuffer normalLabel = new StringBuffer();
    public static StringBuffer hardLabel = new StringBuffer();

    // Options and help
    public static StringBuffer optionsTitle = new StringBuffer();
    public static StringBuffer optionsHint = new StringBuffer();
    public static StringBuffer optionsFooter = new StringBuffer();
    public static StringBuffer musicText = new StringBuffer();
    public static StringBuffer vibrationText = new StringBuffer();
    public static StringBuffer backText = new StringBuffer();
    public static StringBuffer offText = new StringBuffer();
    public static StringBuffer onText = new StringBuffer();
    public static StringBuffer helpText = new StringBuffer();
    public static StringBuffer backKeyText = new StringBuffer();

    // High scores
    public static StringBuffer header = new StringBuffer();
    public static StringBuffer scoresCenter = new StringBuffer();
    public static StringBuffer scoresBottom = new StringBuffer();
    public static StringBuffer anonymousName = new StringBuffer();

    // Name entry; blankName must be 3 characters (compared with the first 3 of the name)
    public static StringBuffer nameEntryTopLabel = new StringBuffer();
    public static StringBuffer nameEntryCenterLabel = new StringBuffer();
    public static StringBuffer nameEntryBottomLabel = new StringBuffer();
    public static StringBuffer blankName = new StringBuffer();

    // Play
    public static StringBuffer loadingText = new StringBuffer();
    public static StringBuffer winMessage = new StringBuffer();
    public static StringBuffer loseMessage = new StringBuffer();
    public static StringBuffer blockedMessage = new StringBuffer();
    public static StringBuffer blockedHint = new StringBuffer();
    /** The menus' input-blocked box shows the same text as the game's. */
    public static StringBuffer waitMessage = blockedMessage;
    public static StringBuffer waitHint = blockedHint;

    // Credits and more games
    public static StringBuffer creditsText = new StringBuffer();
    public static StringBuffer creditsTitle = new StringBuffer();
    public static StringBuffer moreGamesTitle = new StringBuffer();
    public static StringBuffer priceLabel = new StringBuffer();

    /** Value names of ValueSeries, by label id. */
    public static StringBuffer[] labels = new StringBuffer[0];

    /** The buffers in file order; each shared buffer is listed once. */
    private static final StringBuffer[] fileOrder = {
        menuTitle, menuTopText, menuBottomText, continueLabel, helpLabel, optionsLabel, scoresLabel,
        moreGamesLabel, newGameLabel,
        menuTopLabel, menuBottomLabel, newGameQuestion, nextMissionQuestion, firstMissionBriefing, quitQuestion,
        topText, bottomText, campaignLabel, missionLabel, difficultyLabel, easyLabel, normalLabel, hardLabel,
        optionsTitle, optionsHint, optionsFooter, musicText, vibrationText, backText, offText,
        onText, helpText, backKeyText,
        header, scoresCenter, scoresBottom, anonymousName,
        nameEntryTopLabel, nameEntryCenterLabel, nameEntryBottomLabel, blankName,
        loadingText, winMessage, loseMessage, blockedMessage, blockedHint,
        creditsText, creditsTitle, moreGamesTitle, priceLabel
    };

    /** At most this many language files are looked for. */
    private static final int MAX_LANGUAGES = 10;

    /** The left soft key; the same word in every shipped language. */
    private static final StringBuffer okText = new StringBuffer("ok");

    /** Each language's own name and prompt, by slot. */
    private StringBuffer[] names;
    private StringBuffer[] prompts;

    private static String path(int slot) {
        return new StringBuffer("/strings").append(slot).append(".res").toString();
    }

    private static void set(StringBuffer buffer, String text) {
        buffer.setLength(0);
        buffer.append(text);
    }

    /**
     * Next value of the file; a file that ends early is an error rather than a crash.
     */
    private static String next(LineReader reader) throws IOException {
        if (reader.isEnd()) {
            throw new IOException("Strings file ends too early.");
        }
        String line = LineReader.readLine(reader, true);
        return line == null ? "" : line;
    }

    /**
     * Fills every text from the file of SettingsStore.languageSlot (slot 0 while none is chosen,
     * or when the chosen file is missing).
     */
    public static void load() throws IOException {
        int slot = SettingsStore.languageSlot < 0 ? 0 : SettingsStore.languageSlot;
        LineReader reader;
        try {
            reader = new LineReader(path(slot));
        } catch (IOException e) {
            if (slot == 0) {
                throw e;
            }
            reader = new LineReader(path(0));
        }

        try {
            // The language's name and prompt are only for the language choice.
            next(reader);
            next(reader);
            for (int i = 0; i < fileOrder.length; i++) {
                set(fileOrder[i], next(reader));
            }

            int count = Integer.parseInt(next(reader));
            if (count != labels.length) {
                StringBuffer[] grown = new StringBuffer[count];
                for (int i = 0; i < count; i++) {
                    grown[i] = i < labels.length ? labels[i] : new StringBuffer();
                }
                labels = grown;
            }
            for (int i = 0; i < count; i++) {
                set(labels[i], next(reader));
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Number of language files shipped: slots 0, 1, ... up to the first missing one.
     */
    private static int countLanguages() {
        int count = 0;
        while (count < MAX_LANGUAGES) {
            InputStream in = Strings.class.getResourceAsStream(path(count));
            if (in == null) {
                break;
            }
            try {
                in.close();
            } catch (IOException e) {
            }
            count++;
        }
        return count;
    }

    /**
     * The language choice: one button per shipped language, each named in its own language.
     */
    public Strings(Byte id, GameEngine engine) {
        super(id, engine);

        int count = countLanguages();
        names = new StringBuffer[count];
        prompts = new StringBuffer[count];
        for (int i = 0; i < count; i++) {
            names[i] = new StringBuffer();
            prompts[i] = new StringBuffer();
            try {
                LineReader reader = new LineReader(path(i));
                set(names[i], next(reader));
                set(prompts[i], next(reader));
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // One 7% row per language between two shared margins.
        int[] rows = new int[count + 2];
        rows[0] = -1;
        rows[count + 1] = -1;
        for (int i = 1; i <= count; i++) {
            rows[i] = 7;
        }
        stage = LayoutBuilder.create(count, rows, new int[] {100}, 240, 320, (byte) 0, (byte) 0);
        stage.listener = this;
        // Added in slot order, so an item index is a language slot.
        for (int i = 0; i < count; i++) {
            stage.addItem(4, 130, GameScreen.lineHeight, i, i + 1, 0, 18, 18, null, names[i], 0, 0);
        }
        onUpdate();
    }

    public final boolean onLoad(Object param) {
        super.onLoad(param);
        // With a single language there is nothing to choose.
        if (names.length <= 1) {
            handleAction(0);
        }
        return true;
    }

    /**
     * Chooses the language of the given slot: reloads the texts, relabels every screen, saves
     * the choice so later starts skip this state, and opens the main menu.
     */
    public final void handleAction(int slot) {
        SettingsStore.languageSlot = slot < 0 ? 0 : slot;
        try {
            load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Enumeration states = GameEngine.states.elements();
        while (states.hasMoreElements()) {
            Object state = states.nextElement();
            if (state instanceof GameScreen) {
                ((GameScreen) state).refreshTexts();
            }
        }

        OptionsMenu.saveOptions();
        engine.changeState(Balance.mainMenuId);
    }

    public final void onKeyPressed(int keyCode) {
        // The left soft key chooses like FIRE.
        if (keyCode == -6 && stage.selectedIndex >= 0) {
            handleAction(stage.selectedIndex);
        }
        super.onKeyPressed(keyCode);
    }

    public final void onTick(int delta) {
        super.onTick(delta);
        onUpdate();
    }

    /**
     * The prompt follows the highlighted language.
     */
    public final void onUpdate() {
        topMessage = okText;
        if (stage != null && stage.selectedIndex >= 0) {
            centerMessage = prompts[stage.selectedIndex];
        }
    }
}
