package com.alralor.scene.tree.core.composites;

import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

public final class ShortResumableSequence extends Composite {
    public ShortResumableSequence(Task... children) {
        super(children);
    }

    /**
     * Index of the child to tick next; kept across ticks.
     */
    private short index = 0;

    /**
     * Task Description : a <code>ShortResumableSequence</code> returns <code>Running</code> while the current child
     * is running or after it succeeded, <a color="red">actively returns <code>Failure</code></a> when it fails,
     * and returns <code>Success</code> once all the child tasks have succeeded.
     */
    @Override
    public final Status tick(float delta) {
        Task[] children = this.getChildren();
        while (this.index < children.length) {
            Status status = children[this.index].tick(delta);
            switch (status) {
                case Failure:
                    // Failure restarts from the first child on the next tick; children are not
                    // reset here.
                    this.index = 0;
                    return Status.Failure; //ends the resumable sequence itself
                case Running:
                    return Status.Running;
                case Success:
                    // The last child's success still returns Running; Success comes on the
                    // following tick.
                    this.index++;
                    return Status.Running;
            }
        }
        index = 0;// clean index at the end
        return Status.Success;
    }

    @Override
    public final void reset() {
        super.reset();
        this.index = 0;
    }
}
