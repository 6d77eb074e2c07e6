/*
 * Lets the child run for at most a random time in [min, max). Each tick adds delta. Below the
 * target it ticks the child and forwards its status. Once the target is reached it skips the
 * child, resets it, draws a new target and returns Success.
 */
package com.alralor.scene.tree.core.decorators;

import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

/**
 * Ticks the child until a random time between min and max has passed, then succeeds.
 */
public final class RandomTimeout extends Decorator {
    public RandomTimeout(Task child, float min, float max) {
        super(child);

        // Rejects a negative min or a min above max; min equal to max gives a fixed timeout.
        if (min < 0 || min > max)
            throw new IllegalArgumentException("illegal min & max=(" + min + ", " + max + ")");

        this.setRange(min, max);
    }

    float target;
    float elapsed;
    float min, max;

    @Override
    public final Status tick(float delta) {
        this.elapsed += delta;

        if (this.elapsed < this.target) {
            Status status = this.getChild().tick(delta);
            // When the child finishes on its own, a new target is drawn and the clock restarts, so
            // the child's next run gets its own timeout.
            if (status != Status.Running)
                this.pickTarget();
            return status;
        } else {
            this.setRange(this.min, this.max);
            // Resets only the child; setRange has already renewed this decorator's target and
            // elapsed.
            super.reset();
            return Status.Success;
        }
    }

    @Override
    public final void reset() {
        super.reset();
        this.pickTarget();
    }

    private void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        this.pickTarget();
    }

    private void pickTarget() {
        this.target = this.min + (this.max - this.min) * (float) Math.random();
        this.elapsed = 0;
    }
}
