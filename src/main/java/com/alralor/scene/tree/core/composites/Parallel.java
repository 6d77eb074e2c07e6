/*
 * Runs a main task alongside background tasks. Each tick first ticks every background child and
 * discards their statuses, then ticks the main child and returns only its status. Reset restarts
 * the background children before the main one, and only those that implement Resettable.
 */
package com.alralor.scene.tree.core.composites;

import com.alralor.scene.tree.core.Resettable;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

public final class Parallel implements Task, Resettable {
	public Parallel(Task main, Task... background) {
		this.mainChild = main;
		this.backgroundChildren = background;
	}
	
	protected Task mainChild;
	protected Task[] backgroundChildren;
	
    @Override
    public final Status tick(float delta) {
		int c = this.backgroundChildren.length;
		for (int i = 0; i < c; ++i) {
			this.backgroundChildren[i].tick(delta);
		}
	
		return this.mainChild.tick(delta);
    }

    @Override
    public final void reset() {
		for (Task task : this.backgroundChildren)
			if (task instanceof Resettable)
				((Resettable) task).reset();
		
		if (this.mainChild instanceof Resettable)
			((Resettable) this.mainChild).reset();
    }
}
