package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Menu layout: items placed in a grid of rows and columns given in percent of the screen, with
 * a selection moved by the polled keys and FIRE reported to the listener.
 */
public final class LayoutBuilder {

    public StageItem[] items;
    public InputListener listener;
    /** Index of the selected item, -1 when no item can be selected. */
    public int selectedIndex = -1;
    public int viewX;
    public int viewY;
    public int startX;
    public int startY;
    /**
     * Keys already down: only keys not in it count as newly pressed. -1 until the screen sets
     * it, so nothing counts; GameScreen sets the held keys on each entry and after each poll.
     */
    public int lastKeys = -1;

    private int[] rowY;
    private int[] rowH;
    private int[] colX;
    private int[] colW;
    /** LEFT/RIGHT move the selection instead of UP/DOWN. */
    private boolean horizontal;
    private int count;

    private LayoutBuilder() {
    }

    /**
     * @param itemCount how many items will be added
     * @param rows row heights in percent of height; -1 entries share what is left equally
     * @param cols column widths in percent of width; -1 entries share what is left equally
     * @param unused not used
     * @param navMode 0 = UP/DOWN move the selection, 1 = LEFT/RIGHT
     */
    public static LayoutBuilder create(int itemCount, int[] rows, int[] cols, int width, int height, byte unused, byte navMode) {
        LayoutBuilder stage = new LayoutBuilder();
        stage.items = new StageItem[itemCount];
        stage.rowY = new int[rows.length];
        stage.rowH = new int[rows.length];
        bands(rows, height, stage.rowY, stage.rowH);
        stage.colX = new int[cols.length];
        stage.colW = new int[cols.length];
        bands(cols, width, stage.colX, stage.colW);
        stage.horizontal = navMode == 1;
        return stage;
    }

    private static void bands(int[] percents, int total, int[] pos, int[] size) {
        int fixed = 0;
        int shared = 0;

        for (int i = 0; i < percents.length; i++) {
            if (percents[i] < 0) shared++;
            else fixed += percents[i];
        }

        // Hundredths of a percent, so -1 bands split the rest without losing pixels.
        int share = (shared == 0 || fixed >= 100) ? 0 : (10000 - fixed * 100) / shared;
        int at = 0;

        for (int i = 0; i < percents.length; i++) {
            int next = at + (percents[i] < 0 ? share : percents[i] * 100);
            pos[i] = total * at / 10000;
            size[i] = total * next / 10000 - pos[i];
            at = next;
        }
    }

    /**
     * Offset of a box inside free space for one axis of a 3x3 code: 1 = start, 2 = centre,
     * 4 = end (called with code & 7 and code >> 3).
     */
    static int offset(int a, int free) {
        if (a == 2) return free / 2;
        if (a == 4) return free;
        return 0;
    }

    /**
     * Adds an item and returns its index.
     *
     * @param kind 4 = focusable button, 2 = display only, with 8 = scrolling text box
     * @param navTarget navigation order, -1 = cannot be selected
     * @param anchor 3x3 code placing the box in its cell
     * @param align 3x3 code placing the text or sprite in the box
     */
    public int addItem(int kind, int width, int height, int navTarget, int row, int col, int anchor, int align,
            SpriteSheet sheet, StringBuffer text, int dx, int dy) {
        if (count == items.length) {
            StageItem[] grown = new StageItem[count + 1];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }

        StageItem item = new StageItem();
        item.kind = kind;
        item.width = width;
        item.height = height;
        item.navTarget = navTarget;
        item.anchor = anchor;
        item.align = align;
        item.sheet = sheet;
        item.text = text;
        item.cellX = colX[col];
        item.cellY = rowY[row];
        item.cellW = colW[col];
        item.cellH = rowH[row];
        item.offsetX = dx;
        item.offsetY = dy;
        item.layout(0, 0, TextRenderer.getInstance());
        items[count] = item;

        // The first item that can be selected starts selected.
        if (selectedIndex < 0 && navTarget >= 0) {
            selectedIndex = count;
            item.frame = 1;
        }

        return count++;
    }

    /**
     * Adds an item the size of a sheet frame, centred in its cell.
     */
    public int addItem(int kind, int navTarget, int row, int col, SpriteSheet sheet, StringBuffer text) {
        return addItem(kind, sheet.frameWidth, sheet.frameHeight, navTarget, row, col, 18, 18, sheet, text, 0, 0);
    }

    /**
     * Adds a multi-line text box (kind 10) that scrolls by its value.
     */
    public int addTextBox(int width, int height, int navTarget, int row, int col, int anchor, int align,
            StringBuffer text, int kind) {
        return addItem(kind, width, height, navTarget, row, col, anchor, align, null, text, 0, 0);
    }

    /**
     * Lays an item out again after its text changed.
     */
    public void refreshItem(int index) {
        items[index].layout(0, 0, TextRenderer.getInstance());
        clamp(items[index]);
    }

    /**
     * Keeps the text boxes scrolled within their text.
     */
    public void update(int delta) {
        for (int i = 0; i < count; i++) {
            clamp(items[i]);
        }
    }

    private static void clamp(StageItem item) {
        if ((item.kind & 8) == 0) return;
        int last = item.max - item.height / TextRenderer.getInstance().lineHeight;
        if (item.value > last) item.value = last;
        if (item.value < 0) item.value = 0;
    }

    /**
     * Moves the selection on a newly pressed direction key and reports a newly pressed FIRE.
     *
     * @param keyStates GameCanvas key states
     */
    public void handleKeys(int keyStates) {
        int pressed = keyStates & ~lastKeys;
        lastKeys = keyStates;

        if (selectedIndex < 0) return;

        if ((pressed & (horizontal ? GameCanvas.LEFT_PRESSED : GameCanvas.UP_PRESSED)) != 0) move(-1);
        else if ((pressed & (horizontal ? GameCanvas.RIGHT_PRESSED : GameCanvas.DOWN_PRESSED)) != 0) move(1);

        if ((pressed & GameCanvas.FIRE_PRESSED) != 0 && listener != null) listener.handleAction(selectedIndex);
    }

    /**
     * Steps to the next selectable item in the given direction, wrapping around.
     */
    private void move(int step) {
        int i = selectedIndex;

        for (int n = 0; n < count; n++) {
            i = (i + step + count) % count;
            if (items[i].navTarget >= 0) break;
        }

        if (i != selectedIndex && items[i].navTarget >= 0) {
            items[selectedIndex].frame = 0;
            items[i].frame = 1;
            selectedIndex = i;
        }
    }

    /**
     * Key events only scroll the text boxes: UP or '2' one line back, DOWN or '8' one forward.
     */
    public void handleKey(int keyCode) {
        for (int i = 0; i < count; i++) {
            if ((items[i].kind & 8) == 0) continue;
            if (keyCode == -1 || keyCode == 50) items[i].value--;
            else if (keyCode == -2 || keyCode == 56) items[i].value++;
            clamp(items[i]);
        }
    }

    public void paint(Graphics g) {
        TextRenderer tr = TextRenderer.getInstance();

        for (int i = 0; i < count; i++) {
            StageItem item = items[i];
            int x = item.xOffset + viewX;
            int y = item.yOffset + viewY;
            int sx = 0;
            int sy = 0;

            if (item.sheet != null) {
                sx = x + offset(item.align & 7, item.width - item.sheet.frameWidth);
                sy = y + offset(item.align >> 3, item.height - item.sheet.frameHeight);
                item.sheet.drawFrameTransformed(g, sx, sy, item.frame, 0, Graphics.TOP | Graphics.LEFT);
            }

            if (item.text == null || item.text.length() == 0) continue;

            if ((item.kind & 8) != 0) {
                setFont(tr, tr.normalFont);
                int last = item.max - item.height / tr.lineHeight;
                int first = item.value > last ? last : item.value;
                tr.drawWrapped(g, x, y, item.width, item.height, first < 0 ? 0 : first, item.text, (item.align & 2) != 0);
            } else {
                setFont(tr, item.frame == 1 ? tr.highlightedFont : item.frame == 2 ? tr.highlightedFont2 : tr.normalFont);
                int w = tr.widthOf(item.text.length());

                if (item.sheet != null) {
                    tr.drawText(g, sx + (item.sheet.frameWidth - w) / 2, sy + (item.sheet.frameHeight - tr.lineHeight) / 2, item.text);
                } else {
                    tr.drawText(g, x + offset(item.align & 7, item.width - w), y + offset(item.align >> 3, item.height - tr.lineHeight), item.text);
                }
            }
        }

        setFont(tr, tr.normalFont);
    }

    private static void setFont(TextRenderer tr, SpriteSheet font) {
        if (font != null) tr.setFont(font);
        else if (tr.normalFont != null) tr.setFont(tr.normalFont);
    }
}
