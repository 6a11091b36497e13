package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A state of the {@link GameEngine}. The engine calls onLoad when the state becomes current,
 * readKeys, onTick and onPaint once per frame, and collectGarbage when it is left.
 */
public abstract class EngineState {

    /**
     * Length of a fade in or out, in ms. The engine divides by it, so it must stay above 0.
     */
    public static int fadeTime = 500;

    public Byte id;
    /**
     * 1 = fade in when entered, 2 = fade out when left.
     */
    public byte flags;
    public int fadeColor;

    /**
     * Returns false when the state cannot be shown; the engine then shows the error state.
     */
    public boolean onLoad(Object param) {
        return true;
    }

    public void collectGarbage() {
    }

    public void readKeys() {
    }

    public void onTick(int delta) {
    }

    public void onPaint(Graphics g) {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void setPaused(boolean paused) {
    }
}
