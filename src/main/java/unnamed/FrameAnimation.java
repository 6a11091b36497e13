/*
 * Plays a timed sequence of full-screen images, then switches the engine to the target state.
 * onTick adds the elapsed time and moves to the next frame once the current frame's duration is
 * reached; once the index passes the last frame, onFinished changes state. onKeyPressed, when the
 * animation is skippable, pushes frameTime to the end of the current frame. Both methods hold the
 * same lock while they change frameIndex and frameTime. onPaint fills the 240x320 screen with a
 * background colour and centres the current image on it.
 */
package unnamed;

import MenuState.AirCombat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameAnimation extends BaseScreen {

    private Image[] frames;
    private int[] backColors;
    private int[] durations;
    public Byte target;
    private int frameIndex;
    private int frameTime;
    private boolean skippable;

    private Object lock = new Object();

    public FrameAnimation(Byte id, GameEngine owner, Image[] image, int[] backColors, int[] duration, Byte destination, boolean skippable, byte flags, int fadeColor) {
        super(id, owner, flags, fadeColor);
        frames = image;
        this.backColors = backColors;
        durations = duration;
        target = destination;
        this.skippable = skippable;
        // Construction fails on null image or colour arrays or an empty image array. durations
        // must have an entry for each frame, because onTick and onKeyPressed index it by
        // frameIndex.
        if(image == null || backColors == null || image.length == 0) {
            throw new RuntimeException("Neither images nor backColors can be null!");
        }
    }

    /**
     * Same as the full constructor, with flags 0 and fade colour 0.
     */
    public FrameAnimation(Byte id, GameEngine owner, Image[] image, int[] backColors, int[] duration, Byte destination, boolean skippable) {
        this(id, owner, image, backColors, duration, destination, skippable, (byte)0, 0);
    }

    /**
     * Drops the frame references so their memory can be reclaimed. onPaint and onKeyPressed read
     * frames, so call this only when the animation is no longer shown.
     */
    public final void collectGarbage() {
        frames = null;
        System.gc();
    }

    public final void onKeyPressed(int keyCode) {
        // Animations that are not skippable ignore keys. Otherwise frameTime becomes the current frame's
        // full duration, so the next advance moves on.
        if(!skippable) {
            return;
        }

        synchronized(lock) {
            if (frameIndex < frames.length) {
                frameTime = durations[frameIndex];
            }
        }
    }

    public final void onTick(int elapsed) {
        synchronized (lock) {
            frameTime += elapsed;
            // At most one frame advances per tick, and leftover time is dropped when frameTime is
            // reset. For example, with durations {100, 200}, frameTime 90 and elapsed 30, the
            // total of 120 reaches 100, so frame 1 starts at 0.
            if (frameTime >= durations[frameIndex]) {
                frameIndex++;
                frameTime = 0;
            }

            if (frameIndex >= frames.length) {
                onFinished();
            }
        }
    }

    public final void onPaint(Graphics gfx) {
        if(frameIndex < frames.length) {
            if(frames[frameIndex] == null) {
                throw new RuntimeException("There's no image at index " + frameIndex + ".");
            }

            Graphics gfx1;
            int[] posX;
            int posY;
            // With the operator logo flag, each frame has its own background,
            // backColors[frameIndex]; otherwise every frame uses backColors[0].
            if(AirCombat.isOperatorLogo) {
                gfx1 = gfx;
                posX = backColors;
                posY = frameIndex;
            } else {
                gfx1 = gfx;
                posX = backColors;
                posY = 0;
            }

            gfx1.setColor(posX[posY]);
            gfx.fillRect(0, 0, 240, 320);
            Image image = frames[frameIndex];
            // Anchor 20 is TOP|LEFT, so this offset centres the image: a 200x100 image is drawn at
            // (20, 110).
            gfx.drawImage(image, (240 - image.getWidth()) / 2,
                (320 - image.getHeight()) / 2, 20);
        } else {
            // After the last frame the screen stays filled with the last frame's colour, taken as
            // above: one colour per frame with the operator logo, otherwise backColors[0].
            gfx.setColor(backColors[AirCombat.isOperatorLogo ? frames.length - 1 : 0]);
            gfx.fillRect(0, 0, 240, 320);
        }
    }

    public void onFinished() {
        engine.changeState(target);
    }
}
