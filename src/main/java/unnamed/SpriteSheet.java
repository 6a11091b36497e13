/*
 * The public constructor slices an image strip into equal-width frames one image high, and
 * drawFrame or drawFrameTransformed copies one cell using its stored offset. Only the transformed
 * form falls back to frame 0 when the index is too large.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A grid-sliced sprite sheet. Precomputes each frame's source offset once
// so a cell can be drawn with drawRegion.
public final class SpriteSheet
{
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    private int[][] frameOffsets;

    private SpriteSheet(Image image, int frameWidth, int frameHeight)
    {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Partial cells are dropped: a 100-pixel-wide image with 3 columns gives 33-pixel frames
        // and 3 frames, leaving 1 pixel unused.
        frameCount = image.getWidth() / frameWidth * (image.getHeight() / frameHeight);
        frameOffsets = new int[frameCount][2];
        int x = 0;
        int y = 0;

        for (int index = 0; index < frameCount; index++)
        {
            frameOffsets[index][0] = x;
            frameOffsets[index][1] = y;

            // Row-major walk that wraps to the next row once no whole cell is left in this one.
            if ((x += frameWidth) > image.getWidth() - frameWidth)
            {
                x = 0;
                y += frameHeight;
            }
        }
    }

    public SpriteSheet(Image image, int columns)
    {
        this(image, image.getWidth() / columns, image.getHeight());
    }

    /**
     * frame must be 0 to frameCount-1; no check is made here.
     */
    public final void drawFrame(Graphics graphics, int x, int y, int frame)
    {
        graphics.drawRegion(
            image,
            frameOffsets[frame][0], frameOffsets[frame][1],
            frameWidth, frameHeight,
            0,
            x, y,
            0
        );
    }

    public final void drawFrameTransformed(Graphics graphics, int x, int y,
        int frame, int transform, int anchor)
    {
        if (frameCount <= frame)
            frame = 0;

        graphics.drawRegion(
            image,
            frameOffsets[frame][0], frameOffsets[frame][1],
            frameWidth, frameHeight,
            transform,
            x, y,
            anchor
        );
    }
}
