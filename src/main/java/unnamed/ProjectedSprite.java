/*
 * Places a world-positioned, animated sprite on screen through the renderer's camera. project
 * turns position into camera space, rejects the sprite outside the near and far planes or past
 * either screen edge, picks a frame by view angle and animation index, and fills one reused
 * SpriteDrawer. render projects on pass 0 and redraws that result on later passes.
 */
package unnamed;

import engine.Renderer;

public class ProjectedSprite implements Drawable
{
    public int height;
    public int heading;
    public int baseScale;

    public FixedVector2 position;

    private SpriteDrawer visibleDrawable;
    private DirectionalMap frameSet;
    public int frameIndex;
    private SpriteDrawer drawable;
    public int localX;
    public int localY;
    public int rotatedX;
    public int depthIndex;
    public int scale;
    public int angleIndex;
    public int halfWidth;
    public int screenX;
    public int screenY;
    public int clampedX;
    public byte shade;

    public ProjectedSprite()
    {
        position = new FixedVector2();
        drawable = new SpriteDrawer();
    }

    public ProjectedSprite(DirectionalMap frameSet, int baseScale)
    {
        this.frameSet = frameSet;
        this.baseScale = baseScale;
        frameIndex = 0;
        position = new FixedVector2();
        drawable = new SpriteDrawer();
    }

    /**
     * If the counter wraps past Integer.MAX_VALUE, it restarts at 0.
     */
    public final void tick()
    {
        frameIndex++;

        if (frameIndex < 0)
            frameIndex = 0;
    }

    public final boolean isAnimationDone()
    {
        if ((frameSet == null) || (frameIndex == frameSet.maxRowLength))
            return true;
        else
            return false;
    }

    public final void setFrames(DirectionalMap frameSet, int baseScale)
    {
        this.frameSet = frameSet;
        this.baseScale = baseScale;
        frameIndex = 0;
    }

    public final SpriteDrawer project(Renderer renderer)
    {
        // Without a frame set there is nothing to draw, as isAnimationDone also assumes.
        if (frameSet == null)
            return null;
        Camera camera = renderer.camera;
        // Offsets are shifted down by 11, then rotated by the camera's sin and cos, which the >>
        // 10 treats as scaled by 1024.
        localX = position.x - camera.x >> 11;
        localY = position.y - camera.y >> 11;
        rotatedX = localY * camera.cos + localX * camera.sin >> 10;
        depthIndex = -(localY * camera.sin - localX * camera.cos) >> 10;

        // depthIndex indexes harmonics, inverseHarmonics and ramp below, and only when it lies
        // strictly between nearPlane and farPlane.
        if ((depthIndex <= camera.nearPlane) || (depthIndex >= camera.farPlane))
            return null;

        scale = baseScale * camera.harmonics[depthIndex] >> 16;
        // The frame depends on the sprite's heading relative to the direction from the camera to
        // the sprite.
        angleIndex = 180 + heading - TrigTables.angleOf(localX, localY);
        RleSprite frame = frameSet.lookup(angleIndex, frameIndex);
        halfWidth = scale * frame.scale >> 16;
        screenX = (rotatedX * camera.inverseHarmonics[depthIndex] >> 8) + renderer.halfWidth;

        if ((screenX + halfWidth < 0) || (screenX - halfWidth > renderer.width))
            return null;

        // outputBuffer is read at half horizontal resolution and clamped to a column: with
        // halfWidth 120, a screenX of 250 gives 125, then 119.
        clampedX = screenX >> 1;

        if (clampedX < 0)
            clampedX = 0;

        if (clampedX >= renderer.halfWidth)
            clampedX = renderer.halfWidth - 1;

        screenY = renderer.height - (((height - camera.z) * camera.harmonics[depthIndex] >> 16) + camera.outputBuffer[clampedX]);
        shade = camera.ramp[depthIndex];
        // The same drawable is filled on each call, so a returned result stays valid only until
        // the next project.
        drawable.setup(frame, screenX, screenY, halfWidth, scale, shade, frameSet.wrapped, depthIndex, frameSet.valid);
        return drawable;
    }

    public void render(Renderer renderer, int pass) throws Exception
    {
        // Pass 0 must come first each frame; other passes redraw what it projected, or draw
        // nothing if the sprite was culled.
        if (pass == 0)
            visibleDrawable = project(renderer);

        if (visibleDrawable != null)
            visibleDrawable.draw(renderer, pass);
    }

    public final void clearFrames()
    {
        frameSet = null;
    }
}
