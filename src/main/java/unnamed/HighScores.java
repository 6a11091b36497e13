package unnamed;

import MenuState.ScoreContainer;

import java.util.Vector;

// Displays best scores
public final class HighScores extends GameScreen implements InputListener {

    // Current instance
    public static HighScores instance;
    // Record height
    private static final int rowHeight = 100 * (12 * lineHeight) / 320;
    // Loaded score table
    public Vector scores = new Vector();
    // Text text box index
    private int textIndex;

    public HighScores(Byte id, GameEngine eng) {
        super(id, eng);
        // Set instance
        instance = this;
        
        // Create score record store
        RecordStoreUtil.createStore("score");

        // Load score records
        try {
            // If loading throws, scores stays the empty table the calls below can use.
            scores = RecordStoreUtil.loadRecords("score", Class.forName("MenuState.ScoreContainer"));
        // Problems loading scores :C
        } catch (ClassNotFoundException e) { e.printStackTrace(); }
          catch (NullPointerException e) {    e.printStackTrace(); }

        // Create menu
        createMenu();
    }

    // Load screen
    public final boolean onLoad(Object arg) {
        super.onLoad(arg);
        return true;
    }

    // Key pressed
    public final void onKeyPressed(int keyCode) {
        // Menu leave key
        if (keyCode == -7) {
            // Key code -7 returns to the menu, and every other key goes to the layout.
            engine.changeState(Balance.mainMenuId);
        } else {
            stage.handleKey(keyCode);
        }
        // Propagate call
        super.onKeyPressed(keyCode);
    }

    // Refresh score text and messages
    public final void onUpdate() {
        rebuildText(); 
        centerMessage = Strings.scoresCenter;
        bottomMessage = Strings.scoresBottom;
    }

    // Not used
    public final void handleAction(int itemIndex) { }

    // Create menu items
    private void createMenu() {
        // New layout
        stage = LayoutBuilder.create(1, new int[] {-1, rowHeight, -1}, new int[] {-1}, 240, 320, (byte)0, (byte)0);
        stage.listener = this;

        // Create list view box
        textIndex = stage.addTextBox(lineSpacing * 17, lineHeight * 11, -1, 1, 0, 10, 9, new StringBuffer(), 10);

        // Sort records
        sortAndTrim(scores);

        // Update highscore display
        onUpdate();
    }

    // Sorts and trims scores in vector
    private static void sortAndTrim(Vector vector) {
        // Sort array of scores
        for (int i = 1; i < vector.size(); ++i) {
            // Insertion sort into descending score order. Among equal scores the newer record (the
            // higher record id) ranks first, however often the table is sorted again.
            ScoreContainer value = (ScoreContainer)vector.elementAt(i); int j = i;
            for (; j > 0 && ranksBelow((ScoreContainer)vector.elementAt(j - 1), value); --j) vector.setElementAt(vector.elementAt(j - 1), j);
            vector.setElementAt(value, j);
        }

        // Remove weak scores!
        try {
            ScoreContainer score;
            // Everything past the tenth entry is deleted from both the record store and the
            // vector, which keeps the store in step with the shown table.
            while (vector.size() > 10) {
                if ((score = (ScoreContainer)vector.elementAt(10)) != null) {
                    RecordStoreUtil.deleteRecord("score", (ScoreContainer)vector.elementAt(10));
                    vector.removeElementAt(10);
                }
            }
        } catch (RuntimeException e) { e.printStackTrace(); }
    }

    // True when a comes after b in the table: a lower score, or the same score stored earlier
    private static boolean ranksBelow(ScoreContainer a, ScoreContainer b) {
        return a.score < b.score || a.score == b.score && a.getId() < b.getId();
    }

    // Add highscore entry
    public final void addScore(StringBuffer name, int score) {
        // No score?
        if (score == 0) {
            // A zero score is never stored.
            return;
        }

        // Create score container
        ScoreContainer sc = new ScoreContainer();
        // Copies only as many chars as sc.name already holds. name must be at least that long or
        // charAt throws.
        for (int i = 0; i < sc.playerName.length(); ++i) {
            sc.playerName.setCharAt(i, name.charAt(i));
        }
        sc.score = score;

        // Store score
        scores.addElement(sc);
        // The entry is appended to the store before trimming, and the trim deletes it again if it
        // falls outside the top ten.
        RecordStoreUtil.appendRecord("score", sc);

        // Sort and trim
        sortAndTrim(scores);

        // Feed text box
        rebuildText();
    }

    // Append everything from source buffer to destination buffer
    private static void appendAll(StringBuffer destination, StringBuffer source) {
        for (int i = 0; i < source.length(); ++i) {
            destination.append(source.charAt(i));
        }
    }

    // Append space to string buffer
    private static void appendSpace(StringBuffer buf) {
        buf.append(' ');
    }

    // Rebuilds text representation of scores
    private void rebuildText() {
        StringBuffer cb = new StringBuffer(), buf = new StringBuffer();
        StringBuffer text = stage.items[textIndex].text;
        
        // Delete contents
        text.delete(0, text.length());

        // Add header line
        appendAll(text, Strings.header);
        text.append("\n");

        // Append contents to buffer
        int length;
        for (int i = 0; i < scores.size(); ++i) {
            ScoreContainer record = (ScoreContainer)scores.elementAt(i);
            cb .delete(0, cb .length());
            // cb holds the score's digits only so their count can be measured for padding.
            cb .insert(0, record.score);
            buf.delete(0, buf.length());
            // Ranks 1 to 9 get a leading zero, so the rank column is always two characters wide.
            if (i + 1 < 10) {
                buf.append(0);
            }
            buf.append(i + 1);
            appendSpace(buf);
            
            if (record.playerName.toString().compareTo(Strings.anonymousName.toString()) != 0) {
                appendAll(buf, record.playerName);
                length = buf.length();
            } else {
                buf.append(Strings.anonymousName);
                length = buf.length();
            }

            // Pads each line so that rank, name, spaces and score fill 17 characters. For example,
            // "01 BOB" (6) with score 1500 (4 digits) gets 7 spaces.
            for (int j = 0; j < 17 - length - cb.length(); ++j) {
                buf.append(' ');
            }

            buf.append(record.score);
            buf.append("\n");

            for (int j = 0; j < buf.length(); ++j) {
                text.append(buf.charAt(j));
            }
        }

        // Mark text box for update
        stage.refreshItem(textIndex);
    }

    // Tests is score qualifies for a highscore
    public final boolean qualifies(int score) {
        // Non-positive scores never qualify. With fewer than ten entries any positive score does.
        if (score <= 0) {
            return false;
        }
        
        if (scores.size() < 10) {
            return true;
        }
        
        // The score must strictly beat some stored score, so a tie with the tenth entry does not
        // qualify.
        for (int i = 0; i < scores.size(); ++i) {
            if (score > ((ScoreContainer)scores.elementAt(i)).score) {
                return true;
            }
        }
        return false;
    }

}
