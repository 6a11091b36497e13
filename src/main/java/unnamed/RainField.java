/*
 * Rain effect of 300 streaks at random positions on a 240 by 320 area, all moving with one shared
 * velocity. update moves them at most once every 20 ms and respawns any that cross the left or
 * bottom edge. render draws each as a short line from its position along the velocity, averaging
 * the line colour into the renderer's pixels.
 */
package unnamed;

import engine.Renderer;

import java.util.Random;

public final class RainField
  implements Drawable
{
  public long lastMoveTime = 0L;

  public int[] starX = new int[300];
  public int[] starY = new int[300];
  public int speedX;
  public int speedY;
  public Random random = new Random();

  public RainField()
  {
    fillRandom(this.starX, 240);
    fillRandom(this.starY, 320);
    this.speedX = -5;
    this.speedY = 10;
  }

  /**
   * Draws every streak on each call, whatever the column argument.
   */
  public final void render(Renderer context, int column) throws Exception
  {
    for (int i = 0; i < 300; i++)
      drawLine(context, this.starX[i], this.starY[i], this.starX[i] + this.speedX, this.starY[i] + this.speedY, 10066329);
  }

  public final void update()
  {
    if (System.currentTimeMillis() - this.lastMoveTime > 20L) {
      for (int i = 0; i < 300; i++) {
        this.starX[i] += this.speedX;
        this.starY[i] += this.speedY;
        // Only the left and bottom edges are tested, matching the default leftward and downward
        // velocity.
        if ((this.starX[i] < 0) || (this.starY[i] > 320)) {
          this.starX[i] = this.random.nextInt();
          if (this.starX[i] < 0) this.starX[i] *= -1;
          this.starX[i] %= 240;
          this.starY[i] = this.random.nextInt();
          if (this.starY[i] < 0) this.starY[i] *= -1;
          this.starY[i] %= 320;
        }
      }
      this.lastMoveTime = System.currentTimeMillis();
    }
  }

  private void fillRandom(int[] array, int max) {
    for (int i = 0; i < array.length; i++) {
      array[i] = this.random.nextInt();
      // Negatives are flipped before taking the remainder by max.
      if (array[i] < 0) array[i] *= -1;
      array[i] %= max;
    }
  }

  // Bresenham line; each pixel on it is blended with the given colour
  private static void drawLine(Renderer context, int x1, int y1, int x2, int y2, int color)
  {
    int stepX = 0;
    int stepY = 0;

    int diffX = x2 - x1;
    int diffY = y2 - y1;
    int incX = diffX >= 0 ? 1 : -1;
    int incY = diffY >= 0 ? 1 : -1;
    int absX = Math.abs(diffX);
    int absY = Math.abs(diffY);
    // The longer axis drives the loop, drawing one pixel per step with the end point excluded. The
    // default speed (-5,10) takes the steep branch: corr starts at -10, and x moves left one pixel
    // on every second row, 4 pixels over the 10 drawn.
    if (absX >= absY) {
      if (absX == 0) return;
      int corr = absY - absX << 1;
      int dTermInc = absY << 1;
      int numInc = absY - absX << 1;
      for (int i = 0; i < absX; i++) {
        int offset = x1 + stepX + (y1 + stepY) * context.sliceWidth;
        if ((offset >= 0) && (offset < context.pixels.length)) {
          // The top byte is cleared first, then the line colour and the pixel are averaged.
          context.pixels[offset] &= 16777215;
          context.pixels[offset] = (color + context.pixels[offset] + ((color ^ context.pixels[offset]) & 0x10101) >> 1);
        }
        if (corr > 0) {
          corr += numInc;
          stepX += incX;
          stepY += incY;
        } else {
          corr += dTermInc;
          stepX += incX;
        }
      }
    } else {
      int corr = absX - absY << 1;
      int dTermInc = absX << 1;
      int numInc = absX - absY << 1;
      for (int i = 0; i < absY; i++) {
        // In this branch stepX carries the y step and stepY the x step.
        int offset = x1 + stepY + (y1 + stepX) * context.sliceWidth;
        if ((offset >= 0) && (offset < context.pixels.length)) {
          context.pixels[offset] &= 16777215;
          context.pixels[offset] = (color + context.pixels[offset] + ((color ^ context.pixels[offset]) & 0x10101) >> 1);
        }
        if (corr > 0) {
          corr += numInc;
          stepY += incX;
        } else {
          corr += dTermInc;
        }
        stepX += incY;
      }
    }
  }
}
