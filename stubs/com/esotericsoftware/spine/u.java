// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

/** One firing of an event key of an animation. */
public class u {
    final EventData data;

    u(EventData data) {
        this.data = data;
    }

    public EventData a() {
        return data;
    }
}
