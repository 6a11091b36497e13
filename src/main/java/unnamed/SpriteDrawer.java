package unnamed;

import engine.Renderer;

/**
 * Caches all information needed to draw a particular {@link RleSprite} at a certain location and size.
 *
 * Allows two drawing approaches for a sprite:
 * <ul>
 * <li>"Dirty" mode: the sprite is drawn at its offset only, without size, alpha or tint.</li>
 * <li>"Normal" mode: the sprite is drawn with size, alpha and tint.</li>
 * </ul>
 */
public final class SpriteDrawer implements Drawable{

   /** Current sprite being drawn. */
   private RleSprite sprite;

   /** X offset of sprite. */
   private int offsetX;

   /** Y offset of sprite. */
   private int offsetY;

   /** Sprite width. */
   private int width;

   /** Sprite height. */
   private int height;

   /** Opacity of sprite. */
   private byte alpha;

   /** Whether to mirror the sprite. */
   private boolean mirrored;

   /** When set, the sprite is drawn without size, alpha or tint. */
   private boolean dirty;

   /** Drawing is skipped unless this is zero. */
   private int drawState;

   /** Current palette index. */
   private int paletteIndex;

   /** Whether to apply the palette tint. */
   private boolean tinted;

   /**
    * Sets up the sprite.
    *
    * @param sprite Sprite in question.
    * @param offsetX Sprite X offset.
    * @param offsetY Sprite Y offset.
    * @param width Sprite width.
    * @param height Sprite height.
    * @param alpha Opacity of sprite.
    * @param mirrored Whether to mirror the sprite.
    * @param paletteIndex Index into the renderer's palette colours used to pick the tint.
    * @param tinted Whether to apply the palette tint.
    */
   public final void setup(RleSprite sprite, int offsetX, int offsetY, int width, int height, byte alpha, boolean mirrored, int paletteIndex, boolean tinted) {
    // Let's track what we will draw.
    this.sprite = sprite;

    // Here are the parameters, will be used by us in draw() below.
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.width = width;
    this.height = height;
    this.alpha = alpha;
    this.mirrored = mirrored;

    // Every setup returns the drawer to normal mode, so a reused drawer draws scaled, with alpha
    // and tint, until dirty is set again.
    dirty = false;
    this.paletteIndex = paletteIndex;
    this.tinted = tinted;
}

   /**
    * Draws the sprite if drawState allows it.
    *
    * @param graphics Renderer to draw with.
    * @param drawClip Value passed on to the sprite drawing calls.
    * @throws Exception From drawing a sprite.
    */
   public final void draw(Renderer graphics, int drawClip) throws Exception {
      // Setup does not touch drawState, so a nonzero value keeps suppressing drawing across later
      // setups.
      if (drawState != 0) return;

      if (dirty) {
         // Dirty mode ignores width, height, alpha and tint; only the offset and mirroring apply.
         if (mirrored) sprite.drawOpaqueFlipped(graphics, drawClip, offsetX, offsetY);
         else sprite.drawOpaque(graphics, drawClip, offsetX, offsetY);
      } else {
         // The top byte of the tint is passed separately from its masked colour.
         int tintRGB;
         // A solid palette overrides the tinted flag. 0xff000000 gives a rotate of 0xff00 and a
         // masked colour of 0.
         if (graphics.camera.flashing) {
            tintRGB = 0xff000000;
         } else if (tinted) {
            // paletteIndex must index palette.colors, and that colour value must in turn index
            // Palettes.tints.
            tintRGB = Camera.palette[graphics.camera.bands[paletteIndex]];
         } else {
            tintRGB = 0;
         }
         // The signed shift extends the sign, so the mask keeps the result to 16 bits. For
         // example, 0xff000000 gives -1 << 8, which masks to 0xff00, and 0x12abcdef gives 0x1200.
         int rotate = ((tintRGB >> 24) << 8) & 0xffff;
         // Only the high nibble of each RGB byte survives. For example, 0x12abcdef becomes
         // 0xa0c0e0.
         tintRGB &= 0xf0f0f0;

         if (mirrored) sprite.drawScaledFlipped(graphics, drawClip, offsetX, offsetY, width, height, alpha, tintRGB, rotate);
         else sprite.drawScaled(graphics, drawClip, offsetX, offsetY, width, height, alpha, tintRGB, rotate);
      }
   }

   public final void render(Renderer graphics, int drawClip) throws Exception {
      draw(graphics, drawClip);
   }
}
