package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The panel of a bonus (demo) level: when the level is lost it pauses play and shows the loss with
 * a blinking "press fire" line until a key dismisses it; play then goes on to the level's end.
 */
public final class Overlay {

    /** Time in ms, counted from the demo's start and again from each show; makes the hint blink. */
    public int offset;
    public boolean visible;
    /** The panel's main line; Strings.loseMessage unless show was given a text. */
    public StringBuffer text;

    private InputListener owner;

    /**
     * @param owner told through handleAction when the panel is dismissed by a key
     * @param config not used
     * @param engine not used
     */
    public Overlay(InputListener owner, Object config, GameEngine engine) {
        this.owner = owner;
        this.text = Strings.loseMessage;
    }

    /**
     * Called every frame of a demo level, paused or not.
     */
    public final void update(int delta, Character hero) {
        offset += delta;
    }

    /**
     * Pauses play and brings up the panel (a lost demo level).
     */
    public final void activate() {
        GameState.showPause();
    }

    /**
     * Shows the panel with the given StringBuffer, or with the loss message for anything else.
     */
    public final void show(Object message) {
        text = (message instanceof StringBuffer) ? (StringBuffer) message : Strings.loseMessage;
        offset = 0;
        visible = true;
    }

    /**
     * Hides the panel and lets play go on.
     */
    public final void dismiss() {
        visible = false;
        GameState.hidePause();
    }

    /**
     * Fire or either soft key dismisses the panel.
     */
    public final void keyPressed(int keyCode) {
        if (!visible) {
            return;
        }
        if (keyCode == -5 || keyCode == 53 || keyCode == -6 || keyCode == -7) {
            dismiss();
            owner.handleAction(0);
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        TextRenderer tr = TextRenderer.getInstance();
        int line = tr.heightOf(1);
        // The main line sits where GameState writes the end message (y 160), the hint two lines
        // below, inside a translucent box of GameScreen's 210-pixel rows.
        int top = 160 - line;
        int bottom = 160 + 4 * line;
        for (int y = top; y < bottom; y++) {
            g.drawRGB(GameScreen.overlayPixels, 0, GameScreen.overlayPixels.length, 15, y,
                    GameScreen.overlayPixels.length, 1, true);
        }
        g.setColor(0);
        g.drawRect(15, top, 210, bottom - top);
        tr.drawText(g, (240 - tr.widthOf(text.length())) / 2, 160, text);
        if ((offset / 500) % 2 == 0) {
            tr.drawText(g, (240 - tr.widthOf(Strings.blockedHint.length())) / 2, 160 + 2 * line,
                    Strings.blockedHint);
        }
    }
}
