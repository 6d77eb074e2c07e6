/*
 * Tracks the music stack and the sound plays in progress so they can be paused together. pauseAll
 * locks on the instance and pauses only the top music, which is the last element of musics.
 */
package com.game.entry;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public final class AudioManager {
    private static AudioManager instance;
    
    public static AudioManager getInstance() {
        return instance;
    }

    public interface Listener {
    }

    public static Listener listener = new Listener() {

    };

    /**
     * Poolable handle for one sound play; reset sets soundId to -1 so a recycled entry holds no
     * earlier sound.
     */
    public static final class PlayingSound implements Pool.Poolable {
        public Sound sound;
        public long soundId;
        public boolean looping;

        @Override
        public void reset() {
            sound = null;
            soundId = -1;
            looping = false;
        }
    }

    protected Array<Music> musics;
    protected Array<PlayingSound> playing;
    public void pauseAll() {
        synchronized (this) {
            try {
                if (musics.size > 0) {
                    Music curmusic = musics.peek();
                    if (curmusic != null) {
                        curmusic.pause();
                    }
                }
                for (PlayingSound ps : playing) {
                    ps.sound.pause(ps.soundId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
