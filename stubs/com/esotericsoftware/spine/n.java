// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

/** Listener of an animation state. */
public interface n {
    /** The track's entry ends (it is replaced or cleared); the entry is still the track's current one. */
    void a(int trackIndex);

    /** The track's new entry starts; it is the current one. */
    void b(int trackIndex);

    /** The animation reached its end: once without loop (loopCount 1), at each loop with it (loops so far). */
    void a(int trackIndex, int loopCount);

    /** An event key was passed. */
    void a(u event);
}
