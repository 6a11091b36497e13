/*
 * Static helpers for MIDP pixel work. tintPixels scales the colour channels of an ARGB array in
 * place, two methods pass their arguments straight to Graphics.drawRGB and Image.getRGB, and
 * drawAligned draws a w by h window of an image at an anchor point through a clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {

    /**
     * Each channel becomes channel*factor>>8 and alpha is kept. Factor 256 leaves a channel
     * unchanged, and red 200 with factor 128 becomes 100.
     */
    public static final void tintPixels(int[] pixels, int rFactor, int gFactor, int bFactor) {
        int i = 0;
        while (i < pixels.length) {
            int red = (pixels[i] >> 16 & 255) * rFactor >> 8;
            int green = (pixels[i] >> 8 & 255) * gFactor >> 8;
            int blue = (pixels[i] & 255) * bFactor >> 8;
            pixels[i] = (pixels[i] & -16777216) | (red << 16) | (green << 8) | blue;
            i++;
        }
    }

    public static final void drawRGBRegion(Graphics graphics, int[] data, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
        graphics.drawRGB(data, offset, scanLength, x, y, width, height, processAlpha);
    }

    public static void getImageRGB(Image image, int[] data, int offset, int scanLength, int x, int y, int width, int height) throws Exception {
        image.getRGB(data, offset, scanLength, x, y, width, height);
    }

    public static void drawAligned(Graphics gfx, Image img, int x, int y, int w, int h, int left, int top, int anchor) {
        int base;
        int shift;
        // The bits follow the Graphics anchors: 2 VCENTER, 32 BOTTOM, 1 HCENTER and 8 RIGHT shift
        // the box from the anchor point. For example, HCENTER|VCENTER at (120, 160) with a 40x20
        // box gives a box at (100, 150).
        if ((anchor & 2) != 0) {
            base = top;
            shift = h >> 1;
            top = base - shift;
        } else if ((anchor & 32) != 0) {
            base = top;
            shift = h;
            top = base - shift;
        }

        if ((anchor & 1) != 0) {
            base = left;
            shift = w >> 1;
            left = base - shift;
        } else if ((anchor & 8) != 0) {
            base = left;
            shift = w;
            left = base - shift;
        }

        gfx.setClip(left, top, w, h);
        // The image is shifted by (x, y) so that its region starting at (x, y) fills the clip. The
        // clip is then reset to the full 240x320 screen.
        gfx.drawImage(img, left - x, top - y, 20);
        gfx.setClip(0, 0, 240, 320);
    }

}
