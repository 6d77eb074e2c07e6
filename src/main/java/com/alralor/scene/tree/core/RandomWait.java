/*
 * Waits a random time in [min, max). Each tick adds delta and returns Running until the running
 * total reaches the target. It then returns Success and draws a fresh target for the next wait.
 */
package com.alralor.scene.tree.core;

public final class RandomWait implements Task, Resettable {
	public RandomWait(float min, float max) {
		this.min = min;
		this.max = max;
		
		this.pickNewTarget(min, max);
	}
	
	float min;
	float max;
	
	float target;
	float elapsed;
	
	@Override
	public final Status tick(float delta) {
		this.elapsed += delta;
		
		if (this.elapsed < this.target) {
			return Status.Running;
		} else {
			this.pickNewTarget(this.min, this.max);
			return Status.Success;
		}
	}

	@Override
	public final void reset() {
		this.pickNewTarget(this.min, this.max);
	}
	
	private void pickNewTarget(float min, float max) {
		// Math.random lies in [0, 1), so the target lies in [min, max); for example, min 1, max 3
		// and a draw of 0.5 give 2.
		this.target = min + (max - min) * (float) Math.random();
		this.elapsed = 0;
	}
}
