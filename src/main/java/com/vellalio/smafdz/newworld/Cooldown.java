/*
 * Tracks a timed cooldown that reports the remaining fraction from 1 down to 0 and calls onFinish
 * once, when the elapsed time crosses the duration. It starts paused and idle. After start()
 * unpauses it, update must be called each frame: the first call only moves elapsed from -1 to 0,
 * and later calls add delta.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.math.MathUtils;

public class Cooldown {
    float duration;
    float elapsed;

    boolean paused;

    public Cooldown(float duration) {
        this.duration = duration;
        elapsed = -1;
        paused = true;
    }

    /**
     * 获取剩余冷却比例，1-0
     * @return 1 表示还没开始，0表示结束了
     */
    public final float getRemaining() {
        if (elapsed < 0)
            return 1;

        // Example: duration 2 and elapsed 0.5 give p 0.25, so the result is 0.75.
        final float p = elapsed / duration;
        final float clamp = MathUtils.clamp(p, 0, 1);
        final float rest = 1 - clamp;
        return rest;
    }

    public final void reset() {
        // Only elapsed is cleared and paused stays as it was, so a running cooldown restarts from
        // 0 on the next update.
        elapsed = -1;
    }

    public final Cooldown start() {
        paused = false;
        return this;
    }

    public void onFinish() {
    }

    public final float getDuration() {
        return duration;
    }

    public final void update(float delta) {
        if (paused) { return; }

        if (elapsed < 0) {
            // start to cooldown.
            elapsed = 0;
            return;
        }

        final float next = elapsed + delta;
        // Checking both sides of duration makes onFinish fire only on the step that crosses it,
        // never on later updates.
        if (elapsed < duration && next >= duration) {
            onFinish();
        }

        elapsed = next;
    }
}
