/*
 * Plays sound effects and music from the sounds and musicTracks arrays, holding each effect
 * request in a pooled SoundEntry. playSoundTagged queues entries in soundQueue; SoundPlayTask pops
 * them and plays each one, then frees it to soundPool or keeps it in activeSounds if it loops. The
 * stop methods mark queued entries inactive, or remove and free active ones, and pauseAll and
 * resumeAll set the paused flag the task checks. The methods here that change the queue or
 * activeSounds lock on the instance, the same monitor SoundPlayTask holds while popping.
 */
package com.game.entry;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

public final class SoundManager {

    private int volumeLevel = 1;
    /**
     * Set by pauseAll and cleared by resumeAll; while it is true SoundPlayTask leaves queued
     * entries untouched.
     */
    boolean paused;
    Timer timer;

    /**
     * One play request. tag groups entries for stopSoundsWithId (-1 from playEffect), soundId
     * holds the instance id returned by play or loop, and active false tells SoundPlayTask to
     * recycle the entry without playing it.
     */
    static final class SoundEntry {

        Sound sound;
        long soundId;
        int tag;
        boolean looping;
        boolean active;

        SoundEntry() {}
    }

    /** FIFO queue for outgoing sounds awaiting playback. */
    final Queue<SoundEntry> soundQueue = new Queue<SoundEntry>();
    /** Currently active looping sounds. */
    final Array<SoundEntry> activeSounds = new Array<SoundEntry>();
    /** Temporary snapshot list of pending sounds for stop operations. */
    final ArrayList<SoundEntry> pendingSounds = new ArrayList<SoundEntry>(8);

    /**
     * Recycles SoundEntry objects. playSoundTagged overwrites sound, tag, looping and active after
     * each obtain, so earlier values do not carry over in those fields.
     */
    final Pool<SoundEntry> soundPool = new Pool() {

        @Override
        protected final Object newObject() {
            return new SoundEntry();
        }
    };

    /**
     * When a track ends, switches to track 2 through playMusic; if track 2 is already current and
     * not playing, playMusic starts it again.
     */
    Music.OnCompletionListener musicListener = new Music.OnCompletionListener() {

        @Override
        public final void onCompletion(Music music) {
            SoundManager.this.playMusic(2);
        }
    };

    Music[] musicTracks;
    Sound[] sounds;
    Music music;
    SaveData settings = Platform.getInstance().getSaveData();

    /**
     * Returns null when the array is missing or the id is outside 0 to length-1, for example -1 or
     * musicTracks.length; playMusic treats null as nothing to do.
     */
    public final Music getMusic(int id) {
        if (this.musicTracks != null) {
            if (id >= 0 && id < this.musicTracks.length) {
                return this.musicTracks[id];
            }
        }
        return null;
    }

    public final void pauseMusic() {
        try {
            if (this.music != null) {
                this.music.pause();
            }
        } catch (Throwable t) {}
    }

    /**
     * Resumes each active looping instance by its stored soundId and clears paused so the task
     * plays queued entries again. Music restarts only if music is on and a track has been chosen.
     */
    public final void resumeAll() {
        synchronized (this) {
            try {
                if (this.settings.isSoundOn() && this.settings.isSoundOn()) {
                    this.paused = false;
                    Iterator<SoundEntry> it = this.activeSounds.iterator();
                    SoundEntry se;
                    while (it.hasNext()) {
                        se = it.next();
                        se.sound.resume(se.soundId);
                    }
                }
                if (this.settings.isMusicOn() && this.music != null) {
                    this.music.play();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public final void resumeMusic() {
        try {
            if (this.settings.isMusicOn() && this.music != null) {
                this.music.play();
            }
        } catch (Throwable t) {}
    }

    public final void stopMusic() {
        try {
            if (this.music != null) {
                this.music.stop();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * paused is set only when sound is on; with sound off it keeps its previous value.
     */
    public final void pauseAll() {
        synchronized (this) {
            try {
                if (this.settings.isSoundOn()) {
                    this.paused = true;
                    Iterator<SoundEntry> it = this.activeSounds.iterator();
                    SoundEntry se;
                    while (it.hasNext()) {
                        se = it.next();
                        se.sound.pause(se.soundId);
                    }
                }
                if (this.settings.isMusicOn() && this.music != null) {
                    this.music.pause();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public final void playEffect(int id) {
        playSoundTagged(id, -1);
    }

    /**
     * The new track becomes current even with music off, so resumeMusic or resumeAll can start it
     * later. Choosing the current track again restarts it only if it is not playing; choosing a
     * different track stops the previous one first.
     */
    public final void playMusic(int id) {
        try {
            Music next = getMusic(id);
            if (next == null) {
                return;
            }
            Music prev = this.music;
            this.music = next;
            if (this.settings.isMusicOn()) {
                if (prev == next) {
                    if (!prev.isPlaying()) {
                        next.play();
                    }
                } else {
                    if (prev != null) {
                        prev.stop();
                    }
                    next.play();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Walks activeSounds from the end so removeIndex does not shift entries not yet visited. Each
     * match is stopped by its instance id, marked inactive and returned to the pool.
     */
    public final void stopSoundsWithId(int tag) {
        synchronized (this) {
            try {
                for (int i = this.activeSounds.size; --i >= 0;) {
                    SoundEntry se = this.activeSounds.get(i);
                    if (se.tag == tag) {
                        se.sound.stop(se.soundId);
                        this.activeSounds.removeIndex(i);
                        se.active = false;
                        this.soundPool.free(se);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Stops every instance of the Sound at soundIndex and drops its entries from activeSounds.
     * Queued entries for the same Sound are marked inactive, so SoundPlayTask frees them instead
     * of playing them.
     */
    public final void stopSound(int soundIndex) {
        Sound s = getSound(soundIndex);
        if (s == null) {
            return;
        }

        synchronized (this) {
            try {
                s.stop();

                for (int i = this.activeSounds.size; --i >= 0;) {
                    SoundEntry se = this.activeSounds.get(i);
                    if (se.sound == s) {
                        this.activeSounds.removeIndex(i);
                        this.soundPool.free(se);
                    }
                }

                // pendingSounds is reused as scratch space: it collects the queue contents,
                // frontList from head onward and then all of backList, before the flags are
                // changed.
                this.pendingSounds.clear();
                Queue<SoundEntry> queue = this.soundQueue;
                ArrayList<SoundEntry> snapshot = this.pendingSounds;

                for (int i = queue.head; i < queue.frontList.size(); i++) {
                    snapshot.add((SoundEntry) queue.frontList.get(i));
                }
                for (SoundEntry se : queue.backList) {
                    snapshot.add(se);
                }
                for (SoundEntry se : this.pendingSounds) {
                    if (se.sound == s) {
                        se.active = false;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns before taking a pool entry when sound is off or the id has no Sound. Entries are
     * only queued here; playback happens when SoundPlayTask runs.
     */
    public final void playSoundTagged(int soundId, int tag) {
        try {
            if (!this.settings.isSoundOn()) {
                return;
            }
            Sound s = getSound(soundId);
            if (s == null) {
                return;
            }
            SoundEntry se = this.soundPool.obtain();
            se.sound = s;
            se.tag = tag;
            se.looping = false;
            se.active = true;

            synchronized (this) {
                // For the Sound at index 31 a new request is dropped while one is still queued;
                // three quick calls leave one queued entry if the task has not run in between.
                if (se.sound == this.sounds[31]) {
                    // Queue this sound only if it is not already waiting.
                    Queue<SoundEntry> queue = this.soundQueue;
                    int count = 0;
                    for (int i = 0, n = queue.size(); i < n; i++) {
                        if (queue.get(i).sound == se.sound) {
                            count++;
                        }
                    }
                    if (count <= 0) {
                        queue.push(se);
                    }
                } else {
                    this.soundQueue.push(se);
                }
            }
        } catch (Throwable t) {}
    }

    /**
     * Unlike resumeMusic, this ignores the music setting.
     */
    public final void setMusicPlaying(boolean playing) {
        if (this.music != null) {
            try {
                if (playing) {
                    this.music.play();
                } else {
                    this.music.pause();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Uses the same bounds rule as getMusic: null for a missing array or an out-of-range id.
     */
    private Sound getSound(int id) {
        if (this.sounds != null) {
            if (id >= 0 && id < this.sounds.length) {
                return this.sounds[id];
            }
        }
        return null;
    }
}
