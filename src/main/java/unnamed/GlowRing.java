/*
 * Projects a world position through the camera to a screen column and row, then draws a flat ring
 * around that point into the renderer's pixel buffer. drawEllipse walks one octant with a midpoint
 * algorithm and is called twice, once with the axes swapped, so the two calls cover the whole
 * curve. drawShadowRows mirrors each walked point into four quadrants and writes the strips there.
 * The horizontal radius is size and the vertical radius is size/3.
 */
package unnamed;

import engine.Renderer;

/**
 * A glowing ring drawn as an ellipse of short vertical strips, each pixel copied from sliceWidth>>3
 * entries earlier and ORed with color.
 */
public final class GlowRing implements Drawable {

    public Vec3 position;
    public int size;
    public int color;
    public int thickness;
    /**
     * Holds the row last drawn by the swapped pass; render resets it to -1 before each ring.
     */
    private int lastRow;

    public GlowRing() {
        position = new Vec3();
        size = 1;
        color = 0;
    }

    public final void setPosition(int x, int y, int z, int size) {
        position.valueX = x;
        position.valueY = y;
        position.valueZ = z;
        this.size = size;
    }

    /**
     * Writes strips at the four mirrored points (col±a, row±b). A point is skipped when its column
     * is outside 0..sliceWidth-1 or its row is outside 1..height-1. Each strip goes upward one row
     * per step and ends after thickness pixels, or sooner once the source index falls to 0 or
     * below, so strips near the top of the buffer are shorter.
     */
    private void drawShadowRows(Renderer renderer, int col, int row, int a, int b) {
        int index;
        if(col + a >= 0 && col + a < renderer.sliceWidth) {
            if(row + b > 0 && row + b < renderer.height) {
                index = col + a + (row + b) * renderer.sliceWidth;
                // The source lies sliceWidth>>3 entries before the target. With sliceWidth 240
                // that is 30 pixels to the left, or the end of the row above when the target
                // column is below 30.
                int source = index - (renderer.sliceWidth >> 3);

                for(int step = 0; step < thickness && source > 0; ++step) {
                    renderer.pixels[index] = renderer.pixels[source] | color;
                    index -= renderer.sliceWidth;
                    source -= renderer.sliceWidth;
                }
            }

            if(row - b > 0 && row - b < renderer.height) {
                index = col + a + (row - b) * renderer.sliceWidth;
                int source = index - (renderer.sliceWidth >> 3);

                for(int step = 0; step < thickness && source > 0; ++step) {
                    renderer.pixels[index] = renderer.pixels[source] | color;
                    index -= renderer.sliceWidth;
                    source -= renderer.sliceWidth;
                }
            }
        }

        if(col - a >= 0 && col - a < renderer.sliceWidth) {
            if(row + b > 0 && row + b < renderer.height) {
                index = col - a + (row + b) * renderer.sliceWidth;
                int source = index - (renderer.sliceWidth >> 3);

                for(int step = 0; step < thickness && source > 0; ++step) {
                    renderer.pixels[index] = renderer.pixels[source] | color;
                    index -= renderer.sliceWidth;
                    source -= renderer.sliceWidth;
                }
            }

            if(row - b > 0 && row - b < renderer.height) {
                index = col - a + (row - b) * renderer.sliceWidth;
                int source = index - (renderer.sliceWidth >> 3);

                for(int step = 0; step < thickness && source > 0; ++step) {
                    renderer.pixels[index] = renderer.pixels[source] | color;
                    index -= renderer.sliceWidth;
                    source -= renderer.sliceWidth;
                }
            }

        }
    }

    // Midpoint ellipse walk over one octant; swapped draws the other octant
    private void drawEllipse(Renderer renderer, int rows, int col, int row, int width, int height, boolean swapped) {
        int x = 0;
        int y = height;
        int widthSq = width * width;
        int heightSq = height * height;
        // The decision value and its increments are kept at four times scale so they stay
        // integers. With width 9 and height 3, error starts at 4*9 - 4*3*81 + 81 = -855.
        int error = 4 * heightSq - 4 * height * widthSq + widthSq;
        int stepX = 12 * heightSq;
        int stepXY = 4 * (3 * heightSq - 2 * height * widthSq + 2 * widthSq);
        // A zero-size ellipse returns here, which also keeps the division in limit from dividing
        // by zero.
        if(widthSq + heightSq == 0) {
            return;
        }

        // The octant ends where the slope reaches -1, which is where x*x reaches
        // width^4/(width^2+height^2). With width 9 and height 3 the limit is 6561/90 = 72, so x
        // runs from 0 to 8.
        int limit = widthSq * widthSq / (widthSq + heightSq);
        int nextX;
        int nextY;
        // The unswapped pass treats x as the horizontal offset. The swapped pass passes (y, x),
        // which places the same walk transposed.
        if(!swapped) {
            while(x * x < limit) {
                drawShadowRows(renderer, col, row, x, y);
                // A positive error takes a diagonal step that lowers y; otherwise only x advances.
                // Both branches update stepX and stepXY for the next iteration.
                if(error > 0) {
                    error += stepXY;
                    stepX += 8 * heightSq;
                    stepXY += 8 * (heightSq + widthSq);
                    nextX = x + 1;
                    nextY = y - 1;
                } else {
                    error += stepX;
                    stepX += 8 * heightSq;
                    stepXY += 8 * heightSq;
                    nextX = x + 1;
                    nextY = y;
                }

                x = nextX;
                y = nextY;
            }
        } else {
            while(x * x < limit) {
                if(lastRow != row + x) {
                    drawShadowRows(renderer, col, row, y, x);
                    lastRow = row + x;
                }

                if(error > 0) {
                    error += stepXY;
                    stepX += 8 * heightSq;
                    stepXY += 8 * (heightSq + widthSq);
                    nextX = x + 1;
                    nextY = y - 1;
                } else {
                    error += stepX;
                    stepX += 8 * heightSq;
                    stepXY += 8 * heightSq;
                    nextX = x + 1;
                    nextY = y;
                }

                x = nextX;
                y = nextY;
            }
        }

    }

    public final void render(Renderer renderer, int rows) throws Exception {
        Camera camera = renderer.camera;
        // World offsets are reduced by 11 bits, then rotated by the camera's cos and sin and
        // reduced by another 10 bits. This gives viewX across the view and depth along it.
        int dx = position.valueX - camera.x >> 11;
        int dy = position.valueY - camera.y >> 11;
        int viewX = dy * camera.cos
            + dx * camera.sin >> 10;
        int depth = -(dy * camera.sin
            - dx * camera.cos) >> 10;
        // Points at or in front of nearPlane, or past the end of the projection tables, are not
        // drawn, because depth indexes inverseHarmonics and harmonics.
        if(depth >= camera.inverseHarmonics.length || depth <= camera.nearPlane) {
            return;
        }

        int screenX = viewX * camera.inverseHarmonics[depth] >> 8;
        // screenX is halved and clamped to 0..halfWidth-1 to index outputBuffer. With halfWidth
        // 120, a screenX of 130 gives 65, and 250 gives 125, which is clamped to 119.
        int horizonIndex = (screenX += renderer.halfWidth) >> 1;
        if(horizonIndex < 0) {
            horizonIndex = 0;
        } else if(horizonIndex >= renderer.halfWidth) {
            horizonIndex = renderer.halfWidth - 1;
        }

        // The row is height minus the scaled height difference and minus the outputBuffer value
        // for that column.
        int screenY = renderer.height
            - (((position.valueZ - camera.z)
            * camera.harmonics[depth] >> 16)
            + camera.outputBuffer[horizonIndex]);
        // The column is made relative to the slice that rows selects by subtracting
        // rows*sliceWidth.
        int col = screenX - rows * renderer.sliceWidth;
        int row = screenY;
        // Integer division makes the vertical radius 0 for any size below 3; size 9 gives a 9 by 3
        // ring.
        int minor = size / 3;
        int major = size;

        lastRow = -1;
        // The swapped call gets (minor, major) so that, once transposed, it too has the major
        // radius horizontal.
        drawEllipse(renderer, rows, col, row, minor, major, true);
        drawEllipse(renderer, rows, col, row, major, minor, false);
    }

}
