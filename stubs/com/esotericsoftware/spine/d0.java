// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import java.util.ArrayList;

/**
 * The time watchers of one animation state. Watchers may be added, removed or cleared while they are being
 * called: a watcher added during a call waits for the next update, a removed one is not called again.
 */
public class d0 {
    final ArrayList<e0> watchers = new ArrayList<e0>();

    public void d(e0 watcher) {
        watchers.add(watcher);
    }

    /** Removes all watchers. */
    public void b() {
        watchers.clear();
    }

    /** Calls the watchers whose time the entry passed going from prev to now; stops when the entry is replaced. */
    void fire(p state, int trackIndex, o entry, float prev, float now) {
        if (watchers.isEmpty()) {
            return;
        }
        String name = entry.animation.name;
        e0[] snapshot = watchers.toArray(new e0[watchers.size()]);
        for (e0 watcher : snapshot) {
            if (watcher.animationName == null || !watcher.animationName.equals(name)) {
                continue;
            }
            int count = k.crossings(watcher.time, prev, now, entry.animation.duration, entry.loop);
            for (; count > 0; count--) {
                if (state.current(trackIndex) != entry) {
                    return;
                }
                if (!contains(watcher)) {
                    break;
                }
                if (watcher.b()) {
                    remove(watcher);
                    break;
                }
            }
        }
    }

    private boolean contains(e0 watcher) {
        for (int i = 0, n = watchers.size(); i < n; i++) {
            if (watchers.get(i) == watcher) {
                return true;
            }
        }
        return false;
    }

    private void remove(e0 watcher) {
        for (int i = 0, n = watchers.size(); i < n; i++) {
            if (watchers.get(i) == watcher) {
                watchers.remove(i);
                return;
            }
        }
    }
}
