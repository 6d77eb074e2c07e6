// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import java.util.ArrayList;

/**
 * Plays animations on tracks (the game uses track 0); no mixing. An entry stays current after a non-looping
 * animation ends; only a new animation or clearing the track replaces it. Order of the callbacks: end(track)
 * while the old entry is still current, then start(track) once the new one is. In update: event keys, then time
 * watchers, then complete (a looping animation of no duration completes at every update), then the queued entry
 * starts when the current one has played its duration. Listeners and watchers may be added, removed or cleared
 * while they are being called (a removed one is not called again).
 */
public class p {
    final r data;
    final ArrayList<o> tracks = new ArrayList<o>();
    final ArrayList<n> listeners = new ArrayList<n>();
    final d0 watchers = new d0();
    final ArrayList<u> events = new ArrayList<u>();
    float timeScale = 1;

    public p(r data) {
        this.data = data;
    }

    o current(int trackIndex) {
        return trackIndex < tracks.size() ? tracks.get(trackIndex) : null;
    }

    private k find(String name) {
        k animation = name == null ? null : data.data.a(name);
        if (animation == null) {
            throw new IllegalArgumentException("Animation not found: " + name);
        }
        return animation;
    }

    /** Plays the animation on track 0 at once. */
    public void a(k animation, boolean loop) {
        setCurrent(0, new o(animation, loop));
    }

    /** Removes all listeners. */
    public void b() {
        listeners.clear();
    }

    public void c(float timeScale) {
        this.timeScale = timeScale;
    }

    /** Empties the track (end fires first, with the entry still current). */
    public void d(int trackIndex) {
        o entry = current(trackIndex);
        if (entry == null) {
            return;
        }
        end(trackIndex, entry);
        if (current(trackIndex) == entry) {
            tracks.set(trackIndex, null);
        }
    }

    public void f(n listener) {
        listeners.add(listener);
    }

    /** Poses the skeleton with the current entries. */
    public void g(f0 skeleton) {
        for (int i = 0, n = tracks.size(); i < n; i++) {
            o entry = tracks.get(i);
            if (entry != null) {
                entry.animation.apply(skeleton, entry.time, entry.loop);
            }
        }
    }

    /** Queues the animation on track 0 after the last one queued; plays it at once when the track is empty. */
    public void h(String name, boolean loop) {
        o entry = new o(find(name), loop);
        o last = current(0);
        if (last == null) {
            setCurrent(0, entry);
            return;
        }
        while (last.next != null) {
            last = last.next;
        }
        last.next = entry;
    }

    /** The track's current entry, or null when the track is empty. */
    public o i(int trackIndex) {
        return current(trackIndex);
    }

    /** Empties all tracks. */
    public void j() {
        for (int i = 0; i < tracks.size(); i++) {
            d(i);
        }
    }

    /** Advances the tracks by delta times the time scale and calls the listeners and watchers. */
    public void k(float delta) {
        delta *= timeScale;
        for (int i = 0; i < tracks.size(); i++) {
            o entry = tracks.get(i);
            if (entry == null) {
                continue;
            }
            float prev = entry.time;
            float now = prev + delta;
            entry.time = now;
            float duration = entry.animation.duration;

            events.clear();
            entry.animation.events(prev, now, entry.loop, events);
            if (!events.isEmpty()) {
                u[] fired = events.toArray(new u[events.size()]);
                for (u event : fired) {
                    if (current(i) != entry) {
                        break;
                    }
                    n[] snapshot = snapshot();
                    for (n listener : snapshot) {
                        if (listeners.contains(listener)) {
                            listener.a(event);
                        }
                    }
                }
            }
            if (current(i) != entry) {
                continue;
            }
            watchers.fire(this, i, entry, prev, now);
            if (current(i) != entry) {
                continue;
            }

            int loopCount = 0;
            if (entry.loop) {
                if (duration <= 0) {
                    loopCount = 1;
                } else if ((int) (now / duration) > (int) (prev / duration)) {
                    loopCount = (int) (now / duration);
                }
            } else if (!entry.completed && now >= duration) {
                entry.completed = true;
                loopCount = 1;
            }
            if (loopCount > 0) {
                n[] snapshot = snapshot();
                for (n listener : snapshot) {
                    if (current(i) != entry) {
                        break;
                    }
                    if (listeners.contains(listener)) {
                        listener.a(i, loopCount);
                    }
                }
            }

            if (current(i) == entry && entry.next != null && now >= duration) {
                setCurrent(i, entry.next);
            }
        }
    }

    public void l(n listener) {
        listeners.remove(listener);
    }

    /** Plays the named animation on track 0 at once; an unknown name throws. */
    public void m(String name, boolean loop) {
        a(find(name), loop);
    }

    public r o() {
        return data;
    }

    /** The time watchers of this state (always the same list). */
    public d0 p() {
        return watchers;
    }

    private n[] snapshot() {
        return listeners.toArray(new n[listeners.size()]);
    }

    private void end(int trackIndex, o entry) {
        if (entry.ended) {
            return;
        }
        entry.ended = true;
        for (n listener : snapshot()) {
            if (listeners.contains(listener)) {
                listener.a(trackIndex);
            }
        }
    }

    private void setCurrent(int trackIndex, o entry) {
        o old = current(trackIndex);
        if (old != null) {
            end(trackIndex, old);
        }
        while (tracks.size() <= trackIndex) {
            tracks.add(null);
        }
        tracks.set(trackIndex, entry);
        for (n listener : snapshot()) {
            if (current(trackIndex) != entry) {
                break;
            }
            if (listeners.contains(listener)) {
                listener.b(trackIndex);
            }
        }
    }
}
