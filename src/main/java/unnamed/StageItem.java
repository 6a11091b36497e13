package unnamed;

/**
 * One item of a {@link LayoutBuilder}: a text, a sprite frame or both, placed in a grid cell.
 */
public final class StageItem {

    /** 4 = focusable button, 2 = display only, with 8 set = scrolling multi-line text box. */
    public int kind;
    public int width;
    public int height;
    /** Navigation order; -1 means the item cannot be selected. */
    public int navTarget;
    /** 3x3 code placing the box in its cell: 1/2/4 = left/centre/right, 8/16/32 = top/middle/bottom. */
    public int anchor;
    /** 3x3 code placing the text or sprite inside the box. */
    public int align;
    public SpriteSheet sheet;
    public StringBuffer text;
    /** 0 = normal, 1 = selected, 2 = selected and polled; for sprites also the frame shown. */
    public int frame;
    /** First line shown of a text box. */
    public int value;
    /** Line count of a text box's text. */
    public int max;
    /** Top-left corner after the last layout. */
    public int xOffset;
    public int yOffset;

    int cellX;
    int cellY;
    int cellW;
    int cellH;
    int offsetX;
    int offsetY;

    /**
     * Places the item in its cell, moved by dx, dy, and measures a text box's lines.
     */
    public void layout(int dx, int dy, TextRenderer tr) {
        xOffset = cellX + LayoutBuilder.offset(anchor & 7, cellW - width) + offsetX + dx;
        yOffset = cellY + LayoutBuilder.offset((anchor >> 3) & 7, cellH - height) + offsetY + dy;

        if ((kind & 8) != 0) {
            max = (text == null || text.length() == 0) ? 0 : tr.wrappedLines(width, height, text, (align & 2) != 0);
        }
    }
}
