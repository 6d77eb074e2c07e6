/*
 * Starts the game. create waits for the loading atlas, then starts a background thread that loads
 * spines for every SpineInfo whose C code is not an excluded atlas. It also queues the startup
 * atlases, fonts and every audio file, then switches to LoadingScreen2. preloadAudio is a separate
 * static step: it blocks until all queued assets finish, gives the loaded music and sounds to the
 * platform sound manager, and starts that manager's playback timer, reading each file by the same
 * music/ path that loadSoundFiles queues. pause and resume also pause and resume platform sound.
 */
package com.game.entry;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.platform.EventListener;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Timer;

public final class LoadingScreen extends GameCore {
    public static void preloadAudio() {
        SoundManager soundManager = Platform.getInstance().getSoundManager();
    	AssetManager assets = GeomUtil.getAssetManager();
    	// finishLoading blocks until every queued asset is loaded, so the get calls below find
    	// them ready.
    	assets.finishLoading();

    	String[] musicFiles = AudioFiles.musicFiles;
    	String[] soundFiles = AudioFiles.soundFiles;
    	Music[] musics = new Music[musicFiles.length];
    	Sound[] sounds = new Sound[soundFiles.length];
    	try {
			// Every track is set to loop first; tracks 3 and 1 are switched back to non-looping
			// below.
			for (int i = 0, len = musicFiles.length; i < len; ++i) {
				musics[i] = assets.get("music/" + musicFiles[i], Music.class);
				musics[i].setLooping(true);
			}
			for (int i = 0, len = soundFiles.length; i < len; ++i) {
				sounds[i] = assets.get("music/" + soundFiles[i], Sound.class);
			}
			soundManager.musicTracks = musics;
			soundManager.sounds = sounds;
			// Track ids 3 and 1 stop looping and report completion to the sound manager's
			// musicListener; an id for which getMusic returns null is skipped.
			int[] loops = new int[]{3, 1};
			for (int trackId : loops) {
				Music sel = soundManager.getMusic(trackId);
				if (sel == null) {
					continue;
				}
				sel.setLooping(false);
				sel.setOnCompletionListener(soundManager.musicListener);
			}

			soundManager.timer = new Timer();
			// The task first runs after 500 ms and then every 20 ms, on the timer's own thread.
			soundManager.timer.schedule(new SoundPlayTask(soundManager), 
				500, 20);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

    private void loadSoundFiles() {
    	String[] musicFiles = AudioFiles.musicFiles;
    	for (String fileName : musicFiles) {
    		assets.load("music/" + fileName, Music.class);
    	}
    	String[] soundFiles = AudioFiles.soundFiles;
    	for (String fileName : soundFiles) {
    		assets.load("music/" + fileName, Sound.class);
    	}
    }

    public void create() {
        super.create();
        Platform.getInstance().setFullView();

        final TextureAtlas loadingAtlas;
        assets.load("loadingGame.atlas", TextureAtlas.class);
        PlatformNotifier.send(20);
        // Blocks so the loading atlas can be read right away for the bar below.
        assets.finishLoading();
        Collection<SpineInfo> spines = Platform.getInstance().getGameData().getSpines();

        { // 加载动画
            loadingAtlas = assets.get("loadingGame.atlas", TextureAtlas.class);
            TextureAtlas.AtlasRegion bgBar = loadingAtlas.findRegion("bgBar");
            final com.esotericsoftware.spine.ext.a loadingBar = new com.esotericsoftware.spine.ext.a(bgBar);
            final ArrayList<SpineInfo> list = new ArrayList<SpineInfo>();
            // Spines whose C code names one of these atlases are left out of the background load.
            HashSet<String> excluded = new HashSet<String>(5);
            excluded.add("submarine.atlas");
            excluded.add("kongfu.atlas");
            excluded.add("robot.atlas");
            excluded.add("ca.atlas");
            excluded.add("bgTower.atlas");
            excluded.add("bgRobot.atlas");
            for (SpineInfo spine : spines) {
                String c = spine.getCodeC();
                if (!excluded.contains(c)) {
                    list.add(spine);
                }
            }
            // Spines load on a separate thread so create can go on queuing assets; after the
            // thread starts, create no longer touches the list.
            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < list.size(); ++i) {
                        Platform.getInstance().loadSpine(list.get(i), loadingBar);
                    }
                }
            }).start();
        }

        Array<String> files = AudioFiles.getAtlasList();
        for (int i = 0; i < files.size; ++i) {
            GeomUtil.loadAsset(files.get(i), TextureAtlas.class);
        }

        files = AudioFiles.getFontList();
        for (int i = 0; i < files.size; ++i) {
            GeomUtil.loadAsset(files.get(i), BitmapFont.class);
        }

        loadSoundFiles();

        this.setScreen(new LoadingScreen2(this));
        applyScreenChange();
    }

    public void dispose() {
        Array<String> files = AudioFiles.getDisposableList();
        for (String assetName : files) {
            GeomUtil.unloadAsset(assetName);
        }
        files.clear();

        super.dispose();
    }

    @Override
    public void pause() {
        super.pause();

        Platform.getInstance().getSoundManager().pauseAll();
        Platform.getInstance().onPause();

        System.out.println("main game pause");
    }

    @Override
    public void resume() {
        super.resume();

        Platform platform = Platform.getInstance();
        EventListener.EventData evtData = platform.getEventData();
        evtData.success = true;
        // Event 41 receives the EventData with success preset to true, and sound resumes only if
        // the listener leaves it true.
        platform.getEventListener().onEvent(41, evtData);
        if (evtData.success) {
            Platform.getInstance().getSoundManager().resumeAll();
        }
        System.out.println("main game resume");
    }
}
