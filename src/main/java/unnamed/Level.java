/*
 * Holds one playable level in fixed pools of heroes, tile entities, checkpoints, placements and
 * missiles, all built once by the constructor and refilled by each loadLevel call. loadLevel
 * parses a map resource into those pools and the tileTypes array, then loadContent prunes
 * templates and loads layer textures and the palette into the TileMap renderer, and optionally
 * loadSavedState reads the save record. Object templates live in objectTable, which the
 * constructor fills; pruneObjects drops templates the map does not use, except cached refs and the
 * hero template. Loading stops at each checkpoint where the screen reports started.
 */
package unnamed;

import GameState.SavedContainer;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Level {

    /**
     * Assigned by the constructor's last line, so it points at the most recently built Level.
     */
    public static Level instance;
    public Checkpoint[] checkpoints;
    public Placement[] sprites;
    /**
     * Filled by initCachedRefs with five templates that pruneObjects never removes.
     */
    public Object[] cachedRefs;//object templates
    public TrailedMissile[] missiles;
    public Character[] heroes;
    public GameEntity[] tiles;
    private SkyGradient palette;
    /**
     * Read from the map as a power-of-two exponent: a byte of 6 gives 64.
     */
    public int mapW;
    public int mapH;
    private TextureSet mainLayer;
    private TextureSet overlayLayer;
    public boolean lockedView = false;
    public boolean secondMapFlag = false;
    public byte formatVersion;
    /**
     * Five values read from the map and handed to the main layer's buildShades.
     */
    public int[] mainLayerOffsets;
    public int[] overlayOffsets;
    public String layerPath;
    public String overlayPath;
    public String palettePath;
    /**
     * Number of filled slots in sprites after a load, never more than the 150-slot pool.
     */
    public int spriteCount;
    public ObjectDefs objectDefs;
    public Hashtable objectTable;//holds objectDefs
    public int stepCount = 0;
    public int[] layerColors = {-1714491137, -1714491137, -1714491137, -1714491137, -1714491137};
    /**
     * Always heroes[0]; setHeroReserve writes through it, so a Level must be constructed first.
     */
    public static Character primaryHero;
    /**
     * Replaced by the first stored record in loadSavedState and written back by saveState.
     */
    private SavedContainer savedState = null;
    
    /**
     * objectTable must exist before ObjectDefs fills it and before initCachedRefs resolves from it.
     * instance is assigned last.
     */
    public Level() {
        objectTable = new Hashtable();
        objectDefs = new ObjectDefs("/objects.obj", objectTable);
        initCachedRefs();
        savedState = new SavedContainer();
        // The store holds one saved game, and a store's first record takes the id 1.
        savedState.setId(1);
        // Makes sure the "save" store exists before any later load or save touches it.
        RecordStoreUtil.createStore("save");
        // A single hero slot; loadLevel reads only the first player's position into it.
        heroes = new Character[1];
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = new Character();
        }
        primaryHero = heroes[0];
        tiles = new GameEntity[15];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new GameEntity();
        }
        checkpoints = new Checkpoint[10];
        for (int i = 0; i < checkpoints.length; i++) {
            checkpoints[i] = new Checkpoint();
        }
        // 150 slots, the same cap loadLevel applies to the map's object count.
        sprites = new Placement[150];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Placement();
        }
        // 2048 cells; the map's tile runs must total no more than this or decoding throws.
        tileTypes = new byte[0x800];
        missiles = new TrailedMissile[3];
        for (int i = 0; i < missiles.length; i++) {
            missiles[i] = new TrailedMissile();
            // Missiles start non-updatable, as resetAll also leaves them.
            missiles[i].updatable = false;
        }
        mainLayer = new TextureSet();
        overlayLayer = new TextureSet();
        mainLayerOffsets = new int[5];
        overlayOffsets = new int[5];
        palette = new SkyGradient();
        renderer = new TileMap();
        instance = this;
    }
  
    
    /**
     * Difficulty 0 to 2 sets the speed limit and offset; any other value leaves both unchanged.
     */
    private static void applyDifficulty() {
        int offset;
        switch (SettingsStore.difficulty) {
            case 0:
                Balance.speedLimit = 40000;
                offset = 96;
                break;
            case 1:
                Balance.speedLimit = 35000;
                offset = 0;
                break;
            case 2:
                Balance.speedLimit = 30000;
                offset = -96;
                break;
            default:
                return;
        }
        // Reached only for difficulties 0 to 2, since the default case returns before this line.
        Balance.speedOffset = offset;
    }
    public int cameraSetting;
    public byte heroTemplateIndex;
    public byte[] tileTypes;
    public TileMap renderer;
    public int heroCount;

    /**
     * Fields must be read in exactly this order because the stream has no markers: header, player
     * positions, object placements, resource paths, layer offsets, camera setting, view flags,
     * then tile runs. Any exception sends the engine to state -1 with the message and skips
     * content loading. Reported progress runs 3, 5 to 64, 65 to 69, 72, 73, 75, then 80 to 98
     * inside loadContent, and ends at 100.
     */
    public final void loadLevel(String mapPath, LoadingScreen screen, boolean loadPlayers) {
        applyDifficulty();
        stepCount = 0;
        // collected counts placements whose template has faction 1, so it is reset for every map.
        LoadingScreen.loadState.collected = 0;
        LoadingScreen.loadState.pending = 0;
        DataInputStream in = null;
        try {
            in = new DataInputStream(getClass().getResourceAsStream(mapPath));
            formatVersion = in.readByte();
            mapW = 1 << in.readByte();
            mapH = 1 << in.readByte();
            this.heroTemplateIndex = in.readByte();
            int nPlayers = in.readByte();
            // Fixed at one iteration to match the single hero slot, whatever nPlayers says.
            for (int i = 0; i < 1; ++i) {
                int _nx = in.readShort();
                // Positions become fixed-point with 12 fraction bits: a stored 3 becomes 12288.
                _nx <<= 12;
                heroes[i].savedPosition.x = _nx;
                int _ny = in.readShort();
                _ny <<= 12;
                heroes[i].savedPosition.y = _ny;
                // lastPosition starts equal to savedPosition.
                heroes[i].lastPosition.copyFrom(heroes[i].savedPosition);
                heroes[i].spawnFromTemplate(ObjectDefs.entries[this.heroTemplateIndex], objectTable);
                if (screen.started) {
                    in.close();
                    return;
                }
            }
            // Positions of further players are skipped.
            for (int i = 1; i < nPlayers; ++i) {
                in.readShort();
                in.readShort();
                if (screen.started) {
                    in.close();
                    return;
                }
            }
            // Caps at one hero: 0 players gives 0, 3 players gives 1.
            heroCount = nPlayers < 1 ? nPlayers : 1;
            if (screen != null) {
                screen.onProgress(3, this);
            }
            int objectCount = in.readShort();
            // With 200 objects, 150 are read and 50 skipped; with fewer than 150, skippedCount is
            // negative and the skip loop does not run.
            spriteCount = objectCount <= 150 ? objectCount : 0x96;
            int skippedCount = objectCount - 150;
            // Cleared so that only types placed on this map end up marked; pruneObjects relies on
            // these flags.
            for (int i = 0; i < ObjectDefs.loaded.length; i++) {
                ObjectDefs.loaded[i] = false;
            }
            int placed = 0;
            for (int i = 0; i < spriteCount; i++) {
                byte type = in.readByte();
                if (screen != null) {
                    // Spreads progress over 5 to 64: with 150 objects, i = 75 reports 5 + 30 = 35.
                    screen.onProgress(0x5 + ((i * 0x3c) / spriteCount), this);
                }
                if (screen.started) {
                    in.close();
                    return;
                }
                if (ObjectDefs.entries[type].faction == 1) {
                    LoadingScreen.loadState.collected++;
                }
                // type indexes entries and loaded, so the map must hold a non-negative type within
                // their range.
                sprites[placed].code = type;
                sprites[placed].state.x = in.readShort();
                sprites[placed].state.x <<= 12;
                sprites[placed].state.y = in.readShort();
                sprites[placed].state.y <<= 12;
                placed++;
                ObjectDefs.loaded[type] = true;
            }
            spriteCount = placed;
            // Objects beyond the first 150 are skipped.
            for (int i = 0; i < skippedCount; i++) {
                in.readByte();
                in.readShort();
                in.readShort();
                if (screen != null) {
                    // Progress for skipped objects spans 65 to 69.
                    screen.onProgress(0x41 + ((i * 0x5) / skippedCount), this);
                }
                if (screen.started) {
                    in.close();
                    return;
                }
            }
            int hasOverlay = in.readByte();
            layerPath = in.readUTF();
            // An overlay path is present in the stream only when the flag byte is positive.
            overlayPath = hasOverlay > 0 ? in.readUTF() : null;
            palettePath = in.readUTF();
            if (screen != null) {
                screen.onProgress(72, this);
            }
            if (screen.started) {
                in.close();
                return;
            }
            for (int i = 0; i < 5; i++) {
                mainLayerOffsets[i] = in.readInt();
                if (screen.started) {
                    in.close();
                    return;
                }
            }
            for (int i = 0; i < 5; i++) {
                overlayOffsets[i] = in.readInt();
                if (screen.started) {
                    in.close();
                    return;
                }
            }
            cameraSetting = in.readInt();
            if (screen != null) {
                screen.onProgress(73, this);
            }
            if (screen.started) {
                in.close();
                return;
            }
            // Each flag is true only when its byte is exactly 1.
            this.lockedView = in.readByte() == 1;
            this.secondMapFlag = in.readByte() == 1;
            // Run-length encoded tile data: value, then run length.
            short runCount = in.readShort();
            int pos = 0;
            for (int i = 0; i < runCount; i++) {
                byte value = in.readByte();
                byte runLength = in.readByte();
                // runLength is a signed byte, so a stored value above 127 is negative and writes
                // nothing. Runs (3,4) then (0,2) fill 3,3,3,3,0,0.
                for (int j = 0; j < runLength; j++) {
                    tileTypes[pos++] = value;
                }
            }
            if (screen != null) {
                screen.onProgress(75, this);
            }
            if (screen.started) {
                in.close();
                return;
            }
            // Closed before loadContent opens its own resource streams.
            in.close();
        } catch (Exception ex) {
            // A map that cannot be read is not played: the stream is closed and the error state
            // shows what went wrong.
            ex.printStackTrace();
            try { in.close(); } catch (Exception e) { }
            // State -1 carries the exception text to the engine; returning here skips loadContent,
            // the save record and the final progress.
            screen.engine.changeState(new Byte((byte) -1), ex.toString());
            return;
        }
        // Reached only after a full parse; every early return above skips it.
        loadContent(screen);
        if (loadPlayers) {
            // The save record is read only when the caller asks for players.
            loadSavedState();
        }
        if (screen != null) {
            screen.onProgress(100, this);
        }
    }

    /**
     * Clears tile slots, prunes templates, loads and shades the main layer, builds the camera
     * palette, loads the overlay if the map names one, configures the renderer, then loads the
     * palette. Exceptions are printed and swallowed, and an early return only leaves this method,
     * so loadLevel still goes on to the save record and progress 100.
     */
    private void loadContent(LoadingScreen screen) {
        try {
            for (int i = 0; i < tiles.length; i++) {
                tiles[i].updatable = false;
                tiles[i].active = false;
                // Frames from the previous level are dropped before new content loads.
                tiles[i].clearFrames();
            }
            if (screen != null) {
                screen.onProgress(80, this);
            }
            if (screen.started) {
                return;
            }
            // Pruning and its garbage collections run before the layer textures are loaded.
            pruneObjects(screen);
            mainLayer.load(new RleSprite(new DataInputStream(getClass().getResourceAsStream(layerPath)), true), 0x20);
            if (screen.started) {
                return;
            }
            mainLayer.buildShades(mainLayerOffsets);
            Camera.buildPalette(cameraSetting);
            if (screen.started) {
                return;
            }
            if (screen != null) {
                screen.onProgress(0x60, this);
            }
            if (overlayPath != null) {
                overlayLayer.load(new RleSprite(new DataInputStream(getClass().getResourceAsStream(overlayPath)), true), 0x20);
                if (screen.started) {
                    return;
                }
                overlayLayer.buildShades(overlayOffsets);
                // Both branches set the same map; they differ only in whether an overlay layer is
                // passed.
                renderer.setMap(tileTypes, mapW, mapH, 0x20, 1, false, 0x7f);
                renderer.setLayers(mainLayer, overlayLayer);
            } else {
                renderer.setMap(tileTypes, mapW, mapH, 0x20, 1, false, 0x7f);
                renderer.setLayers(mainLayer, null);
            }
            if (screen.started) {
                return;
            }
            if (screen != null) {
                screen.onProgress(0x62, this);
            }
            // The palette is loaded last, after the renderer has its layers.
            palette.load(palettePath);
            renderer.setPalette(palette);

            if (screen.started) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds shades without reloading textures and without changing mainLayerOffsets, so a later
     * load uses the map's values again.
     */
    public final void setMainLayerOffsets(int[] i) {
        mainLayer.buildShades(i);
    }

    public final void setOverlayOffsets(int[] i) {
        overlayLayer.buildShades(i);
    }

    /**
     * Compares by identity with each cached ref and with the resolved hero template, which
     * therefore also survives pruning.
     */
    private boolean isCachedRef(Object obj) {
        for (int i = 0; i < cachedRefs.length; i++) {
            if (obj == cachedRefs[i]) {
                return true;
            }
        }
        if (ObjectDefs.entries[heroTemplateIndex].resolve(objectTable) == obj) {
            return true;
        }
        return false;
    }

    /**
     * Templates 1 and 4 must be DirectionalMap instances; both are marked invalid. A
     * NullPointerException stops filling at that point, leaving the remaining slots null.
     */
    private void initCachedRefs() {
        cachedRefs = new Object[5];
        try {
            cachedRefs[0] = ObjectDefs.missileEntry.resolve(objectTable);
            cachedRefs[1] = Balance.explosionEntry.resolve(objectTable);
            cachedRefs[2] = Balance.bonusEntry.resolve(objectTable);
            cachedRefs[3] = Balance.fuelEntry.resolve(objectTable);
            cachedRefs[4] = Balance.crosshairEntry.resolve(objectTable);
            ((DirectionalMap) cachedRefs[1]).valid = false;
            ((DirectionalMap) cachedRefs[4]).valid = false;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each template the map did not place, that canLoad accepts and that is not protected,
     * removes the first table key whose value is identical to the resolved template. It then
     * re-resolves every template the map uses, with a garbage collection after each pass.
     */
    private void pruneObjects(LoadingScreen screen) {
        for (int i = 0; i < ObjectDefs.entries.length; i++) {
            // Progress spans 80 to 94 across all template entries.
            screen.onProgress(0x50 + ((i * 0xf) / ObjectDefs.entries.length), this);
            if (ObjectDefs.loaded[i]
                    || !ObjectDefs.entries[i].canLoad(objectTable)
                    || isCachedRef(ObjectDefs.entries[i].resolve(objectTable))) {
                continue;
            }
            Object key = null;
            Enumeration e = objectTable.keys();
            // Scanning stops at the first key whose value matches.
            while (e.hasMoreElements()
                    && (key == null)) {
                key = e.nextElement();
                if (objectTable.get(key) != ObjectDefs.entries[i].resolve(objectTable)) {
                    key = null;
                }
            }
            if (key != null) {
                objectTable.remove(key);
                if (objectTable.get(key) != null) {
                    objectTable.remove(objectTable.get(key));
                }
            }
        }
        System.gc();
        for (int i = 0; i < ObjectDefs.entries.length; i++) {
            if (ObjectDefs.loaded[i]) {
                // Resolved for its effect on objectTable; the result is not kept.
                ObjectDefs.entries[i].resolve(objectTable);
            }
        }
        System.gc();
    }

    /**
     * Cooldown ends at 10000; dead tiles and slots no object fills stay non-updatable; all missiles
     * are deactivated.
     */
    public final void resetAll() {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].cooldown = 0;
            tiles[i].cooldown = 0x2710;
            tiles[i].updatable = tiles[i].active && !tiles[i].dead;
        }
        for (int j = 0; j < heroes.length; j++) {
            // Each hero restores its own state.
            heroes[j].reset();
        }
        for (int i = 0; i < missiles.length; i++) {
            missiles[i].updatable = false;
            missiles[i].active = false;
        }
    }

    /**
     * Writes through primaryHero, which needs a constructed Level.
     */
    public static void setHeroReserve(byte b) {
        primaryHero.reserve = b;
    }

    /**
     * Reads all records of the "save" store as SavedContainer and keeps only the first. An empty
     * store or a failed read leaves the current savedState in place.
     */
    private void loadSavedState() {
        Vector records = null;
        RecordStoreUtil.createStore("save");
        try {
            records = RecordStoreUtil.loadRecords("save", Class.forName("GameState.SavedContainer"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (records != null) {
            if (records.size() == 0) {
                return;
            }
            savedState = (SavedContainer) records.elementAt(0);
        }
    }

    /**
     * Writes savedState, which keeps id 1 from the constructor unless a loaded record replaced it.
     */
    public final void saveState() {
        RecordStoreUtil.saveRecord("save", savedState);
    }
}
