// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

/** The skeleton data an animation state plays from (no mixing between animations). */
public class r {
    final i0 data;

    public r(i0 data) {
        this.data = data;
    }

    public i0 a() {
        return data;
    }

    /** Nothing to do: no mix durations are kept. */
    public void b() {
    }
}
