/*
 * Holds a texture atlas cut into square tiles, its palette and a table of shaded palette variants.
 * load checks the palette size and the sprite dimensions, then decodes the run-length pixel
 * indices into one byte array per tile, reusing the existing arrays when the layout has not
 * changed. getTile wraps column and row with masks, so tile coordinates repeat across the atlas.
 * buildShades needs a prior load to set palette and colorCount, and fills 32 rows of palette
 * colours blended toward a gradient.
 */
package unnamed;

public final class TextureSet {

    public int tileSize;
    public int tileMask;
    public int tileShift;
    public int width;
    public int height;
    public int tilesPerRow;
    public int tileColMask;
    public int tileRows;
    public int tileRowMask;
    public byte[][] tiles = null;
    public int colorCount;
    public int[] palette;
    public int[][] shadeTable;

    public final void load(RleSprite sprite, int tileSize) throws Exception {
        this.tileSize = tileSize;
        tileMask = this.tileSize - 1;
        // tileIndex divides by tileSize using this shift, and pixelOffset takes the remainder with
        // tileMask; both are exact only when tileSize is a power of two.
        tileShift = TrigTables.bitIndex(this.tileSize);
        colorCount = sprite.palette.length;
        // Colour indices are stored as bytes, and a count of 128 or fewer keeps every index 0..127
        // non-negative.
        if(colorCount <= 128 && colorCount >= 1) {
            palette = sprite.palette.pixels;
            width = sprite.width;
            height = sprite.height;
            // Width and height must be whole multiples of tileSize, and the tile counts across and
            // down must not give -1 from bitIndex, so the masks in getTile wrap correctly. For
            // example, 256x128 with tile size 32 gives 8x4 tiles with masks 7 and 3.
            if(width % this.tileSize != 0 || height % this.tileSize != 0) {
                throw new Exception("Textures Set illegal size " + width + " " + height);
            } else {
                tilesPerRow = width / this.tileSize;
                tileColMask = tilesPerRow - 1;
                tileRows = height / this.tileSize;
                tileRowMask = tileRows - 1;
                if(TrigTables.bitIndex(tilesPerRow) == -1 || TrigTables.bitIndex(tileRows) == -1) {
                    throw new Exception("Textures Set illegal size " + width + " " + height);
                } else {
                    // A reload reuses the array only when the tile layout is unchanged.
                    if(tiles != null && (tiles.length != tilesPerRow * tileRows
                            || tiles[0].length != this.tileSize * this.tileSize)) {
                        tiles = null;
                    }
                    if(tiles == null) {
                        // Each tile holds tileSize*tileSize indices in row-major order.
                        tiles = new byte[tilesPerRow * tileRows][this.tileSize * this.tileSize];
                    }

                    // Unpack the run-length encoded pixels into per-tile arrays
                    byte[] indices = sprite.pixelIndices;
                    byte[] runs = sprite.runLengths;
                    int count = indices.length;
                    int y = 0;
                    int x = 0;

                    // Runs fill pixels left to right and move to the next row at width, so a run
                    // may cross rows. With tile size 32, pixel (40, 5) goes to tile 1 at offset 8
                    // + 5*32 = 168.
                    for(int run = 0; run < count; ++run) {
                        byte colorIndex = indices[run];

                        // A run length of zero or below writes no pixels.
                        int remaining = runs[run];
                        while(--remaining >= 0) {
                            tiles[tileIndex(x, y)][pixelOffset(x, y)] = colorIndex;
                            ++x;
                            if(x >= width) {
                                ++y;
                                x = 0;
                            }
                        }
                    }

                }
            }
        } else {
            throw new Exception("Number of colors must be in range <1,128>");
        }
    }

    public final byte[] getTile(int col, int row) {
        // The masks make coordinates wrap: with 8 tiles per row, col 9 maps to 1 and col -1 maps
        // to 7.
        return getTileData((col & tileColMask) + (row & tileRowMask) * tilesPerRow);
    }

    private byte[] getTileData(int index) {
        return tiles[index];
    }

    // Builds 32 palette variants, blending each palette colour toward a gradient
    // colour whose alpha channel gives the blend weight
    public final void buildShades(int[] gradient) {
        // The table is reallocated only when colorCount has changed since the last build.
        if(shadeTable != null && shadeTable[0].length != colorCount) {
            shadeTable = null;
        }
        if(shadeTable == null) {
            shadeTable = new int[32][colorCount];
        }

        int row = 0;

        // gradient needs at least five entries: 4 segments of 8 steps each make 32 rows. step
        // never reaches 8, so each row stops short of the next stop colour.
        for(int stop = 0; stop < 4; ++stop) {
            int startAlpha = (gradient[stop] & -16777216) >>> 24;
            int startRed = (gradient[stop] & 16711680) >> 16;
            int startGreen = (gradient[stop] & '\uff00') >> 8;
            int startBlue = gradient[stop] & 255;
            int deltaAlpha = ((gradient[stop + 1] & -16777216) >>> 24)
                - ((gradient[stop] & -16777216) >>> 24);
            int deltaRed = ((gradient[stop + 1] & 16711680) >> 16)
                - ((gradient[stop] & 16711680) >> 16);
            int deltaGreen = ((gradient[stop + 1] & '\uff00') >> 8)
                - ((gradient[stop] & '\uff00') >> 8);
            int deltaBlue = (gradient[stop + 1] & 255) - (gradient[stop] & 255);

            for(int step = 0; step < 8; ++step) {
                // Interpolation uses step/8 with truncating integer division; alpha going from 0
                // to 255 gives 127 at step 4.
                int alpha = startAlpha + deltaAlpha * step / 8;
                int red = startRed + deltaRed * step / 8;
                int green = startGreen + deltaGreen * step / 8;
                int blue = startBlue + deltaBlue * step / 8;

                for(int color = 0; color < colorCount; ++color) {
                    int paletteRed = (palette[color] & 16711680) >> 16;
                    int paletteGreen = (palette[color] & '\uff00') >> 8;
                    int paletteBlue = palette[color] & 255;
                    // Each channel is (gradient*alpha + palette*(255-alpha))>>8, with alpha forced
                    // to opaque. With alpha 128, gradient red 200 and palette red 100 this gives
                    // (25600 + 12700)>>8 = 149.
                    shadeTable[row][color] = -16777216 | (red * alpha
                        + paletteRed * (255 - alpha) >> 8 << 16)
                        + (green * alpha + paletteGreen * (255 - alpha) >> 8 << 8)
                        + (blue * alpha + paletteBlue * (255 - alpha) >> 8);
                }

                ++row;
            }
        }

    }

    private final int tileIndex(int x, int y) {
        return (x >> tileShift) + (y >> tileShift) * tilesPerRow;
    }

    private final int pixelOffset(int x, int y) {
        return (x & tileMask) + (y & tileMask) * tileSize;
    }

}
