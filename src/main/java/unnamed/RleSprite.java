/*
 * Decodes a run-length encoded, palette-indexed image from a data stream and draws it, either into
 * a renderer's pixel and depth arrays (scaled or at natural size, optionally mirrored) or through
 * a Graphics object after expanding it to ARGB. Decoding leaves two parallel arrays, one color
 * index and one length per run, covering the image row by row. Every draw walks these runs forward
 * while it walks rows top to bottom, and treats index 0 as transparent. The stream constructor or
 * read must run first, since it allocates the row map the scaled draws fill, and the color table
 * is only read when withTable is true.
 */
package unnamed;

import engine.Renderer;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// RLE-compressed indexed sprite with an optional color table
public class RleSprite {
	public int      width, height;
	/**
	 * Width over height in 16.16 fixed point; e.g. 32 by 16 gives 131072.
	 */
	public int      scale;
	public short    originX;
	public short     originY;
	/**
	 * One color index per run after decoding; 0 marks a transparent run and negative bytes stand
	 * for indices 128 to 255.
	 */
	public byte[]    pixelIndices;
	/**
	 * Length in source pixels of the run at the same position in pixelIndices; consecutive runs
	 * continue across row ends in row-major order.
	 */
	public byte[]    runLengths;
	public ColorRamp palette;
	/**
	 * Maps each screen row of a scaled draw to its source row; its 640 entries bound the
	 * targetHeight the scaled draws accept.
	 */
	private int[]          rowMap;
	/**
	 * Expanded pixels, width times height, shared by paintRgb and paintRgbFlipped, so paintRgb
	 * with clean false shows whatever the last fill by either left.
	 */
	public int[]        argbCache           = null;
	
	/**
	 * Leaves every array null; read must be called before any draw.
	 */
	public RleSprite() {}
	public RleSprite( DataInputStream dataStream, boolean withTable ) throws Exception {
		rowMap = new int[ 640 ];
		readRuns( dataStream );
		if ( withTable )
			palette = new ColorRamp( dataStream );  // ARGB from indexed
	}
	/**
	 * Same steps as the stream constructor, for refilling an existing instance.
	 */
	public final void read( DataInputStream dataStream, boolean withTable ) throws Exception {
		rowMap = new int[ 640 ];
		readRuns( dataStream );
		if ( withTable )
			palette = new ColorRamp( dataStream );
	}
	/**
	 * Reads origin, size, the packed run bytes and the overflow lengths, then splits each packed
	 * byte into index and length in place. Any exception is caught here, so a short or bad stream
	 * leaves the fields as far as they were read and the caller sees no error.
	 */
	private void readRuns( DataInputStream dataStream ) {
        try {
            this.originX = dataStream.readShort();
            this.originY = dataStream.readShort();
            this.width = dataStream.readShort();
            this.height = dataStream.readShort();
            this.scale = (this.width << 16) / this.height;
            // each packed byte holds a run length in its high bits and a color index in its low bits
            byte runBits = dataStream.readByte();
            // For runBits 3: indexBits 5, indexMask 31, runMask 0xE0 and runRange 8, so a packed
            // byte holds a length from 1 to 7 and an index from 0 to 31.
            int indexBits = 8 - runBits;
            int indexMask = (1 << indexBits) - 1;
            int runMask = ((1 << runBits) - 1) << indexBits;
            int runRange = 1 << runBits;
            // runCount entries in all; extraCount of them keep their length in a separate byte.
            short runCount = dataStream.readShort();
            short extraCount = dataStream.readShort();
            this.pixelIndices = new byte[runCount];
            this.runLengths = new byte[runCount];
            int remaining = runCount;
            // read may return fewer bytes than asked, so it loops, placing each chunk after what
            // is already filled.
            while (true) {
                if (remaining <= 0) {
                    break;
                }
                remaining -= dataStream.read(this.pixelIndices, runCount - remaining, remaining);
            }
            // run lengths that did not fit in the packed byte are stored at the end of runLengths
            int extraRemaining = extraCount;
            while (true) {
                if (extraRemaining <= 0) {
                    break;
                }
                extraRemaining -= dataStream.read(this.runLengths, runCount - extraRemaining, extraRemaining);
            }
            // Overflow lengths are taken in order from the tail. The tail starts at runCount minus
            // extraCount and advances only on unpacked entries, so while extraCount equals the
            // number of unpacked entries extraIndex never falls behind n, and the in-place writes
            // below never overwrite a length not yet read.
            int extraIndex = runCount - extraCount;
            for (int n = 0; n < runCount; n++) {
                byte index = this.pixelIndices[n];
                byte length;
                // The byte shift sign-extends, so runRange is added back; e.g. with runBits 3,
                // 0xA3 (-93) shifts to -3, becomes length 5, and its index is 0xA3 & 31 = 3.
                if ((index & runMask) != 0) {
                    length = (byte) (index >> indexBits);
                    if (length < 0) {
                        length = (byte) (runRange + length);
                    }
                    index = (byte) (index & indexMask);
                } else {
                    length = this.runLengths[extraIndex];
                    extraIndex++;
                }
                this.pixelIndices[n] = index;
                this.runLengths[n] = length;
            }
        }catch ( Exception ignored ){}
	}
	
    // scaled draw with a per-pixel depth test
	public final void drawScaled( Renderer renderer, int currentLevel, int cameraOffsetX, int cameraOffsetY, int targetWidth, int targetHeight, int tintParam, int redScale, int greenScale ) throws Exception {
	 	// Pixels and depth share one linear index: column plus row times sliceWidth.
	 	int[]      framePixels        = renderer.pixels;
	 	byte[]     frameZBuffer       = renderer.zBuffer;
	 	int        frameStride        = renderer.sliceWidth;
	 	// tintParam is both the depth test and the value written: a pixel is drawn where the
	 	// stored byte is at least tintParam, and that byte then becomes tintParam, so a later draw
	 	// with a larger tintParam is hidden there.
	 	byte       zBufferThreshold    = (byte) tintParam;
	 	// The origin is scaled to the target size before it is subtracted, and currentLevel whole
	 	// strides are taken off the start.
	 	int        screenStartX        = ( cameraOffsetX - ( ( originX * targetWidth ) / width ) ) - ( currentLevel * frameStride );
	 	int        screenStartY        = cameraOffsetY - ( ( originY * targetHeight ) / height );
	 	// Rows clip to clipY1 and an exclusive clipY2; columns clip to clipX1 and an inclusive
	 	// clipX2. E.g. screenStartX -3 with clipX1 0, clipX2 100 and targetWidth 10 gives skip 3,
	 	// visible 10, so 7 columns are drawn.
	 	int        skipVerticalPixels = ( screenStartY >= renderer.clipY1 ) ? 0                                          : renderer.clipY1 - screenStartY;
	 	int        visibleVertical     = ( screenStartY >= renderer.clipY2 - targetHeight ) ? renderer.clipY2 - screenStartY : targetHeight;
	 	int        finalVertical       = visibleVertical - skipVerticalPixels;
	 	if ( finalVertical <= 0 ) return;
	 	int        skipHorizontalPixels = ( screenStartX >= renderer.clipX1 ) ? 0                                                 : renderer.clipX1 - screenStartX;
	 	int        visibleHorizontal    = ( screenStartX <= renderer.clipX2 - targetWidth ) ? targetWidth                         : ( renderer.clipX2 - screenStartX ) + 1;
	 	int        finalHorizontal     = visibleHorizontal - skipHorizontalPixels;
	 	if ( finalHorizontal <= 0 ) return;
	 	// Source pixels per screen pixel in 16.16; e.g. width 20 drawn 40 wide gives 32768, half a
	 	// source pixel per step.
	 	int        horizontalStep        = ( width << 16 ) / targetWidth;
	 	int        verticalStep    = ( height << 16 ) / targetHeight;
	 	int        sourceYAccumulator      = 0;
	 	// Screen row y maps to source row (y * verticalStep) >> 16; the rows never decrease, which
	 	// lets the run walk below only move forward.
	 	for ( int yOffset = 0; yOffset < targetHeight; yOffset++ ) {
	 		rowMap[ yOffset ] = sourceYAccumulator >> 16;
	 		sourceYAccumulator += verticalStep;
	 	}
	 	int        run          = 0;
	 	// endOfRun is the 16.16 linear source position (row times width plus x) where the current
	 	// run ends, and run points one past that run. The pointer is never rewound, so rows are
	 	// drawn top to bottom. The shifted position has to fit in an int, which holds while the
	 	// sprite has fewer than 32768 pixels.
	 	int        endOfRun = runLengths[ run++ ] << 16;
	 	int        pixelARGB = 0;
	 	// prepare is called with the two scale arguments before faded is read as this draw's color
	 	// table.
	 	palette.prepare( redScale, greenScale );
	 	int[]  paletteARGB    = palette.faded;
	 	// Shrunk or unscaled vertically: each screen row is drawn alone.
	 	if ( verticalStep >= 65536 ) {
	 		for ( int yOffset = skipVerticalPixels; yOffset < visibleVertical; yOffset++ ) {
	 			// Starts one before the first visible pixel because the write loop increments
	 			// column before writing.
	 			int                column        = screenStartX + skipHorizontalPixels + ( ( screenStartY + yOffset ) * frameStride ) - 1;
	 			// Source position of the first visible screen pixel; the next loop skips whole
	 			// runs up to the one containing it, leaving run one past it.
	 			int               sourceXAccumulator      = ( ( rowMap[ yOffset ] * width ) << 16 ) + ( skipHorizontalPixels * horizontalStep );
	 			while ( sourceXAccumulator >= endOfRun ) endOfRun += (int) runLengths[ run++ ] << 16;
	 			byte      pixel   = pixelIndices[ run - 1 ];
	 			int      xOffset = skipHorizontalPixels;
	 			while ( xOffset < visibleHorizontal ) {
	 				// Crossing a run boundary loads the next run's end and index.
	 				if ( sourceXAccumulator >= endOfRun ) {
	 					endOfRun += (int) runLengths[ run ] << 16;
	 					pixel          = pixelIndices[ run++ ];
	 				}
	 				if ( pixel == 0 ) {
	 					// Transparent run: jump the screen pixels whose source lies in it,
	 					// rounding up; e.g. 3 source pixels left at step 32768 gives (196607 /
	 					// 32768) + 1 = 6. The position then sits at or past endOfRun, so the write
	 					// loop does nothing and the next pass loads the next run.
	 					int      pixelsToSkip = ( ( endOfRun - sourceXAccumulator - 1 ) / horizontalStep ) + 1;
	 					xOffset += pixelsToSkip;
	 					column += pixelsToSkip;
	 					sourceXAccumulator += pixelsToSkip * horizontalStep;
                     } else pixelARGB = ( pixel < 0 ) ? paletteARGB[ (int) ( pixel + 256 ) ] : paletteARGB[ (int) pixel ];
	 				// xOffset is checked after it is incremented, so each row writes exactly
	 				// visibleHorizontal minus skipHorizontalPixels pixels.
	 				while ( sourceXAccumulator < endOfRun ) {
	 					xOffset++;
	 					if ( xOffset > visibleHorizontal ) break;
	 					column++;
	 					if ( frameZBuffer[ column ] >= tintParam ) {
	 						framePixels[ column ] = pixelARGB;
	 						frameZBuffer[ column ]        = zBufferThreshold;
	 					}
	 					sourceXAccumulator += horizontalStep;
	 				}
	 			}
	 		}
         } else {
	 		// magnified vertically: identical source rows are drawn together
	 		int yOffset = skipVerticalPixels;
	 		while ( yOffset < visibleVertical ) {
	 			int                column        = screenStartX + skipHorizontalPixels + ( ( screenStartY + yOffset ) * frameStride ) - 1;
	 			int               sourceXAccumulator      = ( ( rowMap[ yOffset ] * width ) << 16 ) + ( skipHorizontalPixels * horizontalStep );
	 			int          sourceY   = rowMap[ yOffset++ ];
	 			int      repeatedRows   = 1;
	 			// Counts the following screen rows that map to the same source row, so that row's
	 			// runs are walked once for all of them.
	 			while ( true ) {
	 				if (  yOffset >= visibleVertical  ) break;
	 				if ( rowMap[ yOffset ] != sourceY ) break;
	 				repeatedRows++;
	 				yOffset++;
	 			}
	 			while ( sourceXAccumulator >= endOfRun ) endOfRun += (int) runLengths[ run++ ] << 16;
	 			byte      pixel   = pixelIndices[ run - 1 ];
	 			int      xOffset = skipHorizontalPixels;
	 			// One, two and more repeated rows each have their own loop; the per-pixel steps
	 			// match the single-row loop above.
	 			if ( repeatedRows == 1 ) {
	 				while ( xOffset < visibleHorizontal ) {
	 					if ( sourceXAccumulator >= endOfRun ) {
	 						endOfRun += (int) runLengths[ run ] << 16;
	 						pixel          = pixelIndices[ run++ ];
	 					}
	 					if ( pixel == 0 ) {
	 						int      pixelsToSkip = ( ( endOfRun - sourceXAccumulator - 1 ) / horizontalStep ) + 1;
	 						xOffset += pixelsToSkip;
	 						column += pixelsToSkip;
	 						sourceXAccumulator += pixelsToSkip * horizontalStep;
                         }
	 					pixelARGB = ( pixel < 0 ) ? paletteARGB[ (int) ( pixel + 256 ) ] : paletteARGB[ (int) pixel ];
	 					while ( sourceXAccumulator < endOfRun ) {
	 						xOffset++;
	 						if ( xOffset > visibleHorizontal ) break;
	 						column++;
	 						if ( frameZBuffer[ column ] >= tintParam ) {
	 							framePixels[ column ] = pixelARGB;
	 							frameZBuffer[ column ]        = zBufferThreshold;
	 						}
	 						sourceXAccumulator += horizontalStep;
	 					}
	 				}
	 			} else {
	 				if ( repeatedRows == 2 ) {
	 					// Same column one screen row lower; it advances with column, skips
	 					// included.
	 					int  currentRow = column + frameStride;
	 					while ( xOffset < visibleHorizontal ) {
	 						if ( sourceXAccumulator >= endOfRun ) {
	 							endOfRun += (int) runLengths[ run ] << 16;
	 							pixel          = pixelIndices[ run++ ];
	 						}
	 						if ( pixel == 0 ) {
	 							int      pixelsToSkip = ( ( endOfRun - sourceXAccumulator - 1 ) / horizontalStep ) + 1;
	 							xOffset += pixelsToSkip;
	 							column += pixelsToSkip;
	 							currentRow += pixelsToSkip;
	 							sourceXAccumulator += pixelsToSkip * horizontalStep;
                             }
	 						pixelARGB = ( pixel < 0 ) ? paletteARGB[ (int) ( pixel + 256 ) ] : paletteARGB[ (int) pixel ];
	 						while (  sourceXAccumulator < endOfRun ) {
	 							if (  xOffset++ >= visibleHorizontal  ) break;
	 							column++;
	 							if ( frameZBuffer[ column ] >= tintParam ) {
	 								framePixels[ column ] = pixelARGB;
	 								frameZBuffer[ column ]        = zBufferThreshold;
	 							}
	 							currentRow++;
	 							if ( frameZBuffer[ currentRow ] >= tintParam ) {
	 								framePixels[ currentRow ] = pixelARGB;
	 								frameZBuffer[ currentRow ]        = zBufferThreshold;
	 							}
	 							sourceXAccumulator += horizontalStep;
	 						}
	 					}
                     } else {
	 					while ( xOffset < visibleHorizontal ) {
	 						if ( sourceXAccumulator >= endOfRun ) {
	 							endOfRun += (int) runLengths[ run ] << 16;
	 							pixel          = pixelIndices[ run++ ];
	 						}
	 						if ( pixel == 0 ) {
	 							int      pixelsToSkip = ( ( endOfRun - sourceXAccumulator - 1 ) / horizontalStep ) + 1;
	 							xOffset += pixelsToSkip;
	 							column += pixelsToSkip;
	 							sourceXAccumulator += pixelsToSkip * horizontalStep;
                             }
	 						pixelARGB = ( pixel < 0 ) ? paletteARGB[ (int) ( pixel + 256 ) ] : paletteARGB[ (int) pixel ];
	 						while (  sourceXAccumulator < endOfRun  ) {
	 							if (  xOffset++ >= visibleHorizontal  ) break;
	 							column++;
	 							// Writes the pixel down the column into every repeated row, one
	 							// stride apart.
	 							int arrayIndex = column;
	 							int doublePassIndex = repeatedRows;
	 							while ( doublePassIndex > 0 ) {
	 								if ( frameZBuffer[ arrayIndex ] >= tintParam ) {
	 									framePixels[ arrayIndex ] = pixelARGB;
	 									frameZBuffer[ arrayIndex ]        = zBufferThreshold;
	 								}
	 								arrayIndex += frameStride;
	 								doublePassIndex--;
	 							}
	 							sourceXAccumulator += horizontalStep;
	 						}
	 					}
	 				}
	 			}
	 		}
	 	}
	}
	// scaled draw mirrored horizontally, with a per-pixel depth test
	public final void drawScaledFlipped( Renderer renderer, int currentLevel, int cameraOffsetX, int cameraOffsetY, int targetWidth, int targetHeight, int tintParam, int redScale, int greenScale ) throws Exception {
	 	int[]                       framePixels        = renderer.pixels;
	 	byte[]                      frameZBuffer       = renderer.zBuffer;
	 	int                         frameStride        = renderer.sliceWidth;
	 	byte                        zBufferThreshold    = (byte) tintParam;
	 	// The scaled origin is measured from the right edge, since source column 0 is drawn
	 	// rightmost.
	 	int                         screenStartX        = ( cameraOffsetX - ( targetWidth - ( ( originX * targetWidth ) / width ) ) ) - ( currentLevel * frameStride );
	 	int                         screenStartY        = cameraOffsetY - ( ( originY * targetHeight ) / height );
	 	int                         skipVerticalPixels = ( screenStartY >= renderer.clipY1 ) ? 0                                                : renderer.clipY1 - screenStartY;
	 	int                         visibleVertical     = ( screenStartY >= renderer.clipY2 - targetHeight ) ? renderer.clipY2 - screenStartY        : targetHeight;
	 	int                         finalVertical       = visibleVertical - skipVerticalPixels;
	 	if ( finalVertical <= 0 ) return;
	 	int                         skipHorizontalPixels = ( screenStartX >= renderer.clipX1 ) ? 0                                                       : renderer.clipX1 - screenStartX;
	 	int                         visibleHorizontal    = ( screenStartX <= renderer.clipX2 - targetWidth ) ? targetWidth                               : ( renderer.clipX2 - screenStartX ) + 1;
	 	int                         finalHorizontal     = visibleHorizontal - skipHorizontalPixels;
	 	if ( finalHorizontal <= 0 ) return;
	 	int                         horizontalStep        = ( width << 16 ) / targetWidth;
	 	int                         verticalStep    = ( height << 16 ) / targetHeight;
	 	int                        sourceYAccumulator      = 0;
	 	for (int n = 0; n < targetHeight; n++) {
	 		this.rowMap[n] = sourceYAccumulator >> 16;
	 		sourceYAccumulator += verticalStep;
	 	}
	 	int                       run          = 0;
	 	int                       endOfRun = ( this.runLengths[ run++ ] << 16 );
	 	palette.prepare(redScale, greenScale);
	 	int[]                    paletteARGB    = this.palette.faded;
	 	// Source columns cut off by clipX2 are the first ones, so the walk starts startXOffset
	 	// columns in and covers finalHorizontal of them. E.g. targetWidth 10, screenStartX 95,
	 	// clipX2 100: visibleHorizontal 6, startXOffset 4, first write at 95 + 10 - 4 - 1 = 100.
	 	int                      startXOffset = targetWidth - visibleHorizontal;
	 	int                      endXOffset = ( startXOffset + finalHorizontal );
	 	if ( verticalStep >= 65536 ) {
	 		for ( int yOffset = skipVerticalPixels; yOffset < visibleVertical; yOffset++ ) {
	 			// Starts one past the rightmost visible pixel; column is decremented before each
	 			// write and moves left on transparent skips.
	 			int                column        = screenStartX + targetWidth - startXOffset + ( ( screenStartY + yOffset ) * frameStride );
	 			int               sourceXAccumulator      = ( ( rowMap[ yOffset ] * width ) << 16 ) + ( startXOffset * horizontalStep );
	 			while ( sourceXAccumulator >= endOfRun ) endOfRun += (int) runLengths[ run++ ] << 16;
	 			byte      pixel   = pixelIndices[ run - 1 ];
	 			int      xOffset = startXOffset;
	 			while ( xOffset < endXOffset ) {
	 				if ( sourceXAccumulator >= endOfRun ) {
	 					endOfRun += (int) runLengths[ run ] << 16;
	 					pixel          = pixelIndices[ run++ ];
	 				}
	 				if ( pixel == 0 ) {
	 					int      pixelsToSkip = ( ( endOfRun - sourceXAccumulator - 1 ) / horizontalStep ) + 1;
	 					xOffset += pixelsToSkip;
	 					column -= pixelsToSkip;
	 					sourceXAccumulator += pixelsToSkip * horizontalStep;
	 				}
                    int                      paletteIndex = ( pixel  < 0 ) ? (int) ( pixel  + 256 ) : (int) pixel;
	 				int                       pixelARGB = paletteARGB[ paletteIndex ];
	 				while ( sourceXAccumulator < endOfRun ) {
	 					xOffset++;
	 					if ( xOffset > endXOffset ) break;
	 					column--;
	 					if ( frameZBuffer[ column ] >= tintParam ) {
	 						framePixels[ column ] = pixelARGB;
	 						frameZBuffer[ column ]        = zBufferThreshold;
	 					}
	 					sourceXAccumulator += horizontalStep;
	 				}
	 			}
	 		}
         } else {
	 		// magnified vertically: identical source rows are drawn together
	 		int yOffset = skipVerticalPixels;
	 		while ( yOffset < visibleVertical ) {
	 			int                column        = screenStartX + targetWidth - startXOffset + ( ( screenStartY + yOffset ) * frameStride );
	 			int                sourceXAccumulator      = ( ( rowMap[ yOffset ] * width ) << 16 ) + ( startXOffset * horizontalStep );
	 			int          sourceY   = rowMap[ yOffset++ ];
	 			int      repeatedRows   = 1;
	 			while ( true ) {
	 				if ( yOffset >= visibleVertical ) break;
	 				if ( rowMap[ yOffset ] != sourceY ) break;
	 				repeatedRows++;
	 				yOffset++;
	 			}
	 			while ( sourceXAccumulator >= endOfRun ) endOfRun += (int) runLengths[ run++ ] << 16;
	 			byte      pixel   = pixelIndices[ run - 1 ];
	 			int      xOffset = startXOffset;
	 			if ( repeatedRows == 1 ) {
	 				while ( xOffset < endXOffset ) {
	 					if ( sourceXAccumulator >= endOfRun ) {
	 						endOfRun += (int) runLengths[ run ] << 16;
	 						pixel          = pixelIndices[ run++ ];
	 					}
	 					if ( pixel == 0 ) {
	 						int      pixelsToSkip = ( ( endOfRun - sourceXAccumulator - 1 ) / horizontalStep ) + 1;
	 						xOffset += pixelsToSkip;
	 						column -= pixelsToSkip;
	 						sourceXAccumulator += pixelsToSkip * horizontalStep;
	 					}
                         int                      paletteIndex = ( pixel  < 0 ) ? (int) ( pixel  + 256 ) : (int) pixel;
		 				int                       pixelARGB = paletteARGB[ paletteIndex ];
	 					while ( sourceXAccumulator < endOfRun ) {
	 						xOffset++;
	 						if ( xOffset > endXOffset ) break;
	 						column--;
	 						if ( frameZBuffer[ column ] >= tintParam ) {
	 							framePixels[ column ] = pixelARGB;
	 							frameZBuffer[ column ]        = zBufferThreshold;
	 						}
	 						sourceXAccumulator += horizontalStep;
	 					}
	 				}
	 			} else {
	 				if ( repeatedRows == 2 ) {
	 					// Same column one row lower; it moves left together with column.
	 					int  currentRow = column + frameStride;
	 					while ( xOffset < endXOffset ) {
	 						if ( sourceXAccumulator >= endOfRun ) {
	 							endOfRun += (int) runLengths[ run ] << 16;
	 							pixel          = pixelIndices[ run++ ];
	 						}
	 						if ( pixel == 0 ) {
	 							int      pixelsToSkip = ( ( endOfRun - sourceXAccumulator - 1 ) / horizontalStep ) + 1;
	 							xOffset += pixelsToSkip;
	 							column -= pixelsToSkip;
	 							currentRow -= pixelsToSkip;
	 							sourceXAccumulator += pixelsToSkip * horizontalStep;
	 						}
                             int                      paletteIndex = ( pixel  < 0 ) ? (int) ( pixel  + 256 ) : (int) pixel;
			 				int                       pixelARGB = paletteARGB[ paletteIndex ];
	 						while ( sourceXAccumulator < endOfRun ) {
	 							if ( xOffset++ >= endXOffset ) break;
	 							column--;
	 							if ( frameZBuffer[ column ] >= tintParam ) {
	 								framePixels[ column ] = pixelARGB;
	 								frameZBuffer[ column ]        = zBufferThreshold;
	 							}
	 							currentRow--;
	 							if ( frameZBuffer[ currentRow ] >= tintParam ) {
	 								framePixels[ currentRow ] = pixelARGB;
	 								frameZBuffer[ currentRow ]        = zBufferThreshold;
	 							}
	 							sourceXAccumulator += horizontalStep;
	 						}
	 					}
                     } else
	 					while ( xOffset < endXOffset ) {
	 						if ( sourceXAccumulator >= endOfRun ) {
	 							endOfRun += (int) runLengths[ run ] << 16;
	 							pixel          = pixelIndices[ run++ ];
	 						}
	 						if ( pixel == 0 ) {
	 							int      pixelsToSkip = ( ( endOfRun - sourceXAccumulator - 1 ) / horizontalStep ) + 1;
	 							xOffset += pixelsToSkip;
	 							column -= pixelsToSkip;
	 							sourceXAccumulator += pixelsToSkip * horizontalStep;
	 						}
                             int                      paletteIndex = ( pixel  < 0 ) ? (int) ( pixel  + 256 ) : (int) pixel;
			 				int                       pixelARGB = paletteARGB[ paletteIndex ];
	 						while (  sourceXAccumulator < endOfRun  ) {
	 							if (  xOffset++ >= endXOffset  ) break;
	 							column--;
                                 int arrayIndex = column;
	 							int doublePassIndex =  repeatedRows ;
	 							while ( doublePassIndex > 0 ) {
	 								if ( frameZBuffer[ arrayIndex ] >= tintParam ) {
	 									framePixels[ arrayIndex ] = pixelARGB;
	 									frameZBuffer[ arrayIndex ]        = zBufferThreshold;
	 								}
	 								arrayIndex += frameStride;
	 								doublePassIndex--;
	 							}
	 							sourceXAccumulator += horizontalStep;
	 						}
	 					}
	 				}
	 		}
	 	 }
	}
	// unscaled draw without depth test
	public final void drawOpaque( Renderer renderer, int currentLevel, int cameraOffsetX, int cameraOffsetY ) throws Exception {
	 	// Unscaled, so the origin is subtracted directly, and positions and run ends are plain
	 	// pixel counts rather than 16.16.
	 	int      screenStartX  = (cameraOffsetX - originX) - (currentLevel * renderer.sliceWidth);
	 	int      screenStartY  = cameraOffsetY - originY;
        int[]      framePixels = renderer.pixels;
	 	int        frameStride = renderer.sliceWidth;
	 	int skipVerticalPixels = (screenStartY >= renderer.clipY1) ? 0                                          : (renderer.clipY1 - screenStartY);
	 	int visibleVertical    = (screenStartY >= renderer.clipY2 - height) ? (renderer.clipY2 - screenStartY)  : height;
	 	int finalVertical      = (visibleVertical - skipVerticalPixels);
	 	if (finalVertical <= 0)return;
	 	int skipHorizontalPixels = (screenStartX >= renderer.clipX1) ? 0                                                   : (renderer.clipX1 - screenStartX);
	 	int visibleHorizontal    = (screenStartX <= renderer.clipX2 - width) ? width                               : ((renderer.clipX2 - screenStartX) + 1);
	 	int finalHorizontal      = (visibleHorizontal - skipHorizontalPixels);
	 	if (finalHorizontal <= 0)return;
	 	int yOffset = 0;
	 	int run     = 0;
	 	int endOfRun = (int) runLengths[run++];
	 	int pixelARGB;
	 	// Uses the table's pixels array with no prepare call, and no depth is read or written.
	 	int[]     paletteARGB = palette.pixels;
	 	for (yOffset = skipVerticalPixels; yOffset < visibleVertical; yOffset++) {
	 		int column        = (screenStartX + skipHorizontalPixels) + ((screenStartY + yOffset) * frameStride) - 1;
	 		// At natural size the source row is yOffset itself, so this is the linear index of the
	 		// first visible pixel.
	 		int sourceXAccumulator      = ((yOffset * width) + skipHorizontalPixels);
	 		while (sourceXAccumulator >= endOfRun)endOfRun += (int) runLengths[run++];
	 		byte pixel   = pixelIndices[run - 1];
	 		int  xOffset = skipHorizontalPixels;
	 		while (xOffset < visibleHorizontal) {
	 			if (sourceXAccumulator >= endOfRun) {
	 				endOfRun += (int) runLengths[run];
	 				pixel          = pixelIndices[run++];
	 			}
	 			if (pixel == 0) {
	 				// A transparent run skips exactly its remaining source pixels, one screen
	 				// pixel each.
	 				int pixelsToSkip = (endOfRun - sourceXAccumulator);
	 				xOffset += pixelsToSkip;
	 				column += pixelsToSkip;
	 				sourceXAccumulator += pixelsToSkip;
                     }
	 				pixelARGB = (pixel < 0) ? paletteARGB[(int) (pixel + 256)] : paletteARGB[(int) pixel];
	 				while (sourceXAccumulator < endOfRun) {
	 					xOffset++;
	 					if (xOffset > visibleHorizontal)break;
	 					column++;
	 					framePixels[column] = pixelARGB;
	 					sourceXAccumulator++;
	 				}
	 		}
	 	}
	}
	// unscaled draw mirrored horizontally, without depth test
	public final void drawOpaqueFlipped( Renderer renderer, int currentLevel, int cameraOffsetX, int cameraOffsetY ) throws Exception {
	 	// The origin is measured from the right edge, since source column 0 is drawn rightmost.
	 	int     screenStartX  = ( ( cameraOffsetX - ( width - originX ) ) - ( currentLevel * renderer.sliceWidth ) );
	 	int     screenStartY  = cameraOffsetY - originY;
        int[]      framePixels = renderer.pixels;
	 	int       frameStride = renderer.sliceWidth;
	 	int skipVerticalPixels = ( screenStartY >= renderer.clipY1 ) ? 0                               : ( renderer.clipY1 - screenStartY );
	 	int visibleVertical    = ( screenStartY >= ( renderer.clipY2 - height ) ) ? ( renderer.clipY2 - screenStartY ) : height;
	 	int finalVertical      = ( visibleVertical - skipVerticalPixels );
	 	if ( finalVertical <= 0 ) return;
	 	int skipHorizontalPixels = ( screenStartX >= renderer.clipX1 ) ? 0                                        : ( renderer.clipX1 - screenStartX );
	 	int visibleHorizontal    = ( screenStartX <= ( renderer.clipX2 - width ) ) ? width                : ( ( renderer.clipX2 - screenStartX ) + 1 );
	 	int finalHorizontal      = ( visibleHorizontal - skipHorizontalPixels );
	 	if ( finalHorizontal <= 0 ) return;
     	int yOffset = 0;
     	int run = 0;
     	int endOfRun = (int) runLengths[ run++ ];
     	int pixelARGB;
     	int[] paletteARGB = palette.pixels;
     	// Leading source columns that fall right of clipX2 are skipped; column starts one past the
     	// rightmost visible pixel and is decremented before each write.
     	int startXOffset = width - visibleHorizontal;
     	int endXOffset = ( startXOffset + finalHorizontal );
     	for ( yOffset = skipVerticalPixels; yOffset < visibleVertical; yOffset++ ) {
     		int column        = ( ( screenStartX + width - startXOffset + ( ( screenStartY + yOffset ) * frameStride ) ) );
     		int sourceXAccumulator = ( ( yOffset * width ) + startXOffset );
     		while ( sourceXAccumulator >= endOfRun ) endOfRun += (int) runLengths[ run++ ];
     		byte pixel   = pixelIndices[ run - 1 ];
     		int  xOffset = startXOffset;
     		while ( xOffset < endXOffset ) {
     			if ( sourceXAccumulator >= endOfRun ) {
     				endOfRun += (int) runLengths[ run ];
     				pixel          = pixelIndices[ run++ ];
     			}
     			if ( pixel == 0 ) {
     				int pixelsToSkip = ( endOfRun - sourceXAccumulator );
     				xOffset += pixelsToSkip;
     				column -= pixelsToSkip;
     				sourceXAccumulator += pixelsToSkip;
                     }
     				pixelARGB = ( pixel < 0 ) ? paletteARGB[ (int) ( pixel + 256 ) ] : paletteARGB[ (int) pixel ];
     				while ( sourceXAccumulator < endOfRun ) {
     					if ( xOffset++ >= endXOffset ) break;
     					column--;
     					framePixels[ column ] = pixelARGB;
     					sourceXAccumulator++;
     				}
     		}
     	}
	 }
	public final void paintRgb( Graphics graphics, int tbx, int tby, boolean clean ) {
		// Rebuilds the cache when it is missing, sized for other dimensions, or clean is true;
		// otherwise the last expansion is drawn again.
		if (null==argbCache||! (argbCache.length == width * height) || clean) {
            if (argbCache==null || !(argbCache.length == width * height))
                argbCache = new int[this.width * this.height];

            int n = 0;
            // Expands every run in order; the lengths must add up to width times height for the
            // cache to be filled exactly.
            for (int m = 0; m < runLengths.length; m++) {
                int repeat = runLengths[m];

                int pixel = 0;
                // Index 0 becomes 0, a fully transparent ARGB value; other indices take their
                // table color with alpha forced to 0xff.
                if (pixelIndices[m] == 0) {
                    pixel = 0;
                } else {

                    int colorIndex = (pixelIndices[m] > 0) ? pixelIndices[m] : (256 + pixelIndices[m]);
                    pixel = (palette.pixels[colorIndex] ) | (0xff000000);
                }

                for (; repeat > 0; n++, repeat--) {
                    argbCache[n] = pixel;
                }
            }
        }

		// processAlpha is true, so the zero pixels leave the destination unchanged.
		graphics.drawRGB( argbCache, 0, width, tbx, tby, width, height, true );
	}
	public final void paintRgbFlipped(Graphics graphics, int tbx, int tby, boolean clean) {
		// Allocates only when missing and refills on every call, whatever clean is.
		if (argbCache==null) argbCache = new int[width * height];

	 	int n = 0;
	 	int m = 0;
	 	// clean picks the order: true fills each row right to left, starting at the right end of
	 	// row 0; false fills in source order as paintRgb does.
	 	if(clean) n=width-1;
	 	
		for (m = 0; m < runLengths.length; m++) {
		  int repeat = runLengths[m];

		  int pixel = 0;
		  if (pixelIndices[m] == 0)  pixel = 0;
		  else {
		    int colorIndex = (pixelIndices[m] > 0) ? pixelIndices[m] : (256+pixelIndices[m]);
		    pixel = (palette.pixels[colorIndex] ) | (0xff000000);
		  }

		  for(;repeat>0;repeat--) {
		    argbCache[n] = pixel;	
		    if (clean) {
		    	// at the left edge of a row jump to the right edge of the next row
		    	if(n%width==0) {
		    		// E.g. width 4: writes go to 3, 2, 1, 0, then 0 + 8 - 1 = 7, the right end of
		    		// row 1.
		    		n+=width+width;
		    	}n--;
		    } else {
		    	n++;
		    }
		  }
		}
		graphics.drawRGB( argbCache, 0, width, tbx, tby, width, height, true );
	}
}
