package unnamed;

public final class Balance {

    /**
     * Each character's code is its index here. Space is 0, the digits take 9–18 and the letters
     * 19–44. Only lower-case letters are present.
     */
    public static char[] charset = {' ', ':', '!', '.', ',', '?', '(', ')', '/', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
    /**
     * Shared boxed values, so callers can reuse one instance instead of allocating a new one each
     * time.
     */
    public static final Byte KIND_0 = new Byte((byte) 0);
    public static final Byte KIND_1 = new Byte((byte) 1);
    public static final Byte KIND_2 = new Byte((byte) 2);
    public static final Byte KIND_3 = new Byte((byte) 3);
    public static final Byte KIND_4 = new Byte((byte) 4);
    public static final Byte KIND_5 = new Byte((byte) 5);
    public static final Byte KIND_6 = new Byte((byte) 6);
    public static final Byte KIND_7 = new Byte((byte) 7);
    public static final Byte KIND_8 = new Byte((byte) 8);
    public static final Byte KIND_9 = new Byte((byte) 9);
    public static final Byte KIND_11 = new Byte((byte) 11);
    public static final Byte KIND_12 = new Byte((byte) 12);
    public static final Byte KIND_13 = new Byte((byte) 13);
    public static final Byte KIND_14 = new Byte((byte) 14);
    public static final Byte KIND_15 = new Byte((byte) 15);
    public static final Byte KIND_16 = new Byte((byte) 16);

    /**
     * State ids, one per registered state (SplashScreen). They are distinct, never -1 (the error
     * screen), and compared by reference, so each is one shared object.
     */
    public static final Byte splashStateId = KIND_0;
    public static final Byte loadingId = KIND_1;
    public static final Byte optionsMenuId = KIND_2;
    public static final Byte languageId = KIND_3;
    public static final Byte mainMenuId = KIND_4;
    public static final Byte moreGamesId = KIND_5;
    public static final Byte gameId = KIND_6;
    public static final Byte highScoresId = KIND_7;
    public static final Byte levelSelectId = KIND_8;
    public static final Byte textEntryId = KIND_9;
    public static final Byte backgroundId = KIND_11;
    public static final Byte helpId = KIND_12;
    public static final Byte dialogId = KIND_13;
    public static final Byte afterLevelId = KIND_14;
    public static final Byte creditsId = KIND_15;

    /**
     * Set by ObjectDefs while it loads, chosen by entry name and type. They stay null until then.
     */
    public static EntityTemplate explosionEntry;
    public static EntityTemplate bonusEntry;
    public static EntityTemplate fuelEntry;
    public static EntityTemplate crosshairEntry;

    public static String hudImagePath = "/hudmain.png";
    public static String centerImagePath = "/center1.png";
    public static String iconsImagePath = "/icons1.png";

    public static int scoreLimit = 25000;
    public static int frameRate = 30;
    public static int spawnInterval = 500;
    public static int tileSize = 96;

    /**
     * Play constants. Fuel (Character.fuel) is in ms: a level starts with startCooldown, a
     * fuel pickup refills up to boostMax, and the HUD needle spans 0..boostMax.
     */
    public static int startCooldown = 25000;
    public static int boostMax = 25000;
    /** Added to a template's baseHealth on every respawn. */
    public static int healthBonus = 0;
    /** Damage dealt by a Character's shot, four times as much while its power-up runs. */
    public static int bulletDamage = 30;
    /** Damage dealt by a missile hit. */
    public static int crashDamage = 100;
    /** Set per difficulty when a level loads; nothing reads them. */
    public static int speedLimit = 35000;
    public static int speedOffset = 0;
    /** Passed to the demo-mode Overlay when the game screen is built. */
    public static Byte overlayConfig = new Byte((byte) 0);
}
