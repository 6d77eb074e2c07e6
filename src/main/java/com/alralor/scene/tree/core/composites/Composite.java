/*
 * Abstract base that holds an ordered child array for subclasses to tick. Reset is forwarded only
 * to children that implement Resettable.
 */
package com.alralor.scene.tree.core.composites;

import com.alralor.scene.tree.core.Resettable;
import com.alralor.scene.tree.core.Task;

public abstract class Composite implements Task, Resettable {
    public Composite(Task... children) {
        this.children = children;
    }

    private Task[] children;

    @Override
    public void reset() {
        for (Task child : children)
            if (child instanceof Resettable)
                ((Resettable) child).reset();
    }

    /**
     * Returns the same array the constructor stored, not a copy.
     */
    public final Task[] getChildren() {
        return this.children;
    }
}
