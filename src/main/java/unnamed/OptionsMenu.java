/*
 * Settings screen for music and vibration, working on the shared SettingsStore fields. loadOptions
 * reads the first record of the options record store, or starts from defaults when reading fails
 * or finds nothing; saveOptions writes it back and collectGarbage calls it. The constructor builds
 * the menu, then applies the stored values. Key presses and actions go through setMusic and
 * setVibrate, which reduce values to 0 or 1 and switch music or vibration, and refreshItems
 * relabels the value items after each change.
 */
package unnamed;

import java.util.Vector;

public final class OptionsMenu extends GameScreen implements InputListener
{
    public static SettingsStore options;
    private int musicItem;
    /**
     * Indexed by musicOn and vibrationOn, so those must stay 0 or 1; onUpdate refills both
     * entries.
     */
    public static StringBuffer[] onOffLabels = {
        Strings.offText, Strings.onText
    };
    private int musicValueItem;
    private int vibrateValueItem;
    private int vibrateItem;
    private int backItem;

    public static void loadOptions()
    {
        Vector vector = null;
        RecordStoreUtil.createStore("options");

        try
        {
            // Any failure is printed and leaves vector null, which falls into the defaults below.
            vector = RecordStoreUtil.loadRecords("options", Class.forName("unnamed.SettingsStore"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (vector == null || vector.size() == 0)
        {
            options = new SettingsStore();
            SettingsStore.difficulty = 0;
            SettingsStore.musicOn = 0;
        }
        else
            options = (SettingsStore)vector.elementAt(0);
    }

    public OptionsMenu(Byte stateId, GameEngine engine)
    {
        super(stateId, engine);
        buildMenu();
        setDifficulty(SettingsStore.difficulty);
        setMusic(SettingsStore.musicOn);
        stage.items[musicValueItem].text = onOffLabels[SettingsStore.musicOn];
        stage.items[musicValueItem].layout(0, 0, TextRenderer.getInstance());
        setVibrate(SettingsStore.vibrationOn);
        stage.items[vibrateValueItem].text = onOffLabels[SettingsStore.vibrationOn];
        stage.items[vibrateValueItem].layout(0, 0, TextRenderer.getInstance());
    }

    public final void handleAction(int itemId)
    {
        // The pre-increment and the modulo in setMusic make this a toggle: 0 becomes 1 and turns
        // music on, while 1 becomes 2 and turns it off, storing 0.
        if (itemId == musicItem)
            setMusic(++SettingsStore.musicOn);

        if (itemId == vibrateItem)
            setVibrate(++SettingsStore.vibrationOn);

        if (itemId == backItem)
            engine.changeState(Balance.mainMenuId);

        refreshItems();
    }

    public static void saveOptions()
    {
        RecordStoreUtil.saveRecord("options", options);
    }

    public final void collectGarbage()
    {
        saveOptions();
    }

    /**
     * Clamps into 0 to 2, so 5 becomes 2 and -1 becomes 0.
     */
    public static void setDifficulty(byte level)
    {
        if (level < 0)
            level = 0;

        if (level > 2)
            level = 2;

        SettingsStore.difficulty = level;
    }

    public static void setMusic(byte value)
    {
        // Only an odd positive value turns music on: 3 gives on and 4 gives off. The volume
        // follows as 100 or 0.
        if ((byte)(value % 2) == 1)
        {
            SettingsStore.musicOn = 1;
            MusicController.selectMusic();
        }
        else
        {
            SettingsStore.musicOn = 0;
            MusicController.stopMusic();
        }

        AudioManager.setVolume(SettingsStore.musicOn * 100);
    }

    private static void setVibrate(byte value)
    {
        // Stores the value mod 2; a vibration of 400 confirms that vibration was switched on.
        SettingsStore.vibrationOn = (byte)(value % 2);

        if (SettingsStore.vibrationOn == 1)
            MusicController.playVibration(400);
    }

    private void refreshItems()
    {
        stage.items[musicValueItem].text = onOffLabels[SettingsStore.musicOn];
        stage.items[musicValueItem].layout(0, 0, TextRenderer.getInstance());
        stage.items[vibrateValueItem].text = onOffLabels[SettingsStore.vibrationOn];
        stage.items[vibrateValueItem].layout(0, 0, TextRenderer.getInstance());
    }

    public final void onKeyPressed(int keyCode)
    {
        // -7 and -6 are checked before any item test, so they act whatever item is selected.
        if (keyCode == -7)
            engine.changeState(Balance.mainMenuId);
        else if (keyCode == -6)
            handleAction(stage.selectedIndex);
        else if (stage.selectedIndex == musicItem)
        {
            // 54 and 52 are the MIDP KEY_NUM6 and KEY_NUM4 codes, accepted alongside -4 and -3 to
            // set a value on or off.
            if (keyCode == -4 || keyCode == 54)
                setMusic((byte)1);
            else if (keyCode == -3 || keyCode == 52)
                setMusic((byte)0);
        }
        else if (stage.selectedIndex == vibrateItem)
        {
            if (keyCode == -4 || keyCode == 54)
                setVibrate((byte)1);
            else if (keyCode == -3 || keyCode == 52)
                setVibrate((byte)0);
        }
        else if (stage.selectedIndex == backItem && (keyCode == -4 || keyCode == 54 || keyCode == -3 || keyCode == 52))
            handleAction(backItem);

        // The base screen still gets every key, then the labels are refreshed in case a value
        // changed.
        super.onKeyPressed(keyCode);
        refreshItems();
    }

    public final void onUpdate()
    {
        centerMessage = Strings.optionsTitle;
        topMessage = Strings.optionsHint;
        bottomMessage = Strings.optionsFooter;
        stage.items[musicItem].text = Strings.musicText;
        stage.items[vibrateItem].text = Strings.vibrationText;
        stage.items[backItem].text = Strings.backText;
        // Both label entries are rebuilt from Strings before the value items are laid out again.
        onOffLabels[0] = Strings.offText;
        onOffLabels[1] = Strings.onText;
        refreshItems();
    }

    private void buildMenu()
    {
        int[] itemSizes = new int[] {
            15, 50, 20, 15
        };
        stage = LayoutBuilder.create(5, new int[] {
            -1, 8, 8, 8, 8, -1
        }, itemSizes, 240, 320, (byte)0, (byte)0);
        stage.listener = this;
        // The ids returned by addItem are kept in fields that handleAction and onKeyPressed
        // compare with stage.selectedIndex; label widths come from each text's character count.
        musicItem = stage.addItem(4, TextRenderer.getInstance().widthOf(Strings.musicText.length()), GameScreen.lineHeight, 0, 1, 1, 17, 17, null, Strings.musicText, 0, 0);
        vibrateItem = stage.addItem(4, TextRenderer.getInstance().widthOf(Strings.vibrationText.length()), GameScreen.lineHeight, 1, 2, 1, 17, 17, null, Strings.vibrationText, 0, 0);
        backItem = stage.addItem(4, TextRenderer.getInstance().widthOf(Strings.backText.length()), GameScreen.lineHeight, 2, 3, 1, 17, 17, null, Strings.backText, 0, 0);
        // The value items start without text; refreshItems, called from onUpdate, fills them from
        // onOffLabels.
        musicValueItem = stage.addItem(2, GameScreen.lineSpacing * 6, GameScreen.lineHeight, -1, 1, 2, 20, 20, null, null, 0, 0);
        vibrateValueItem = stage.addItem(2, GameScreen.lineSpacing * 6, GameScreen.lineHeight, -1, 2, 2, 20, 20, null, null, 0, 0);
        onUpdate();
    }

    public final boolean onLoad(Object pid)
    {
        super.onLoad(pid);
        // Each entry resets the view to the stage's start position.
        stage.viewX = stage.startX;
        stage.viewY = stage.startY;
        refreshItems();
        return true;
    }
}
