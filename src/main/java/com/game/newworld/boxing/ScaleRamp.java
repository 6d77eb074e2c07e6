package com.game.newworld.boxing;

/** Gives a reduced scale for a short time after {@link #reset()}, then 1. */
public final class ScaleRamp {
    private float scale = 1.0F;
    private float duration = 0.8F;
    private float elapsed = 0.8F;

    /**
     * After reset, advance returns 0.6 until 0.8 s of deltas accumulate, then 1.
     */
    public final float advance(float delta) {
        if (elapsed >= duration) return 1;
        elapsed += delta;
        if (elapsed >= duration) scale = 1;
        return scale;
    }

    public final void reset() {
        elapsed = 0;
        scale = 0.6F;
    }
}
