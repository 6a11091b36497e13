package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Sky panorama: rows of 180 ARGB colours, one per degree, row 0 at the top and the last row at
 * the horizon. The file is an RLE image with its colour table (as read by RleSprite), 180 wide.
 */
public final class SkyGradient {

    public int[] colors;
    public int rows;

    public final void load(String path) throws Exception {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new Exception("Palette not found: " + path);
        }
        RleSprite image = new RleSprite(new DataInputStream(in), true);
        in.close();
        if (image.width != 180 || image.height <= 0 || image.runLengths == null) {
            throw new Exception("Palette must be 180 wide: " + path);
        }
        int[] table = image.palette.pixels;
        int[] expanded = new int[180 * image.height];
        int n = 0;
        for (int run = 0; run < image.runLengths.length; run++) {
            int color = table[image.pixelIndices[run] & 0xFF];
            for (int length = image.runLengths[run]; length > 0 && n < expanded.length; length--) {
                expanded[n++] = color;
            }
        }
        if (n != expanded.length) {
            throw new Exception("Palette runs do not cover the image: " + path);
        }
        colors = expanded;
        rows = image.height;
    }
}
