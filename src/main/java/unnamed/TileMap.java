package unnamed;

import engine.Renderer;

// Tile based map
public final class TileMap implements Drawable {

    // Map properties
    public int width, area, xMask, yMask, lastIndex;
    
    // Height at or below which ground colors get blended with the gradient
    public int threshold;

    // Height data
    public byte heights[];

    // Tile cache and texture layers
    public ByteBlock tiles[];
    private TextureSet heightLayer, colorLayer;
    private ByteBlock tilePool[] = new ByteBlock[50];
    private int poolSize = 0;

    // Color palette
    public SkyGradient palette;

    // Tile size in bytes, tile size as shift
    public int tileSize, tileShift;

    // Edge tracking
    private int minX, maxX, minY, maxY;
    private boolean fullRedraw = false;

    // Calculate tile index from real coordinates
    private static int tileIndex(int x, int y) {
        // Only the low four bits of each coordinate are used, so the cache is a 16 by 16 window.
        // Tiles 16 cells apart share a slot and replace each other.
        return (x & 15) + (y & 15) * 16;
    }
    
    public TileMap() {
        // 256 slots, one per 16 by 16 cache position.
        tiles = new ByteBlock[256];
    }

    // Set map and map properties (use power of two sizes only!)
    public final void setMap(byte heights[], int width, int height, int tilewidth, int threshold, boolean grouped, int subdivU) throws Exception {
        // Set threshold
        this.threshold = threshold;
        // Set tile size
        tileSize = tilewidth; tileShift = TrigTables.bitIndex(tilewidth);
        // Set map properties
        this.width = width; xMask = width - 1; yMask = height - 1;
        // Set area
        area = width * height;
        // Get last index
        lastIndex = area - 1;
        // Set size boundary
        if (TrigTables.bitIndex(width) < 4 || TrigTables.bitIndex(height) < 4) throw new IllegalArgumentException("Incorrect map size " + width + " " + height);
        // The sampling and tile-building math assumes tileSize equals 1 << tileShift.
        if (tileShift <= 0)                                                    throw new IllegalArgumentException("Non log. tile width" + tilewidth);
        // heights must hold width * height values indexed as x + y * width. The masks and
        // lastIndex wrap indices, so each size must be a power of two.
        this.heights = heights;
        // Tiles cached from the previous map are dropped, and the next markDirty has no old view
        // box to release.
        tiles = new ByteBlock[256];
        fullRedraw = true;
    }

    // Set texture layer
    public final void setLayers(TextureSet height, TextureSet color) throws Exception {
        // Set height layer
        heightLayer = height;
        // Special case, no color
        if (color == null) {
            // With no color layer the height layer serves both roles. A threshold of -1 limits
            // gradient blending to negative heights.
            this.colorLayer = height;
            this.threshold  = -1;
            return;
        }
        // Set color layer
        this.colorLayer = color;
    }

    // Set palette
    public final void setPalette(SkyGradient pal) {
        // Invalid palette
        if (pal == null) {
            // A null palette is ignored and the previous one stays in use.
            return;
        }
        palette = pal;
    }

    // Sample height
    public final int heightAt(int fxPX, int fxPY) {
        // Positions are 16.16 fixed point. The integer part wraps around the map, and the fraction
        // is cut to tileShift bits.
        int ix = fxPX >> 16 & xMask, ix1;
        int iy = fxPY >> 16 & yMask, iy1;
        
        int fx = (fxPX & 0xFFFF) >> 16 - tileShift;
        int fy = (fxPY & 0xFFFF) >> 16 - tileShift;
        
        // Neighbours wrap too, so the map repeats at its edges.
        ix1 = ix + 1 & xMask;
        iy1 = iy + 1 & yMask;

        int h00 = heights[ix  + iy  * width];
        int h10 = heights[ix1 + iy  * width];
        int h01 = heights[ix  + iy1 * width];
        int h11 = heights[ix1 + iy1 * width];
        
        int x0 = h00 * (tileSize - fx) + h10 * fx;
        int x1 = h01 * (tileSize - fx) + h11 * fx;

        // Bilinear blend whose weights sum to tileSize squared, hence the shift by 2 * tileShift.
        // For example, with tileSize 8, fx 4, fy 0, h00 10 and h10 20: x0 is 120, and 120 * 8 >> 6
        // gives 15.
        int h = (x0 * (tileSize - fy) + x1 * fy) >> (tileShift * 2);

        return h;
    }

    // Removes reference to a tile and moves it to the pool
    private void releaseTile(int tx, int ty) {
        int ix = tx & xMask, iy = ty & yMask;
        ByteBlock tile = tiles[tileIndex(ix, iy)];
        // The slot is cleared even when it was already empty.
        tiles[tileIndex(ix, iy)] = null;
        // Invalid tile
        if (tile == null) {
            return;
        }
        // If the pool is full, destroy tile data
        if (poolSize >= 50) {
            // The pool holds at most 50 tiles. Beyond that the tile's data is dropped instead of
            // being kept for reuse.
            tile.data = null;
            return;
        }
        // Append tile to pool
        tilePool[poolSize++] = tile;
    }

    // Build tile from height data
    private ByteBlock buildTile(int tx, int ty) {
        int ix = tx & xMask, iy = ty & yMask;
        byte texture[], h00, h10, h01, h11;
        int addX, addY, staX, staY,
            subX, subY, endX, endY,
            stepX, stepY, v, t, i, x, y, mid,
            slope, value, col,
            width = tileSize, height = tileSize, sizeShift = tileShift - 1,
            index = width * height, depth = index - 1, halfWidth = width >> 1,
            heightBase    = ix + iy * this.width,
            h00Pos        = heightBase,
            h10Pos        = (ix + 1 & xMask) + iy * this.width,
            h01Pos        = ix + (iy + 1 & yMask) * this.width,
            h11Pos        = (ix + 1 & xMask) + (iy + 1 & yMask) * this.width,
            heightShift   = 16 - tileShift - 1;
            h00 = heights[h00Pos];
            h10 = heights[h10Pos];
            h01 = heights[h01Pos];
            h11 = heights[h11Pos];
        ByteBlock tile;
        
        // Pool is empty
        if (poolSize == 0) {
            texture = new byte[index];
            tile = new ByteBlock(texture, tileShift);
        // Pick from pool
        } else {
            // Pooled buffers are reused without clearing, because the row loops below overwrite
            // every byte.
            tile = tilePool[--poolSize];
            texture = tile.data;
        }

        // Heightscales (C = Center, L = Left, R = Right, U = Up, D = Down)
        int hCU = heights[heightBase - 1 & lastIndex] - heights[h10Pos] << heightShift;
        int hCD = heights[heightBase] - heights[h10Pos + 1 & lastIndex] << heightShift;
        int hLU = heights[h01Pos - 1 & lastIndex] - heights[h11Pos] << heightShift;
        int hLD = heights[h01Pos] - heights[h11Pos + 1 & lastIndex] << heightShift;
        int hUL = heights[heightBase - this.width & lastIndex] - heights[h01Pos] << heightShift;
        int hUR = heights[h10Pos - this.width & lastIndex] - heights[h11Pos] << heightShift;
        int hDL = heights[heightBase] - heights[h01Pos + this.width & lastIndex] << heightShift;
        int hDR = heights[h10Pos] - heights[h11Pos + this.width & lastIndex] << heightShift;
        
        // Gradients
        mid  = (h10 - h11 << heightShift + 2) - (hUR + hDR >> 1);
        // The edge values advance by addX/addY over the first half of the rows and by subX/subY
        // over the second half.
        addX = (mid - hDR) >> sizeShift;
        subX = (hUR - mid) >> sizeShift;
        staX = hDR;
        endX = h11 << 16;
        mid  = (h00 - h01 << heightShift + 2) - (hUL + hDL >> 1);
        addY = (mid - hDL) >> sizeShift;
        subY = (hUL - mid) >> sizeShift;
        staY = hDL;
        endY = h01 << 16;
        stepY = hCU - hLU >> tileShift; stepX = hCD - hLD >> tileShift;

        // Row slopes at the tile edges
        x = hLD;
        // The texture is filled backwards from its last byte, one row at a time, each row in two
        // halves with separate slope increments.
        y = hLU;
        
        // Interpolate heights, first half of the rows
        for (t = height - 1; t >= halfWidth; --t) {
            // The cast below keeps the integer part of the 16.16 value, and results outside
            // -128..127 wrap in the byte.
            mid   = (endY - endX >> sizeShift) - (x + y >> 1);
            i     = mid - x >> sizeShift;
            v     = y - mid >> sizeShift;
            slope = x;
            value = endX;
            for (col = width - 1; col >= halfWidth; --col) {
                texture[depth--] = (byte)(value >> 16);
                value += slope;
                slope += i;
            }
            for (; col >= 0; --col) {
                texture[depth--] = (byte)(value >> 16);
                value += slope;
                slope += v;
            }
            y    += stepY;
            x    += stepX;
            endX += staX;
            endY += staY;
            staX += addX;
            staY += addY;
        }
        // Second half of the rows
        for (; t >= 0; --t) {
            mid   = (endY - endX >> sizeShift) - (x + y >> 1);
            i     = mid - x >> sizeShift;
            v     = y - mid >> sizeShift;
            slope = x;
            value = endX;
            for (col = width - 1; col >= halfWidth; --col) {
                texture[depth--] = (byte)(value >> 16);
                value += slope;
                slope += i;
            }
            for (; col >= 0; --col) {
                texture[depth--] = (byte)(value >> 16);
                value += slope;
                slope += v;
            }
            y    += stepY;
            x    += stepX;
            endX += staX;
            endY += staY;
            staX += subX;
            staY += subY;
        }

        // Store tile in tile cache
        tiles[tileIndex(ix, iy)] = tile;

        // Return tile
        return tile;
    }

    // Render map
    public final void render(Renderer display, int slice) throws Exception {
        // Sky gradient angle
        int curShade = 0;
        
        // Camera
        Camera camera = display.camera;

        // New frame
        if (slice == 0) {
            // Mark dirty tiles
            markDirty(camera);
        }

        // Frame buffers
        byte spans[] = display.zBuffer;
        // A frame is drawn in slices; tiles that left the view are released only when slice 0 is
        // drawn.
        int pixels[] = display.pixels;

        // Shade tables and sky gradient
        int mixTable[][] = null, shades[][] = null, gradient[] = null;
        
        // Without a palette the gradient stays null, and the sky is skipped.
        if (palette != null) gradient = palette.colors;

        // Texture maps
        byte textures[] = null, colorData[] = null, heightData[] = null;
        
        // Column range of this slice
        int start = slice * display.halfWidth / display.slices,
            end   = start + display.halfWidth / display.slices;

        // Ray direction of the first column
        int rx = camera.x1 + camera.dx * start,
            ry = camera.y1 + camera.dy * start;
        
        // Initial sampling step for the tile size
        int persStride = 1 << 5 - tileShift;
        // Each slice covers halfWidth / sliceCount columns. For example, with halfWidth 120 and
        // sliceCount 4, slice 1 draws columns 30 to 59. Each column is two pixels wide in the
        // slice buffer.
        int camHeight = camera.z;
        int shift = 16 - tileShift;

        // Distance tables
        byte stepScale[] = camera.ramp;
        int  distScale[] = camera.harmonics,
             rowOffsets[] = display.offsets,
             yOffset = display.sliceWidth;
        byte shade[] = camera.bands;

        for (int column = start; column < end; ++column) {
            // Reset ray
            int distance = camera.nearPlane;
            // The first level samples every 1 << (5 - tileShift) distance units, which is 4 for
            // tileShift 3.
            int persStep = persStride;
            int xStep    = rx * persStep;
            int yStep    = ry * persStep;

            // Lowest screen row of this column
            int columnEnd = display.spMax[column];

            // Ray start position
            int worldX = camera.x + distance * rx;
            int worldY = camera.y + distance * ry;
            // The ray position is split into a map cell and a 16.16 fraction inside that cell.
            int xPos  = worldX >> 16, yPos = worldY >> 16;
            int fracX = worldX & 0xFFFF, fracY = worldY & 0xFFFF;

            // Tile maps must be fetched for the first sample
            boolean reload = true;

            // Offset of the column in the frame buffer
            int columnOffset = column - start << 1;

            // Screen offset of this column
            int hColumn = camera.outputBuffer[column];

            // Compute sky gradient
            if (palette != null && gradient != null && 119 < columnEnd) {
                // Folds the column's angle into the range 0..179, one gradient entry per angle.
                // The single +180 only corrects values down to -180.
                if ((curShade = camera.angle + (camera.length >> 1) - column) < 0) {
                    curShade += 180;
                }

                while (curShade >= 180) {
                    curShade -= 180;
                }

                // The gradient is stored as rows of 180 entries. Rows beyond the end of the array
                // are skipped, and each entry fills two screen rows going upward from row 120.
                int skyRows   = 1 + (119 - (camera.bias + hColumn) >> 1);
                int skyIndex  = (palette.rows - skyRows - 1) * 180 + curShade;
                int skipped   = (skyIndex - gradient.length + 180) / 180;
                int baseIndex = rowOffsets[120] + columnOffset - yOffset * skipped;
                int currentHeight = skyIndex - 180 * skipped;
                int lastHeight    = currentHeight;
                int row = 119 + skipped;

                // Once the row index drops below zero, the last valid color is reused.
                while (row++ < columnEnd) {
                    int colorIndex;
                    if (currentHeight < 0) {
                        colorIndex = lastHeight;
                    } else {
                        colorIndex = currentHeight;
                        lastHeight = currentHeight;
                    }
                    pixels[baseIndex       ] = gradient[colorIndex];
                    pixels[baseIndex + 1   ] = gradient[colorIndex];
                    baseIndex -= yOffset;
                    if (row++ < columnEnd) {
                        pixels[baseIndex       ] = gradient[colorIndex];
                        pixels[baseIndex + 1   ] = gradient[colorIndex];
                        baseIndex -= yOffset;
                        currentHeight -= 180;
                        lastHeight    += 180;
                    }
                }
            }

            // Last drawn screen row
            int heightS = display.spMin[column];

            // Fog base
            int fogBase = 100 - camera.bias - hColumn;
            
            // Go through distance levels, doubling the step on each level
            for (int level = 0; level < camera.sampleCount; ++level) {
                // Each level ends at its own distance, and the step doubles after every level, so
                // samples thin out with depth.
                int depth = camera.samples[level];

                // Ray trace
                while (distance < depth) {
                    // Ray left the current tile or tile maps not fetched yet
                    if (reload || fracX > 0xFFFF || fracX < 0 || fracY < 0 || fracY > 0xFFFF) {
                        // Only one cell of carry is applied per axis, so a single step must stay
                        // below 0x10000 or samples land in the wrong tile.
                        reload = false;

                        // Negative overflow
                        if (fracX < 0) {
                            fracX &= 0xFFFF;
                            xPos--;
                        }
                        if (fracY < 0) {
                            fracY &= 0xFFFF;
                            yPos--;
                        }

                        // Positive overflow
                        if (fracX > 0xFFFF) {
                            fracX &= 0xFFFF;
                            xPos++;
                        }
                        if (fracY > 0xFFFF) {
                            fracY &= 0xFFFF;
                            yPos++;
                        }

                        // Tile pointer correction
                        xPos &= xMask;
                        // The cell index wraps so rays repeat across the map.
                        yPos &= yMask;

                        // Grab tile in use
                        ByteBlock tile = tiles[tileIndex(xPos, yPos)];

                        // Tile is not in use, build it
                        if (tile == null) {
                            // Height tiles are built on first use and cached until markDirty
                            // releases them.
                            tile = buildTile(xPos, yPos);
                        }

                        // Fetch height and color maps
                        heightData = tile.data;
                        textures   = heightLayer.getTile(xPos, yPos);
                        colorData  = colorLayer.getTile(xPos, yPos);
                        
                        // Map color shade tables
                        mixTable = heightLayer.shadeTable;
                        shades   = colorLayer.shadeTable;
                    }

                    // Compute pixel index
                    int pixel = (fracX >> shift) + (fracY >> shift << tileShift);

                    // Project sampled height onto the screen
                    byte lastShade = heightData[pixel];
                    // Projects the sampled height relative to the camera through distScale, which
                    // is 16.16. The pixel index takes the top tileShift bits of each fraction; for
                    // example, with tileShift 3, fracX 0x8000 and fracY 0x4000 give 4 + 2 * 8 =
                    // 20.
                    int screenRow = ((lastShade - camHeight) * distScale[distance] >> 16) + hColumn;

                    // Bounds checking
                    if (screenRow > columnEnd) screenRow = columnEnd;
                    // Rows at or before heightS are already covered by nearer samples, so farther
                    // terrain only draws where it rises above them.
                    int stretch;
                    if ((stretch = screenRow - heightS) > 0) {
                        heightS = screenRow;

                        // Offset in frame buffer
                        int baseIndex = rowOffsets[screenRow] + columnOffset;
                        // The depth code is stored per pixel next to the color in spans.
                        byte depthCode = stepScale[distance];
                        int color;

                        // Underwater case, blend with the gradient
                        if (lastShade <= threshold && gradient != null) {
                            // The index subtracts the low four bits of the shaded color. Math.abs
                            // keeps it non-negative.
                            int shadeI = shades[shade[distance]][colorData[pixel]];
                            int fog = gradient[Math.abs((fogBase + screenRow >> 1) * 180 + curShade - (shadeI & 0xF))];
                            // Averages the shaded ground color with the fog color.
                            color = shadeI + fog + ((shadeI ^ fog) & 0x10101) >> 1;

                        // Regular ground
                        } else {
                            color = mixTable[shade[distance]][textures[pixel]];
                        }

                        // Render until new height offset is reached
                        while (stretch-- > 0) {
                            // Each column writes two adjacent pixels, stepping one buffer row per
                            // iteration.
                            pixels[baseIndex    ] = color;
                            pixels[baseIndex + 1] = color;
                            spans[baseIndex    ] = depthCode;
                            spans[baseIndex + 1] = depthCode;
                            baseIndex += yOffset;
                        }
                    }
                    
                    // Next
                    distance += persStep;
                    fracX    += xStep;
                    fracY    += yStep;
                }
                // Doubling the step keeps the cost per level about the same as distance grows.
                xStep    <<= 1;
                yStep    <<= 1;
                persStep <<= 1;
            }
            
            // Increment vectors
            rx += camera.dx;
            ry += camera.dy;
        }
    }

    // Marks positions out of reach
    private void markDirty(Camera camera) {
        int x1, y1, x2, y2, x3, y3, minX, maxX, minY, maxY;
        
        // Camera vectors
        x1 = camera.x + camera.x1 * camera.farPlane >> 16;
        // The view triangle is the camera cell plus the far ends of the left and right rays, in
        // map cells.
        y1 = camera.y + camera.y1 * camera.farPlane >> 16;
        x2 = camera.x + camera.x2 * camera.farPlane >> 16;
        y2 = camera.y + camera.y2 * camera.farPlane >> 16;
        x3 = camera.x >> 16;
        y3 = camera.y >> 16;
        
        // X bounds
        minX = x1; maxX = x1;
        // Bounds of that triangle; only its bounding box is tracked.
        if (x2 < minX) { minX = x2; } else { maxX = x2; }
        if (x3 < minX) { minX = x3; }
        if (x3 > maxX) { maxX = x3; }
        
        // Y bounds
        minY = y1; maxY = y1;
        if (y2 < minY) { minY = y2; } else { maxY = y2; }
        if (y3 < minY) { minY = y3; }
        if (y3 > maxY) { maxY = y3; }
        
        // Release tiles that left the view
        if (!fullRedraw) {
            // Releases cells inside last frame's box but outside the new one. Cells in both boxes
            // stay cached.
            for (int x = this.minX; x <= this.maxX; ++x) {
                for (int y = this.minY; y <= this.maxY; ++y) {
                    if (x < minX || x > maxX || y < minY || y > maxY) {
                        releaseTile(x & xMask, y & yMask);
                    }
                }
            }
        }
        
        // Clear full redraw flag
        fullRedraw = false;
        
        // Store coordinates for next update
        this.minX = minX;
        // These bounds are compared against on the next frame.
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }
}
