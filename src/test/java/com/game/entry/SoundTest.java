/*
 * Two tests of the sound manager. The first runs the game to check that a tap plays the click
 * effect, that the fight music replaces the menu track in a level, and that losing and regaining
 * window focus pauses and resumes it. The second swaps the manager's sounds for counting ones and
 * runs the SoundPlayTask by hand, so every play, loop, stop and pause can be counted. That second
 * test covers waiting entries, pausing, stopping by index and by tag, and the sound setting.
 */
package com.game.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.StickActivity;
import com.alralor.scene.platform.Platform;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntArray;
import com.melvonex.newworld.ui.MapScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 19: effects play by id, the music follows the scene and window focus pauses and resumes them. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    /** How often the backend's Sound has been played (it keeps the streams of its last 8 plays). */
    private static int plays(Sound sound) throws Exception {
        // The backend Sound keeps its stream ids in a private field, read here by reflection.
        Field streams = sound.getClass().getDeclaredField("streamIds");
        streams.setAccessible(true);
        return ((IntArray) streams.get(sound)).size;
    }

    @Test
    public void effectsAndMusicFollowTheGameAndTheWindowFocus() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("FM=false,tutT=false");
        assertTrue(game.until(12, () -> game.screen() instanceof MainMenuScreen));
        game.run(0.5f);
        SoundManager sound = Platform.getInstance().getSoundManager();
        assertTrue("the menu track", sound.music == sound.getMusic(2) && sound.music.isPlaying());

        // The count is taken before the tap so that only the click from this tap is measured.
        int clicks = plays(sound.sounds[4]);
        game.tap(400, 185);
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen && plays(sound.sounds[4]) == clicks + 1));

        game.tap(400, 240);  // level 1: the tower, briefing first
        Music fight = sound.getMusic(0);
        // The tower level's track is music 0, and it replaces the menu's music 2.
        assertTrue(game.until(15, () -> sound.music == fight && fight.isPlaying()));
        assertFalse(sound.getMusic(2).isPlaying());

        // Focus changes go through the host's controller, as the window would send them.
        game.controller.windowFocusChanged(false);
        game.run(0.3f);
        assertFalse("paused without focus", fight.isPlaying());
        game.controller.windowFocusChanged(true);
        game.run(0.1f);
        assertTrue("resumed with focus", fight.isPlaying());
    }

    /** A Sound that counts what is asked of it. */
    static final class CountingSound implements Sound {
        /**
         * Counters for each kind of request; the lists keep the stream ids passed to the per-id
         * stop and pause methods.
         */
        int plays, loops, stops;
        final List<Long> stopped = new ArrayList<Long>(), paused = new ArrayList<Long>();
        /**
         * Ids start at 100 and rise by one per play or loop, so each stream can be told apart in
         * the stopped and paused lists.
         */
        private long nextId = 100;

        public long play() { plays++; return nextId++; }
        public long play(float volume) { return play(); }
        public long play(float volume, float pitch, float pan) { return play(); }
        public long loop() { loops++; return nextId++; }
        public long loop(float volume) { return loop(); }
        public long loop(float volume, float pitch, float pan) { return loop(); }
        public void stop() { stops++; }
        public void pause() {}
        public void resume() {}
        public void dispose() {}
        public void stop(long id) { stopped.add(id); }
        public void pause(long id) { paused.add(id); }
        public void resume(long id) {}
        public void setLooping(long id, boolean looping) {}
        public void setPitch(long id, float pitch) {}
        public void setVolume(long id, float volume) {}
        public void setPan(long id, float pan, float volume) {}
        public void setPriority(long id, int priority) {}
    }

    /**
     * Calls run ten times in place of the timer thread, more times than there are entries queued
     * at any step below.
     */
    private static void drain(SoundPlayTask task) {
        for (int i = 0; i < 10; i++) task.run();
    }

    /** The queue the timer thread plays from: sound 31 waits once, pause holds the queue, stops by index and tag. */
    @Test
    public void soundQueueRules() {
        GameHost.assumeNativeLibraries();  // StickActivity is a libGDX AndroidApplication
        // SoundManager reaches the save data through Platform, so Platform needs an activity
        // first.
        Platform.init(Robolectric.buildActivity(StickActivity.class).get());
        SoundManager manager = new SoundManager();
        CountingSound[] sounds = new CountingSound[40];
        for (int i = 0; i < sounds.length; i++) sounds[i] = new CountingSound();
        // Forty counting sounds replace the manager's own, so every index used below, up to 31,
        // exists.
        manager.sounds = sounds;
        SoundPlayTask task = new SoundPlayTask(manager);

        manager.playEffect(31);
        manager.playEffect(5);
        manager.playEffect(31);
        manager.playEffect(5);
        drain(task);
        // Of the two requests for 31 made while it waits, only one plays; sound 5 has no such rule
        // and plays both times.
        assertEquals("31 is queued once while it waits", 1, sounds[31].plays);
        assertEquals(2, sounds[5].plays);
        manager.playEffect(31);
        drain(task);
        assertEquals("and again once it has played", 2, sounds[31].plays);

        manager.pauseAll();
        // Queued while paused, sound 6 waits until resumeAll.
        manager.playEffect(6);
        drain(task);
        assertEquals("nothing leaves the queue while paused", 0, sounds[6].plays);
        manager.resumeAll();
        drain(task);
        assertEquals(1, sounds[6].plays);

        manager.playEffect(7);
        manager.playSoundTagged(8, 3);
        manager.playEffect(7);
        // Both waiting entries for 7 are dropped and stop is called on the sound once; the tagged
        // entry for 8 is kept.
        manager.stopSound(7);
        drain(task);
        assertEquals("stopping by index drops the waiting entries", 0, sounds[7].plays);
        assertEquals(1, sounds[7].stops);
        assertEquals(1, sounds[8].plays);

        // Looping entries stay active with their tag until stopped by it.
        for (int i = 9; i <= 10; i++) {
            // Built by hand so they can be looping; sounds 9 and 10 get tags 1 and 2.
            SoundManager.SoundEntry entry = new SoundManager.SoundEntry();
            entry.sound = sounds[i];
            entry.tag = i - 8;
            entry.looping = true;
            entry.active = true;
            manager.soundQueue.push(entry);
        }
        drain(task);
        assertEquals(1, sounds[9].loops);
        assertEquals(2, manager.activeSounds.size);
        // Only the entry tagged 1 is stopped, by the stream id its loop returned.
        manager.stopSoundsWithId(1);
        assertEquals(1, sounds[9].stopped.size());
        assertTrue(sounds[10].stopped.isEmpty());
        assertEquals(1, manager.activeSounds.size);
        assertSame(sounds[10], manager.activeSounds.get(0).sound);
        // Pausing acts per stream on the loops still active.
        manager.pauseAll();
        assertEquals("the loop left is paused with the window", 1, sounds[10].paused.size());

        // With sound turned off in the save data, new effects are not queued even after resumeAll.
        Platform.getInstance().getSaveData().setSoundOn(false);
        manager.resumeAll();
        manager.playEffect(11);
        drain(task);
        assertEquals("nothing is queued with sound off", 0, sounds[11].plays);
    }
}
