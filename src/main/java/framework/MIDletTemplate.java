/*
 * Base MIDlet that creates the single GameEngine canvas, registers a text screen under tag -1,
 * runs the subclass's resource hook and then shows the canvas. The static midlet and canvas fields
 * give other code access to both. destroyApp stops the canvas before calling the onDestroy hook.
 */
package framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameEngine;
import unnamed.TextScreen;

public abstract class MIDletTemplate extends MIDlet
{
  public static MIDletTemplate midlet;
  public static GameEngine canvas;
  public Display display;

  public MIDletTemplate()
  {
    midlet = this;
    this.display = Display.getDisplay(this);
    canvas = new GameEngine();
    initCanvas();
    // Called inside this constructor, so it runs before a subclass's own field initializers and
    // constructor body.
    loadResources();
    this.display.setCurrent(canvas);
    canvas.repaint();
  }

  private static void initCanvas()
  {
    GameEngine.registerState(new TextScreen(new Byte((byte)-1), canvas));
  }

  public abstract void loadResources();

  public void onDestroy()
  {
  }

  public void startApp()
  {
    canvas.start();
  }

  public void pauseApp()
  {
  }

  public final void destroyApp(boolean ignored)
  {
    canvas.stop();
    onDestroy();
    notifyDestroyed();
  }

  public static final void vibrate(int duration)
  {
    midlet.display.vibrate(duration);
  }

  public void openUrl(String url)
  {
    try {
      midlet.platformRequest(url);
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Blad w open url " + url); }
  }
}
