package com.alralor.scene.platform;

import android.view.View;

import com.alralor.scene.GeomUtil;
import com.alralor.scene.StickActivity;
import com.alralor.scene.components.SpineComponent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonLoader;
import com.esotericsoftware.spine.i0;
import com.game.data.GameData;
import com.game.entry.SoundManager;
import com.melvonex.newworld.ui.VarStore;
import com.vellalio.smafdz.newworld.SpineInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The hub between the game and the activity: save data, game tables, sound, the shared VarStore, the
 * polygon batch and skeleton data for spine drawing, and the events sent to the activity.
 * StickActivity creates it in onCreate, before libGDX starts; what needs libGDX is made on first use.
 */
public final class Platform {
    private static Platform instance;

    private final StickActivity activity;
    private final SaveData saveData;
    private final SoundManager soundManager;
    private final VarStore varStore = new VarStore();
    private final Map<SpineInfo, i0> skeletons = new HashMap<SpineInfo, i0>();
    private final EventListener.EventData eventData = new EventListener.EventData();
    private GameData gameData;
    private PolygonSpriteBatch polygonBatch;
    private int currentLevel;
    private int lastPage;

    /** While success stays false, PlatformNotifier's phase events are sent. */
    public final EventListener.EventData statusData = new EventListener.EventData();
    /** Handed to the activity as event 6; its success answers PlatformNotifier.isEnabled. */
    public final EventListener.EventData queryData = new EventListener.EventData();

    private Platform(StickActivity activity) {
        this.activity = activity;
        instance = this;
        // The save data is loaded before the SoundManager, whose settings field reads it.
        saveData = new SaveData().load(activity.getPreferences("savedata"));
        soundManager = new SoundManager();
    }

    public static void init(StickActivity activity) {
        new Platform(activity);
    }

    /** Null until StickActivity.onCreate has run. */
    public static Platform getInstance() {
        return instance;
    }

    /** The font the AssetManager loaded under that name. */
    public static BitmapFont loadFont(String name) {
        return GeomUtil.getAssetManager().get(name, BitmapFont.class);
    }

    /** Makes sure the save data and the game tables are there; safe to call again. */
    public void init() {
        getGameData();
    }

    public SaveData getSaveData() {
        return saveData;
    }

    /** The tables of cs/*.csv, read on first use (they need Gdx.files). */
    public synchronized GameData getGameData() {
        if (gameData == null) {
            gameData = new GameData();
            gameData.loadAll();
        }
        return gameData;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EventListener getEventListener() {
        return activity;
    }

    public EventListener.EventData getEventData() {
        return eventData;
    }

    /** The one store shared by the HUD, the levels and the result panel. */
    public VarStore getVarStore() {
        return varStore;
    }

    public VarStore createVarStore() {
        return new VarStore();
    }

    /** The one batch spine skeletons are drawn with, made on the GL thread at first use. */
    public PolygonSpriteBatch getPolygonBatch() {
        if (polygonBatch == null) {
            polygonBatch = new PolygonSpriteBatch();
        }
        return polygonBatch;
    }

    /**
     * The skeleton data of a spine; the same SpineInfo always gives the same data. With loadAtlas, the atlas of
     * column C is loaded first when needed.
     */
    public i0 loadSkeletonData(SpineInfo info, boolean loadAtlas) {
        synchronized (skeletons) {
            i0 data = skeletons.get(info);
            if (data == null) {
                data = SkeletonLoader.read(Gdx.files.internal(info.getSkeletonPath()), null);
                skeletons.put(info, data);
            }
            // Without loadAtlas the atlas is only touched while the data has no regions yet (read ahead by
            // loadSpine); with it, the data is bound again to the atlas now loaded (it may have been unloaded
            // and loaded anew since).
            if (loadAtlas || !SkeletonLoader.isBound(data)) {
                SkeletonLoader.bind(data, GeomUtil.loadAtlas(info.getCodeC()));
            }
            return data;
        }
    }

    /** Reads a spine's skeleton file ahead, on LoadingScreen's worker thread: no GL and no AssetManager here. */
    public void loadSpine(SpineInfo info, com.esotericsoftware.spine.ext.a loader) {
        synchronized (skeletons) {
            if (skeletons.containsKey(info)) {
                return;
            }
        }
        // Read outside the lock, so that the GL thread waits for no file; the first data stored stays.
        i0 data = SkeletonLoader.read(Gdx.files.internal(info.getSkeletonPath()), loader);
        synchronized (skeletons) {
            if (!skeletons.containsKey(info)) {
                skeletons.put(info, data);
            }
        }
    }

    /** No shared skeleton listener is set: the components draw their skeletons as they are. */
    public SpineComponent.SkeletonListener getSpineListener() {
        return null;
    }

    /** The menu's first-run flow (intro, title sound) is phase 1. */
    public int getPhase() {
        return 1;
    }

    /** The first-run welcome is pending until SaveData.consumeFirstMessage clears "FM". */
    public boolean isIntroPending() {
        return saveData.getPrefs().getBoolean("FM", true);
    }

    /** The game has no daily-bonus layer to show. */
    public boolean isBonusReady() {
        return false;
    }

    /** The map level to show; 0 until the map has been left, which means the saved progress. */
    public int getCurrentLevel() {
        return currentLevel;
    }

    public void unlockLevel(int level) {
        currentLevel = level;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int page) {
        lastPage = page;
    }

    /** The save data stays loaded; nothing to restore. */
    public void onResume() {
    }

    public void onPause() {
        saveData.save();
    }

    /** Hides the status and navigation bars. */
    public void setFullView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }
}
