/*
 * Ticks the child on every call. Success or Failure is forwarded and restarts the clock. If the
 * child keeps running past the timeout in total, the decorator resets the child and returns
 * Success instead.
 */
package com.alralor.scene.tree.core.decorators;

import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

public final class Timeout extends Decorator {
    public Timeout(Task child, float timeout) {
        super(child);
        this.timeout = timeout;
        this.elapsed = 0;
    }

    float timeout;
    float elapsed;

    @Override
    public final Status tick(float delta) {
        // The child is ticked before elapsed grows, so it still gets its tick on the call that
        // trips the timeout.
        Status result = super.tick(delta);
        this.elapsed += delta;

        switch (result) {
            case Success:
            case Failure:
                this.elapsed = 0;
                return result;
            case Running:
                // The comparison is strict; for example, timeout 1 with delta 0.5 gives elapsed
                // 0.5, then 1.0 (still Running), then 1.5, which trips.
                if (this.elapsed > this.timeout) {
                    this.elapsed = 0;
                    result = Status.Success;
                    super.reset();
                    return result;
                }
            default:
                break;
        }
        return result;
    }

    @Override
    public final void reset() {
        super.reset();
        this.elapsed = 0;
    }
}
