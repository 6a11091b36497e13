package MenuState;

import engine.Renderer;

import framework.MIDletTemplate;

import javax.microedition.lcdui.Image;

import unnamed.AudioManager;
import unnamed.Balance;
import unnamed.GameEngine;
import unnamed.GameState;
import unnamed.SplashScreen;
import unnamed.MusicController;
import unnamed.Campaign;
import unnamed.OptionsMenu;
import unnamed.SettingsStore;

/**
 * Entry point. Reads list properties from the application descriptor when constructed, and stores
 * options whenever the app is paused or destroyed.
 */
public class AirCombat extends MIDletTemplate
{
  public static boolean initializationComplete = false;

  public Renderer renderer = null;

  public static String wapString = "null";

  public static String[] priceString;

  public static String[] codeString;

  public static String[] numberString;

  public static boolean isOperatorLogo = true;
  public Image[] logoImages;

  public AirCombat()
  {
    try
    {
      // Each list is split only when its property exists; otherwise the array stays null. An
      // exception leaves any lists already read in place.
      if (getAppProperty("Code-String") != null)
      {
        codeString = splitString(getAppProperty("Code-String"));
      }
      if (getAppProperty("Number-String") != null)
      {
        numberString = splitString(getAppProperty("Number-String"));
      }
      if (getAppProperty("Price-String") != null)
      {
        priceString = splitString(getAppProperty("Price-String"));
      }
      wapString = getAppProperty("Wap-String");
    } catch (Exception ex) {
      System.out.println("Blad ladowania properties");
    }
  }

  /**
   * Splits on ';' in two passes, counting pieces first and then filling them. For example "a;b;c"
   * gives {"a","b","c"}, "a;" gives {"a",""} and ";a" gives {"","a"}.
   */
  private static String[] splitString(String splitMe)
  {
    String key = ";";

    int total = 0;
    int index = 0;

    while (index >= 0) {
      // The first search starts at 0, so a leading ';' is counted as the fill loop finds it.
      index = splitMe.indexOf(key, total == 0 ? 0 : index + key.length());
      total++;
    }

    String[] array = new String[total];
    int currentIndex = 0;
    index = 0;
    int startIndex = 0;
    while ((index = splitMe.indexOf(key, startIndex)) != -1) {
      array[(currentIndex++)] = splitMe.substring(startIndex, index);
      startIndex = index + 1;
    }
    // The text after the last ';', or the whole string when there is none, fills the final slot.
    if (index == -1) array[currentIndex] = splitMe.substring(startIndex);

    return array;
  }

  /**
   * If any of the three logos fails to load, it falls back to two images and clears
   * isOperatorLogo. Code that indexes logoImages has to check that flag.
   */
  public final void loadResources()
  {
    try
    {
      logoImages = new Image[3];
      logoImages[0] = Image.createImage("/logo.png");
      logoImages[1] = Image.createImage("/op.png");
      logoImages[2] = Image.createImage("/splash2.jpg");
    } catch (Exception ex) {
      System.out.print("blad ladowania op logo probuje z dwoma");
      isOperatorLogo = false;
      logoImages = new Image[2];
      try
      {
        logoImages[0] = Image.createImage("/logo.png");
        logoImages[1] = Image.createImage("/splash2.jpg");
      } catch (Exception ex2) {
        System.out.print("blad podczas ladowania splashscreen images");
      }
    }
    int[] bkgColor = { 0, 16777215, 0 };
    int[] frameDurations = { 2000, 2000, 2000 };
    SplashScreen splash = new SplashScreen(Balance.splashStateId, canvas, logoImages, bkgColor, frameDurations, Balance.languageId, true);

    GameEngine.registerState(splash);
  }

  /**
   * The flags are set before saveOptions() so they go into the stored options. A running non-demo
   * level writes continueMode 2 with its world and stage. Otherwise only continueMode 0 is written.
   */
  public static void saveGame() {
    if ((GameState.level != null) && (!GameState.demoMode)) {
      SettingsStore.continueMode = 2;
      SettingsStore.continueWorld = Campaign.world;
      SettingsStore.continueStage = Campaign.stage;
      OptionsMenu.saveOptions();
      GameState.level.saveState();
    } else {
      SettingsStore.continueMode = 0;
      OptionsMenu.saveOptions();
    }
  }

  public final void onDestroy() {
    saveGame();
  }

  public void pauseApp() {
    // Saves before pausing, so the state is stored even if the app never resumes.
    saveGame();
    super.pauseApp();
    AudioManager.stopMusic();
  }

  public void startApp() {
    // The splash state loads the common resources on a thread of its own, and MicroEmulator only
    // serves resources to other threads once the MIDlet is constructed, so it starts here, once.
    if (canvas.getCurrentStateId() == null) {
      canvas.changeState(Balance.splashStateId);
    }
    super.startApp();
    MusicController.resumeMusic();
  }
}
