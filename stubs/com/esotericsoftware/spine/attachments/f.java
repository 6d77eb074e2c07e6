// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine.attachments;

/** A mesh attachment; only its size is kept (it is not drawn). */
public class f extends a {
    private final float width, height;

    public f(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float p() {
        return width;
    }

    public float i() {
        return height;
    }
}
