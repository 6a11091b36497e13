/*
 * Runs a full-screen game loop on its own thread and routes it through a shared registry of
 * EngineState objects keyed by Byte id. changeState records a pending state, and the loop applies
 * it between frames. It can fade out to the old state's colour before the switch and fade in over
 * the new state after it. Each frame then reads keys, calls onTick with the measured milliseconds,
 * paints, flushes and sleeps to hold Balance.frameRate. Pausing, switching and hiding reset or
 * bypass the frame timer, and any exception ends the loop with its message left on screen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameEngine extends GameCanvas implements Runnable
{
    public static boolean missileKeyHeld = false;
    /**
     * Set by hideNotify; while true, key events are dropped and only the fire key polled in the
     * loop clears it.
     */
    public static boolean inputBlocked = false;
    private Thread thread;
    private boolean stopRequested;
    private boolean stopped;
    private boolean paused;
    /**
     * -1 tells the next loop pass to only take a timestamp, so time spent loading or paused is not
     * counted as a frame.
     */
    private long lastTime;
    private int frameDelta;
    public long elapsedTime;
    public long frameCount;
    /**
     * Static and shared by all instances; maps a Byte id to its EngineState.
     */
    public static Hashtable states;
    private EngineState currentState;
    /**
     * Set by changeState and cleared by switchTo; a non-null value makes the loop switch at the
     * start of its next pass.
     */
    private EngineState nextState;
    private Object nextStateParam;
    public Graphics graphics;
    private Thread runThread;
    // 40x40 ARGB tile used for fade effects
    private int[] fadeBuffer = null;
    /**
     * Set from outside or by the loop's exception handlers; while non-null it is drawn in red at
     * several points of each pass.
     */
    public static volatile String debugMessage;
    public static volatile String debugLine;
    public static GameEngine instance;
    
    public GameEngine() {
        super(false);
        GameEngine.instance = this;
        super.setFullScreenMode(true);
        GameEngine.states = new Hashtable();
    }
    
    public final void start() {
        // Cleared first, so a new loop thread never sees the previous stop request.
        this.stopRequested = false;
        // A thread is created only on the first start or after the old loop has finished; if a
        // stop was requested but the loop is still running, clearing the flag above lets that same
        // loop carry on.
        if (this.stopped || this.thread == null) {
            (this.thread = new Thread(this)).start();
        }
        this.paused = false;
    }
    
    /**
     * Called from any other thread this blocks, polling every 50 ms, until run sets stopped;
     * called from the loop thread it returns at once, since waiting there would never end.
     */
    public final void stop() {
        this.stopRequested = true;
        if (!Thread.currentThread().equals(this.runThread)) {
            while (!this.stopped) {
                this.sleep(50);
            }
        }
    }
    
    /**
     * Only the first state registered under an id is kept; later ones with the same id are
     * ignored.
     */
    public static void registerState(final EngineState gameState2) {
        if (!GameEngine.states.containsKey(gameState2.id)) {
            GameEngine.states.put(gameState2.id, gameState2);
        }
    }
    
    /**
     * An unknown id is redirected to state -1 with a message naming the id. Before any state is
     * current the switch happens at once; otherwise it waits for the loop, and a second request
     * made before then replaces the first.
     */
    public final void changeState(final Byte b, final Object h) {
        if (!GameEngine.states.containsKey(b)) {
            final Byte b2 = new Byte((byte)(-1));
            final StringBuffer sb = new StringBuffer();
            this.changeState(b2, sb.append("Error: There's no such\nstate as ").append(b).append(".").toString());
            return;
        }
        this.nextState = (EngineState)GameEngine.states.get(b);
        this.nextStateParam = h;
        if (this.currentState == null) {
            this.switchTo(this.nextState, h);
        }
    }
    
    public final void changeState(final Byte b) {
        this.changeState(b, null);
    }
    
    public final void run() {
        // Remaining fade-in time in milliseconds, counted down from EngineState.fadeTime; -1 means
        // no fade-in is running.
        int n = -1;
        this.runThread = Thread.currentThread();
        this.stopped = false;
        this.graphics = super.getGraphics();
        GameEngine.inputBlocked = false;
        try {
            while (!this.stopRequested) {
                if (GameEngine.debugMessage != null) {
                    this.graphics.setColor(16711680);
                    final StringBuffer sb = new StringBuffer();
                    this.graphics.drawString(sb.append("nf1: ").append(GameEngine.debugMessage).toString(), 10, 10, 0);
                }
                if (this.nextState != null) {
                    if (GameEngine.debugMessage != null) {
                        this.graphics.setColor(16711680);
                        final StringBuffer sb2 = new StringBuffer();
                        this.graphics.drawString(sb2.append("req1: ").append(GameEngine.debugMessage).toString(), 10, 10, 0);
                    }
                    // Flag bit 0x2 asks for a blocking fade-out to the leaving state's fadeColor
                    // before the switch.
                    if ((this.currentState.flags & 0x2) != 0x0) {
                        this.fade(this.currentState.fadeColor);
                    }
                    // Repeated because onLoad may itself request another state, so the chain runs
                    // until a state loads without asking to move on.
                    do {
                        this.switchTo(this.nextState, this.nextStateParam);
                    } while (this.nextState != null);
                    // Flag bit 0x1 starts a fade-in from the new state's fadeColor, drawn over the
                    // frames below until n drops below zero.
                    if ((this.currentState.flags & 0x1) != 0x0) {
                        n = EngineState.fadeTime;
                        this.fillBuffer(this.currentState.fadeColor);
                    }
                }
                if (this.paused) {
                    if (GameEngine.debugMessage != null) {
                        this.graphics.setColor(16711680);
                        final StringBuffer sb3 = new StringBuffer();
                        this.graphics.drawString(sb3.append("pasue: ").append(GameEngine.debugMessage).toString(), 10, 10, 0);
                    }
                    this.sleep(50);
                }
                else {
                    if (GameEngine.debugMessage != null) {
                        this.graphics.setColor(16711680);
                        final StringBuffer sb4 = new StringBuffer();
                        this.graphics.drawString(sb4.append("np1: ").append(GameEngine.debugMessage).toString(), 10, 10, 0);
                    }
                    final long currentTimeMillis = System.currentTimeMillis();
                    // A pass without a valid timestamp only records the time and draws nothing, so
                    // the first frame after a switch or pause gets a real delta instead of the
                    // gap.
                    if (this.lastTime == -1L) {
                        this.lastTime = currentTimeMillis;
                    }
                    else {
                        // Example: passes at 1000 and 1050 ms give a frameDelta of 50, which is
                        // also added to elapsedTime.
                        this.frameDelta = (int)(currentTimeMillis - this.lastTime);
                        this.elapsedTime += this.frameDelta;
                        this.lastTime = currentTimeMillis;
                        if (GameEngine.inputBlocked) {
                            // the fire key releases the input block set when the canvas was hidden
                            final int keyStates = this.getKeyStates();
                            // Only the fire key lifts the block, and
                            // audio is restarted only when volume is above zero.
                            if ((keyStates & FIRE_PRESSED) != 0x0) {
                                GameEngine.inputBlocked = false;
                                if (SettingsStore.musicOn > 0) {
                                    AudioManager.stopMusic();
                                    AudioManager.replay();
                                }
                            }
                        }
                        else {
                            this.currentState.readKeys();
                        }
                        this.currentState.onTick(this.frameDelta);
                        this.currentState.onPaint(this.graphics);
                        // n starts at fadeTime, so the overlay begins opaque and thins as n falls;
                        // at half of fadeTime it is about half opaque.
                        if (n >= 0 && (this.currentState.flags & 0x1) != 0x0) {
                            this.fillBufferWithAlpha(this.currentState.fadeColor, n);
                            this.drawBuffer();
                            n -= this.frameDelta;
                        }
                        ++this.frameCount;
                        if (GameEngine.debugMessage != null) {
                            this.graphics.setColor(16711680);
                            final StringBuffer sb5 = new StringBuffer();
                            this.graphics.drawString(sb5.append("np2: ").append(GameEngine.debugMessage).toString(), 10, 10, 0);
                        }
                        if (GameEngine.debugLine != null) {
                            this.graphics.setColor(16711680);
                            this.graphics.drawString(GameEngine.debugLine, 10, 30, 0);
                        }
                        super.flushGraphics();
                        // Frames are held to Balance.frameRate: play turns, banks, fades and rolls
                        // its hits once per frame, at a phone's pace, not a desktop's.
                        final long frameLeft = 1000 / Balance.frameRate - (System.currentTimeMillis() - currentTimeMillis);
                        // Example: at 20 frames a second the budget is 50 ms, so a pass that took
                        // 30 ms sleeps 20; a pass over budget does not sleep.
                        if (frameLeft > 0L) {
                            this.sleep((int) frameLeft);
                        }
                        Thread.yield();
                        continue;
                    }
                }
            }
        }
        catch (NullPointerException ex) {
            // Each handler stores its message in debugMessage; reaching any of them ends the loop.
            final StringBuffer sb6 = new StringBuffer();
            GameEngine.debugMessage = sb6.append("err: ").append(ex.toString()).toString();
            ex.printStackTrace();
        }
        catch (ArrayIndexOutOfBoundsException ex2) {
            final StringBuffer sb7 = new StringBuffer();
            GameEngine.debugMessage = sb7.append("err: ").append(ex2.toString()).toString();
            ex2.printStackTrace();
        }
        catch (Exception ex3) {
            final StringBuffer sb8 = new StringBuffer();
            GameEngine.debugMessage = sb8.append("err: ").append(ex3.toString()).toString();
            ex3.printStackTrace();
        }
        // A loop ended by an exception shows its message instead of freezing on the last frame.
        if (GameEngine.debugMessage != null) {
            this.graphics.setColor(16711680);
            this.graphics.drawString(GameEngine.debugMessage, 10, 10, 0);
            super.flushGraphics();
        }
        // Set last, so a stop call waiting on another thread returns only after the final frame
        // has been flushed.
        this.stopped = true;
    }
    
    public final void setPaused(final boolean b) {
        // Pausing sets lastTime to -1 so time spent paused is not added to elapsedTime or passed
        // to onTick on resume.
        if (this.paused = b) {
            this.lastTime = -1L;
        }
    }
    
    /**
     * Releases the old state, then clears the pending request before onLoad so that any
     * changeState made during onLoad is seen by the loop's do-while. If onLoad returns false
     * without requesting a state, the error state -1 is requested.
     */
    private void switchTo(final EngineState state, final Object param) {
        if (this.currentState != null) {
            this.currentState.collectGarbage();
        }
        this.nextState = null;
        this.nextStateParam = null;
        this.currentState = state;
        if (!this.currentState.onLoad(param) && this.nextState == null) {
            this.changeState(new Byte((byte)(-1)), "Unknown error.\nHave you forgotten\nto request error state\nafter failed initialization?");
        }
        // Reset so the new state's first frame does not count the time spent loading.
        this.lastTime = -1L;
    }
    
    /**
     * Key events are dropped while input is blocked after the canvas was hidden.
     */
    public final void keyPressed(final int n) {
        if (GameEngine.inputBlocked) {
            return;
        }
        this.currentState.onKeyPressed(n);
    }
    
    public final void keyReleased(final int n) {
        if (GameEngine.inputBlocked) {
            return;
        }
        this.currentState.keyReleased(n);
    }
    
    /**
     * Resumes the current state only when the engine itself is paused, and takes the Graphics
     * again for the loop to draw with.
     */
    public final void showNotify() {
        if (this.paused) {
            this.currentState.setPaused(false);
        }
        this.graphics = super.getGraphics();
    }
    
    /**
     * Pauses the current state, not the engine, so the loop keeps running while input stays
     * blocked until the fire key is pressed.
     */
    public final void hideNotify() {
        this.currentState.setPaused(true);
        AudioManager.stopMusic();
        GameEngine.inputBlocked = true;
    }
    
    public final Byte getCurrentStateId() {
        if (this.currentState != null) {
            return this.currentState.id;
        }
        return null;
    }
    
    /**
     * Interruptions are ignored, so a sleep can end early without notice.
     */
    private void sleep(final int n) {
        try {
            Thread.sleep(n);
        }
        catch (InterruptedException ex) {}
    }
    
    /**
     * Allocates the 1600-entry tile on first use and fills every pixel with the given value, alpha
     * bits included as passed.
     */
    private void fillBuffer(final int n) {
        if (this.fadeBuffer == null) {
            this.fadeBuffer = new int[1600];
        }
        for (int i = 0; i < this.fadeBuffer.length; ++i) {
            this.fadeBuffer[i] = n;
        }
    }
    
    private void fillBufferWithAlpha(final int n, final int n2) {
        int n3;
        // Alpha is n2 * 255 / fadeTime in fixed point, clamped to 0..255; n2 equal to fadeTime
        // gives 255, and half of fadeTime gives about 127.
        if ((n3 = (((n2 << FixedMath.fixedShift) << FixedMath.fixedShift) / (EngineState.fadeTime << FixedMath.fixedShift) * (255 << FixedMath.fixedShift) >> FixedMath.fixedShift) >> FixedMath.fixedShift) > 255) {
            n3 = 255;
        }
        else if (n3 < 0) {
            n3 = 0;
        }
        // The computed alpha goes in the top byte and the colour is ORed in below it.
        for (int i = 0; i < this.fadeBuffer.length; ++i) {
            this.fadeBuffer[i] = (n3 << 24 | n);
        }
    }
    
    private void drawBuffer() {
        // Tiles the 40x40 buffer in 7 columns by 9 rows, covering 280 by 360 pixels from the
        // top-left, with alpha blending on.
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.graphics.drawRGB(this.fadeBuffer, 0, 40, i * 40, j * 40, 40, 40, true);
            }
        }
    }
    
    /**
     * Blocks the loop thread, raising alpha from 0 by the real time each flush takes until
     * fadeTime is passed, then draws one frame at full fadeTime so the screen ends solid in colour
     * n.
     */
    private void fade(final int n) {
        int n2 = 0;
        this.fillBuffer(n);
        long currentTimeMillis;
        do {
            currentTimeMillis = System.currentTimeMillis();
            this.fillBufferWithAlpha(n, n2);
            this.drawBuffer();
            super.flushGraphics();
        } while ((n2 += (int)(System.currentTimeMillis() - currentTimeMillis)) <= EngineState.fadeTime);
        this.fillBufferWithAlpha(n, EngineState.fadeTime);
        this.drawBuffer();
        super.flushGraphics();
    }
}
