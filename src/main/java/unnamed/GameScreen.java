/*
 * Base menu screen that paints a scrolling cloud background, a centred panel image, two button
 * images that slide up from below the screen, a centred title, the stage's items, and a wait
 * overlay while engine input is blocked. onTick drives all motion from elapsed milliseconds,
 * blinks highlighted items and buttons every redrawDelay ms and steps item animations every
 * animationDelay ms. The arrays highlighted, itemEnabled and animationStates are indexed in
 * parallel with stage.items. Subclasses supply the messages and the stage and can override
 * onUpdate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseScreen
{
  /**
   * Text height used to centre messages vertically in the buttons and the title band.
   */
  public static int lineHeight = 10;
  public static int lineSpacing = 10;

  public static int scrollOffset = 0;
  public LayoutBuilder stage;
  public StringBuffer topMessage;
  public StringBuffer bottomMessage;
  public StringBuffer centerMessage;
  /**
   * One 210-pixel row, drawn with alpha processing on each row of the wait overlay.
   */
  public static int[] overlayPixels = new int[210];
  public boolean showBackground = true;
  public int topOffset;
  public int bottomOffset;

  public boolean[] highlighted = null;
  public boolean[] itemEnabled = null;
  public byte[] animationStates = null;
  /**
   * Switches between 0 and -480 each redraw period; -480 places an item off the 240-pixel screen.
   */
  private int slideOffset = 0;
  public boolean toggleTop = false;
  public boolean toggleBottom = false;
  public boolean topEnabled = true;
  public boolean bottomEnabled = true;

  private boolean topVisible = true;
  private boolean bottomVisible = true;
  /**
   * Loaded once at class initialisation from the current SplashScreen.sceneId, so the class must
   * first be used after those resources exist.
   */
  public static final Image mateImage = (Image)ResourceManager.getInstance().getResource("MATE", SplashScreen.sceneId);
  public static final Image cloudsImage = (Image)ResourceManager.getInstance().getResource("CLOUDS", SplashScreen.sceneId);
  public static final Image buttonImage = (Image)ResourceManager.getInstance().getResource("BUTTON", SplashScreen.sceneId);
  public static final SpriteSheet arrowDownIcon = (SpriteSheet)ResourceManager.getInstance().getResource("ARROW_DOWN", SplashScreen.sceneId);
  public static final SpriteSheet arrowUpImage = (SpriteSheet)ResourceManager.getInstance().getResource("ARROW_UP", SplashScreen.sceneId);
  public static final SpriteSheet arrowLeftImage = (SpriteSheet)ResourceManager.getInstance().getResource("ARROW_LEFT", SplashScreen.sceneId);
  public static final SpriteSheet arrowRightImage = (SpriteSheet)ResourceManager.getInstance().getResource("ARROW_RIGHT", SplashScreen.sceneId);
  public static int redrawDelay = 400;
  public int animationDelay = 100;

  public static long lastRedrawTime = 0L;
  public long lastAnimationTime = 0L;

  public static int cloudY = 0;
  public static int cloudX = 0;

  public static int cloudScrollY = 0;
  public static int cloudScrollX = 0;

  public static final int mateWidth = mateImage.getWidth();
  public static final int mateHeight = mateImage.getHeight();

  /**
   * Centres the panel on a 240 by 320 screen.
   */
  public static final int mateY = (320 - mateHeight) / 2;
  public static final int mateX = (240 - mateWidth) / 2;

  public GameScreen(Byte tag, GameEngine engine)
  {
    super(tag, engine);
    // These statics are shared, so each new screen resets them; a 200-pixel panel gives a
    // scrollOffset of 180.
    scrollOffset = mateImage.getWidth() * 90 / 100;
    for (int i = 0; i < overlayPixels.length; i++)
      overlayPixels[i] = -1442840576;
  }

  public boolean onLoad(Object param)
  {
    // A key released while this screen loads was pressed on the previous one: not a new press.
    if (this.stage != null) this.stage.lastKeys = -1;
    // Buttons start one button height below the bottom edge, the right one half as far again so it
    // arrives later; with 40-pixel buttons they start at -40 and -60.
    this.topOffset = (-buttonImage.getHeight());
    this.bottomOffset = (3 * this.topOffset / 2);

    try
    {
      Thread.sleep(200L);
    } catch (Exception ex) {
    }
    if (this.stage == null) return true;
    // Keys still held from the previous screen are not taken as new presses. The first read
    // empties the latch of keys pressed and released before (on the logos, which never read it),
    // so the second gives only the keys held now.
    engine.getKeyStates();
    this.stage.lastKeys = engine.getKeyStates();
    // The selected item shows frame 1 after loading and frame 2 after a key release.
    if (this.stage.selectedIndex > -1) this.stage.items[this.stage.selectedIndex].frame = 1;
    return true;
  }

  public final void refreshTexts()
  {
    if (this.stage == null) return;
    // onUpdate runs first so a subclass can refill its texts before every item is laid out again
    // at 0,0.
    onUpdate();
    for (int i = 0; i < this.stage.items.length; i++)
      this.stage.items[i].layout(0, 0, TextRenderer.getInstance());
  }

  public void onUpdate()
  {
  }

  public void collectGarbage()
  {
    System.gc();
  }

  public void advanceAnimation() {
    for (int i = 0; (this.stage != null) && (this.animationStates != null) && (i < this.animationStates.length); i++) {
      // State 1 loops from 0 to frameCount-1 and wraps; states 2 and 3 ping-pong, counting up to
      // the last frame and then down to 0; any other value leaves the item unchanged.
      switch (this.animationStates[i]) {
      case 1:
        this.stage.items[i].frame = (this.stage.items[i].frame >= this.stage.items[i].sheet.frameCount - 1
          ? 0 : this.stage.items[i].frame + 1);
        break;
      case 2:
        if (this.stage.items[i].frame >= this.stage.items[i].sheet.frameCount - 1) {
          this.animationStates[i] = 3;
        }
        else this.stage.items[i].frame += 1;

        break;
      case 3:
        if (this.stage.items[i].frame <= 0) {
          this.animationStates[i] = 2;
        }
        else this.stage.items[i].frame -= 1;

        break;
      }
    }
  }

  public void onTick(int delta)
  {
    if (this.stage != null) this.stage.update(delta);
    // One pixel per 75 ms of delta until the bottom button arrives, so a delta of 150 raises both
    // by two pixels; the clamp holds the top button at 0 while the bottom one catches up.
    for (int i = delta; i > 0 && this.bottomOffset < 0; i -= 75) {
      this.topOffset += 1;
      this.bottomOffset += 1;
      if (this.topOffset > 0) this.topOffset = 0;
      if (this.bottomOffset > 0) this.bottomOffset = 0;
    }
    for (int i = delta; i > 0; i -= 50) {
      // Each 50 ms step adds 80/256 of a pixel, so the clouds drift about one pixel every 160 ms;
      // the modulo wraps them at the image size.
      cloudScrollY += 80;
      cloudScrollX += 80;
      cloudScrollY %= (cloudsImage.getHeight() << 8);
      cloudScrollX %= (cloudsImage.getWidth() << 8);
      cloudX = cloudScrollX >> 8;
      cloudY = cloudScrollY >> 8;
    }

    if (System.currentTimeMillis() - lastRedrawTime > redrawDelay) {
      // Items are moved rather than hidden: disabled ones stay at -480, highlighted ones alternate
      // between 0 and -480, and the rest stay at 0.
      this.slideOffset = (this.slideOffset < 0 ? 0 : -480);
      for (int i = 0; (this.stage != null) && (this.itemEnabled != null) && (i < this.itemEnabled.length); i++) {
        this.stage.items[i].layout(this.itemEnabled[i] ? 
          this.highlighted != null ? this.highlighted[i] ? this.slideOffset : 0 : 0 : -480, 0, TextRenderer.getInstance());
      }

      // With toggling on, a shown button turns off and a hidden one returns to its enabled flag;
      // without toggling the button simply follows the flag.
      this.topVisible = (this.toggleTop ? !this.topVisible ? this.topEnabled : false : this.topEnabled);
      this.bottomVisible = (this.toggleBottom ? !this.bottomVisible ? this.bottomEnabled : false : this.bottomEnabled);

      lastRedrawTime = System.currentTimeMillis();
    }

    if (System.currentTimeMillis() - this.lastAnimationTime > this.animationDelay) {
      advanceAnimation();
      this.lastAnimationTime = System.currentTimeMillis();
    }
  }

  public void onPaint(Graphics g) {
    if (this.showBackground) {
      // Anchors 36, 20, 40 and 24 are bottom-left, top-left, bottom-right and top-right, so these
      // six draws tile the image on both sides of cloudX, one copy above cloudY and two below it.
      g.drawImage(cloudsImage, cloudX, cloudY, 36);
      g.drawImage(cloudsImage, cloudX, cloudY, 20);
      g.drawImage(cloudsImage, cloudX, cloudY + cloudsImage.getHeight(), 20);

      g.drawImage(cloudsImage, cloudX, cloudY, 40);
      g.drawImage(cloudsImage, cloudX, cloudY, 24);
      g.drawImage(cloudsImage, cloudX, cloudY + cloudsImage.getHeight(), 24);
    }

    g.drawImage(mateImage, mateX, mateY, 20);
    if ((this.topMessage != null) && (this.topVisible)) {
      // widthOf takes a character count, not the text itself.
      int mLength = TextRenderer.getInstance().widthOf(this.topMessage.length());
      g.drawImage(buttonImage, 0, 320 - this.topOffset, 36);
      TextRenderer.getInstance().drawText(g, (buttonImage.getWidth() - mLength) / 2, (buttonImage.getHeight() - lineHeight) / 2 + (320 - buttonImage.getHeight()) - this.topOffset, this.topMessage);
    }
    if ((this.bottomMessage != null) && (this.bottomVisible)) {
      int mLength = TextRenderer.getInstance().widthOf(this.bottomMessage.length());
      g.drawImage(buttonImage, 240, 320 - this.bottomOffset, 40);
      // Centres the text inside the right-anchored button: with an 80-pixel button and 40-pixel
      // text, x is 180, so the text spans 180 to 220.
      TextRenderer.getInstance().drawText(g, 240 - mLength - (buttonImage.getWidth() - mLength) / 2, (buttonImage.getHeight() - lineHeight) / 2 + (320 - buttonImage.getHeight()) - this.bottomOffset, this.bottomMessage);
    }
    if (this.centerMessage != null) {
      int mLength = TextRenderer.getInstance().widthOf(this.centerMessage.length());
      TextRenderer.getInstance().drawText(g, (170 - mLength) / 2 + mateX, (24 - lineHeight) / 2 + mateY + 5, this.centerMessage);
    }
    if (this.stage != null) this.stage.paint(g);
    if (GameEngine.inputBlocked) {
      // Every row of the 210 by 290 box is covered with the overlay row; then the box is framed
      // and a filled strip is drawn behind the hint at the bottom.
      for (int i = 15; i < 305; i++)
        g.drawRGB(overlayPixels, 0, overlayPixels.length, 15, i, overlayPixels.length, 1, true);
      g.setColor(0);
      g.drawRect(15, 15, 210, 290);
      g.fillRect(18, 298 - TextRenderer.getInstance().heightOf(1), 204, TextRenderer.getInstance().heightOf(1) + 4);
      TextRenderer.getInstance().drawText(g, 120 - TextRenderer.getInstance().widthOf(Strings.waitMessage.length()) / 2, 160 - TextRenderer.getInstance().heightOf(1) / 2, Strings.waitMessage);
      TextRenderer.getInstance().drawText(g, 120 - TextRenderer.getInstance().widthOf(Strings.waitHint.length()) / 2, 300 - TextRenderer.getInstance().heightOf(1), Strings.waitHint);
    }
    g.setColor(16777215);
  }

  public void readKeys()
  {
  }

  public void onKeyPressed(int keyCode)
  {
    // Key code 35 is the pound key; each press steps the music setting and stores the options.
    if (keyCode == 35) {
      OptionsMenu.setMusic(++SettingsStore.musicOn);
      OptionsMenu.saveOptions();
    }
  }

  public final void keyReleased(int keyStates) {
    if (this.stage == null) return;
    if (this.stage.selectedIndex > -1) this.stage.items[this.stage.selectedIndex].frame = 2;
    // Ignores the argument and reads key states straight from the canvas.
    keyStates = engine.getKeyStates();
    if (this.stage != null) this.stage.handleKeys(keyStates);
    // The next read gives the keys still held, so the same key pressed again counts as new.
    if (this.stage != null) this.stage.lastKeys = engine.getKeyStates();
  }
}
