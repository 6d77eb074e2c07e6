/*
 * Picks one child at random and ticks only that child until it returns something other than
 * Running. That status is passed up, and the next tick picks again. The current field holds the
 * chosen index, with -1 meaning none is chosen. Reset resets the children through Composite and
 * clears the choice.
 */
package com.alralor.scene.tree.core.composites;

import com.badlogic.gdx.math.MathUtils;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

public final class RandomSelector extends Composite {
	public RandomSelector(Task... children) {
		super(children);
		
		int c = children.length;
		this.order = new int[c];
		for (int i = 0; i < c; ++i) {
			this.order[i] = i;
		}
		this.current = -1;
	}
	
	int[] order;
	int current;
	
	/**
	 * Task Description : a random selector picks one child at random, ticks it until it 
	 * no longer returns <code>Running</code> and returns its status.
	 */
	@Override
	public final Status tick(float delta) {
		if (this.current < 0) {
			// On about half of the picks, the order array is shuffled in place before a slot is
			// drawn from it.
			if (MathUtils.randomBoolean()) {
				int c = this.order.length;
				while (c > 0) {
					// c-- uses the old c as the bound and then decrements it, so j lies in [0, c]
					// after the decrement; for example, an old c of 3 gives j in 0..2, swapped
					// with slot 2.
					int j = (int) (Math.random() * c--);
					if (c != j) {
						//swap
						int t = this.order[c];
						this.order[c] = this.order[j];
						this.order[j] = t;
					}
				}
			}
			this.current = this.order[(int) (Math.random() * this.order.length)];
		}
		
		Task task = this.getChildren()[this.current];
		Status status = task.tick(delta);
		if (status == Status.Running) {
		} else {
			// The child finished, so the choice is cleared and the next tick draws a new child.
			this.current = -1;
		}
		return status;
	}
	
	@Override
	public final void reset() {
		super.reset();
		this.current = -1;
	}
}
