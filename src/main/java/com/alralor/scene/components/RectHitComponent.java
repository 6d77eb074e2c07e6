package com.alralor.scene.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Accepts hits inside a fixed rectangle given in the same coordinates as the point passed to hit.
 * The owner is returned on a hit.
 */
public class RectHitComponent extends HitComponent {
    public float x;
    public float y;
    public float width;
    public float height;

    @Override
    public final Actor hit(float x, float y, boolean touchable) {
        if(touchable) {
            // Edges are inclusive. With bounds (0, 0, 10, 5), point (10, 5) hits and (10.1, 5)
            // misses.
            if(this.x <= x && x <= this.x + width && this.y <= y && y <= this.y + height) {
                return owner;
            }
            return null;
        }
        return null;
    }

    public final void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void reset() {
        super.reset();
        y = 0f;
        x = 0f;
        height = 0f;
        width = 0f;
    }

    @Override
    public String toString() {
        return "offset=(" + x + ", " + y +"), size=" + width + "x" + height;
    }
}
