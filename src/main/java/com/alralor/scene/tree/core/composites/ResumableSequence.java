package com.alralor.scene.tree.core.composites;

import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

/**
 * A resumable sequence keeps the child task where it left off.
 */
public final class ResumableSequence extends Composite {
	public ResumableSequence(Task... children) {
		super(children);
	}
	
	int index = 0;
	
	/**
	 * Task Description : a <code>ResumableSequence</code> returns <code>Running</code> while the current child 
	 * is running or after it succeeded, <a color="red">actively returns <code>Failure</code></a> when it fails, 
	 * and returns <code>Success</code> once all the child tasks have succeeded.
	 */
	@Override
	public final Status tick(float delta) {
		Task[] children = this.getChildren();
		while (this.index < children.length) {
			switch (children[this.index].tick(delta)) {
			case Failure:
				return Status.Failure;
			case Running:
				return Status.Running;
			case Success:
				// One child finishes per tick: success advances and reports Running, even for the
				// last child.
				this.index++;
				return Status.Running;
			}
		}
		// Index is not cleared here, so later ticks return Success until reset().
		return Status.Success;
	}
	
	@Override
	public final void reset() {
		super.reset();
		this.index = 0;
	}
}
