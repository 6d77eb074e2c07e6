// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

/** What a track plays: the animation, loop flag, track time, and the entry queued after it. */
public class o {
    final k animation;
    final boolean loop;
    float time;
    o next;
    boolean completed, ended;

    o(k animation, boolean loop) {
        this.animation = animation;
        this.loop = loop;
    }

    public k a() {
        return animation;
    }

    public boolean b() {
        return loop;
    }

    /** Nothing to do: entries keep no per-entry listener or mix. */
    public void c() {
    }
}
