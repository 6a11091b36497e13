/*
 * Shows a centered loading image with a fill bar while a BackgroundWorker loads a level. onLoad
 * submits the request, onProgress records the reported percentage, onTick turns it into a bar
 * width and onPaint draws it. At 100 the engine switches to the game state with the loaded Level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends GameScreen
{
    /**
     * Volatile, so a value written by onProgress on another thread is seen by onTick.
     */
    private volatile int progress;       // 0-100
    public static BackgroundWorker loader;  // background level-load worker
    private Image loadingImage = (Image)ResourceManager.getInstance().getResource("LOADING_MATE", SplashScreen.sceneId);
    public int imageY;
    public int imageX;
    public int barY;
    public int barX;
    public int barStartX;
    public int barWidth;
    public int barMaxWidth;
    public static LoadingScreen instance;
    public static Level game;
    public static StringHolder loadRequest;
    public static LoadState loadState;
    public boolean started;

    public LoadingScreen(Byte stateId, GameEngine engine)
    {
        super(stateId, engine);
        init();
        // Centers the image on a 240 by 320 screen: a 180 by 100 image sits at x 30, y 110.
        imageY = (320 - loadingImage.getHeight()) / 2;
        imageX = (240 - loadingImage.getWidth()) / 2;
        barX = imageX + 93;
        barY = imageY + 107;
        barStartX = barX;
        barMaxWidth = 45;
        instance = this;
        loadState = new LoadState();
        loader = new BackgroundWorker();
    }

    public final boolean onLoad(Object o)
    {
        super.onLoad(o);
        progress = 0;

        // A null request submits nothing; only progress has been cleared.
        if (o == null)
            return false;

        loadState.status = 0;
        barWidth = 0;
        started = false;

        // A StringHolder names the level to load; anything else loads the campaign's current
        // level, with the final submit flag true.
        if (o instanceof StringHolder)
        {
            loadRequest = (StringHolder)o;
            loader.submit(loadRequest.value, instance, loadState, false);
        }
        else
        {
            loadRequest = Campaign.getCurrentLevel();
            loader.submit(loadRequest.value, instance, loadState, true);
        }

        if (SettingsStore.continueMode == 0)
            Level.primaryHero.phase = 3;

        return true;
    }

    public final void onTick(int i)
    {
        super.onTick(i);
        // Progress 50 gives 50*45/100 = 22 pixels.
        barWidth = progress * barMaxWidth / 100;
    }

    public final void onPaint(Graphics graphics)
    {
        super.onPaint(graphics);
        graphics.setColor(0xffffff);
        graphics.drawImage(loadingImage, imageX, imageY, 20);
        graphics.fillRect(barStartX, barY, barWidth, 10);
    }

    public final void onKeyPressed(int keyCode)
    {
        super.onKeyPressed(keyCode);
    }

    public final void onUpdate()
    {
        centerMessage = Strings.loadingText;
    }

    private void init()
    {
        onUpdate();
    }

    public final void onProgress(int progress, Level game)
    {
        this.progress = progress;

        // The Level is handed to the game state only on the report of 100.
        if (progress == 100)
        {
            this.game = game;
            engine.changeState(Balance.gameId, game);
        }

        // Yields so other threads get time between progress reports.
        Thread.yield();
    }

    public final void advanceAnimation()
    {
        super.advanceAnimation();
    }
}
