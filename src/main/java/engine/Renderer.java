/*
 * Software renderer that draws the frame in vertical slices of sliceWidth pixels. For each slice
 * the depth buffer is refilled, every queued Drawable renders into the shared pixel and depth
 * arrays for that slice index, and the render methods that take a Graphics then copy the slice to
 * the screen. Callers clear the queue, add drawables, then render; the queue keeps its entries
 * until cleared.
 */
package engine;

import javax.microedition.lcdui.Graphics;

import unnamed.Camera;
import unnamed.Drawable;
import unnamed.ImageUtil;

public final class Renderer
{
  public int width;
  public int halfWidth;
  public int height;
  public int sliceWidth;
  public int slices;
  public int[] pixels;
  public byte[] zBuffer;
  public int xOffset;
  public Camera camera;
  private Drawable[] queue;
  private int queued;
  private byte fillColor;
  public int clipX1;
  public int clipX2;
  public int clipY1;
  public int clipY2;

  public short[] spMin;
  public short[] spMax;
  public int[] offsets;

  /**
   * Width is rounded down to a multiple of slices and centred on a 240-pixel screen: for width 230
   * and 4 slices, sliceWidth is 57, width 228 and xOffset 6. The buffers hold a single slice.
   */
  public Renderer(int width, int height, int slices, int queueSize)
  {
    this.sliceWidth = (width / slices);
    this.width = (this.sliceWidth * slices);
    this.xOffset = ((240 - this.width) / 2);
    this.halfWidth = (this.width >> 1);
    this.height = height;
    this.slices = slices;
    this.sliceWidth = (this.width / slices);
    this.pixels = new int[this.sliceWidth * height];
    this.zBuffer = new byte[this.sliceWidth * height];
    setClip(0, 0, this.sliceWidth, height);

    this.queue = new Drawable[queueSize];
    this.queued = 0;

    this.offsets = new int[height];
    int maxY = height - 1;
    // offsets[y] is the buffer start of row y counted from the bottom, so row 0 maps to the last
    // buffer row; with height 320 and sliceWidth 60, offsets[0] is 19140.
    for (int i = 0; i < height; i++) this.offsets[i] = ((maxY - i) * this.sliceWidth);
    setFillValue(0, (byte) 127);
  }

  public final void clearQueue() {
    this.queued = 0;
  }

  public final void addToQueue(Drawable object) {
    // When the queue is full the object is dropped after a message; no queued entry is replaced.
    if (this.queued >= this.queue.length) {
      System.out.println(":: Render Queue overflow.");
    } else
      this.queue[(this.queued++)] = object;
  }

  public final void renderAll()
  {
    try
    {
      for (int i = 0; i < this.slices; i++) {
        fillColumns();

        for (int j = 0; j < this.queued; j++) {
          this.queue[j].render(this, i);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(":: Exception - Renderer.render");
    }
  }

  public final void renderTo(Graphics g)
  {
    try
    {
      for (int i = 0; i < this.slices; i++) {
        fillColumns();
        for (int j = 0; j < this.queued; j++) {
          this.queue[j].render(this, i);
        }
        // Every slice reuses the same buffer, so each is drawn at its screen column before the
        // next slice is rendered over it.
        ImageUtil.drawRGBRegion(g, this.pixels, 0, this.sliceWidth, i * this.sliceWidth + this.xOffset, 0, this.sliceWidth, this.height, false);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println(":: Exception - Renderer.render");
    }
  }

  public final void renderWithOffset(Graphics g, int xO, int yO, int intensity)
  {
    try {
      for (int i = 0; i < this.slices; i++) {
        fillColumns();
        for (int j = 0; j < this.queued; j++) {
          this.queue[j].render(this, i);
        }
        ImageUtil.tintPixels(this.pixels, xO, yO, intensity);
        ImageUtil.drawRGBRegion(g, this.pixels, 0, this.sliceWidth, i * this.sliceWidth + this.xOffset, 0, this.sliceWidth, this.height, false);
      }
    }
    catch (Exception e)
    {
      System.out.println(":: Exception - Renderer.render");
    }
  }

  /**
   * Negative sizes are flipped so the first corner is the smaller one; then the near edges are
   * raised to 0 and the far edges lowered to sliceWidth-1 and height-1.
   */
  public final void setClip(int x, int y, int width, int height)
  {
    if (width >= 0) {
      this.clipX1 = x;
      this.clipX2 = (x + width);
    } else {
      this.clipX2 = x;
      this.clipX1 = (x + width);
    }
    if (height >= 0) {
      this.clipY1 = y;
      this.clipY2 = (y + height);
    } else {
      this.clipY2 = y;
      this.clipY1 = (y + height);
    }
    if (this.clipX1 < 0) this.clipX1 = 0;
    if (this.clipY1 < 0) this.clipY1 = 0;
    if (this.clipX2 >= this.sliceWidth) this.clipX2 = (this.sliceWidth - 1);
    if (this.clipY2 >= this.height) this.clipY2 = (this.height - 1);
  }

  private void setFillValue(int base, byte fill)
  {
    this.fillColor = fill;
  }

  private void fillColumns() {
    fillSpans(0, this.height);
  }

  // Fills the rows with the fill value by copying an ever doubling block
  private void fillSpans(int yMin, int yMax) {
    int offs = yMin * this.sliceWidth;
    int lmax2 = (yMax - yMin) * this.sliceWidth;
    this.zBuffer[offs] = this.fillColor;
    // Each pass copies the filled prefix right after itself, capped at what remains: for 5 bytes
    // the filled length goes 1, 2, 4, then 5 after a one-byte copy.
    for (int l = 1; l < lmax2; )
    {
      int l2 = l;
      System.arraycopy(this.zBuffer, offs, this.zBuffer, offs + l2, lmax2 - l2 > l2 ? l2 : lmax2 - l2);
      l <<= 1;
    }
  }

  public final void setSpanLimits(int yMin, int yMax) {
    // New arrays are made on every call, one entry per half width, holding the limits after they
    // are clamped to the buffer rows.
    this.spMin = new short[this.halfWidth];
    this.spMax = new short[this.halfWidth];
    if (yMin < 0) yMin = 0;
    if (yMax >= this.height) yMax = this.height - 1;

    for (int i = 0; i < this.halfWidth; i++) {
      this.spMin[i] = ((short)yMin);
      this.spMax[i] = ((short)yMax);
    }
  }
}
