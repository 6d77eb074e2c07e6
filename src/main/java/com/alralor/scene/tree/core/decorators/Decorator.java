/*
 * Wraps one child task: tick passes straight through to the child, and reset resets the child when
 * it implements Resettable. Subclasses reach the child through getChild and call super.reset to
 * restart it.
 */
package com.alralor.scene.tree.core.decorators;

import com.alralor.scene.tree.core.BaseTask;
import com.alralor.scene.tree.core.Resettable;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

public abstract class Decorator extends BaseTask {
    public Decorator(Task child) {
        this.child = child;
    }

    private Task child;

    @Override
    public Status tick(float delta) {
        return this.child.tick(delta);
    }

    @Override
    public void reset() {
        if (this.child instanceof Resettable)
            ((Resettable) this.child).reset();
    }

    public final Task getChild() {
        return this.child;
    }
}
