package com.alralor.scene.tree.core.composites;

import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

/**
 * Task Description : a selector stop immediately and return a <code>Running</code> or 
 * <a color="red">actively returns <code>Success</code></a> as a result, or just complete all child tasks 
 * and return the <code>Success</code> as a result.
 */
public final class Selector extends Composite {
	public Selector(Task... children) {
		super(children);
	}

	@Override
	public final Status tick(float delta) {
		// Children are tried in order; Failure moves on to the next child.
		for (Task child : this.getChildren()) {
			Status status = child.tick(delta);
			switch (status) {
			case Running:
			case Success:
				return status;

			// All children failing, or no children, still yields Success.
			case Failure:
			}
		}
		return Status.Success;
	}
}
