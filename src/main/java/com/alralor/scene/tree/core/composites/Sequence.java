package com.alralor.scene.tree.core.composites;

import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

/**
 * Task Description : a sequence stop immediately and 
 * <a color="red">actively returns <code>Failure</code></a> as a result, or just tick all child tasks 
 * and return the <code>Success</code> as a result.
 */
public final class Sequence extends Composite {
	public Sequence(Task... children) {
		super(children);
	}

	@Override
	public final Status tick(float delta) {
		for (Task t : this.getChildren()) {
			Status status = t.tick(delta);
			// Running and Success both continue the loop, so every child ticks each call until one
			// fails.
			switch (status) {
			case Failure:
				return status;
			case Running:
			case Success:
				break;
			}
		}
		// No children yields Success.
		return Status.Success;
	}
}
