// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

/**
 * A time watcher: while it is in an animation state's list (p.p()), b() is called each time the current
 * animation of that name passes that time (seconds into the animation; once per loop when it loops; a time of
 * 0 is passed by the first update after the animation is set). b() returning true removes the watcher.
 */
public abstract class e0 {
    String animationName;
    float time;
    Object data;

    public e0() {
    }

    public e0(String animationName, float time, Object data) {
        a(animationName, time, data);
    }

    /** Sets what to watch and the data returned by a(). */
    public void a(String animationName, float time, Object data) {
        this.animationName = animationName;
        this.time = time;
        this.data = data;
    }

    public Object a() {
        return data;
    }

    /** Called when the time is passed; true removes this watcher. */
    public abstract boolean b();
}
