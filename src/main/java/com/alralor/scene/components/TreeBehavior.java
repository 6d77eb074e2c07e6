package com.alralor.scene.components;

import com.alralor.scene.tree.core.Task;

/**
 * Ticks an optional Task with the actor's time-scaled delta; a null task makes update a no-op.
 */
public final class TreeBehavior  extends Behavior {
    Task task;

    @Override
    public final void update(float deltaTime) {
        if(task != null) {
            task.tick(deltaTime);
        }
    }

    public final void setTarget(Task task) {
        this.task = task;
    }
}
