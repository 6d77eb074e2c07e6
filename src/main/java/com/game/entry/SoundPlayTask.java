/*
 * Timer task that takes the first still-active entry from a SoundManager's queue on each run and
 * plays it.
 */
package com.game.entry;

import java.util.TimerTask;

final class SoundPlayTask extends TimerTask {

    final SoundManager manager;

    SoundPlayTask(SoundManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        SoundManager m = this.manager;

        // Does nothing while paused or with sound off, and the entries stay queued.
        if (!m.paused && m.settings.isSoundOn()) {
            SoundManager.SoundEntry se;
            synchronized (m) {
                // Take the next queued entry that is still active, recycling cancelled ones.
                while (true) {
                    Queue<SoundManager.SoundEntry> queue = m.soundQueue;
                    // The queue is empty once head has passed the end of frontList and backList
                    // holds nothing.
                    if (queue.head >= queue.frontList.size() && queue.backList.isEmpty()) {
                        se = null;
                        break;
                    }
                    se = m.soundQueue.pop();
                    if (se.active) {
                        break;
                    }
                    m.soundPool.free(se);
                }
            }

            if (se != null) {
                try {
                    // Looping entries keep their instance id in activeSounds, so pauseAll,
                    // resumeAll and stopSoundsWithId can reach them; one-shot entries go straight
                    // back to the pool.
                    if (se.looping) {
                        se.soundId = se.sound.loop();
                        m.activeSounds.add(se);
                    } else {
                        se.soundId = se.sound.play();
                        m.soundPool.free(se);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
