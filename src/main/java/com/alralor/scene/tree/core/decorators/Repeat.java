/*
 * Reruns its child, counting each Success or Failure. It returns Running until the count equals
 * maxCount, then returns that last result and clears the count. Running from the child passes
 * through without counting.
 */
package com.alralor.scene.tree.core.decorators;

import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

public final class Repeat extends Decorator {
    public Repeat(Task child) {
        super(child);
    }

    protected int maxCount = -1;
    protected int count = 0;

    @Override
    public final Status tick(float delta) {
        Status result = this.getChild().tick(delta);
        switch (result) {
            case Running:
                return Status.Running;
            case Success:
            case Failure:
                // A finished run is counted here, but the child is not reset, so it starts again
                // in whatever state it is left in.
                this.count++;
                if (this.count == this.maxCount) {
                    this.count = 0;
                    return result;
                }
                return Status.Running;

            default:
                return result;
        }
    }

    @Override
    public final void reset() {
        super.reset();
        // The child is reset through Decorator first, then the run count is cleared.
        this.count = 0;
    }
}
