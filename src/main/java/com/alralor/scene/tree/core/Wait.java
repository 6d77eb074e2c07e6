/*
 * Returns Running until the summed delta exceeds the duration, then returns Success. It clears
 * elapsed so the next tick starts a new wait.
 */
package com.alralor.scene.tree.core;

public final class Wait implements Task, Resettable {
	public Wait(float duration) {
		this.duration = duration;
		this.elapsed = 0;
	}
	
	float duration;
	float elapsed;
	
	@Override
	public final Status tick(float delta) {
		this.elapsed += delta;
		
		// The comparison is strict, so elapsed equal to duration still returns Running.
		if (this.elapsed > this.duration) {
			this.elapsed = 0;
			
			return Status.Success;
		}
		
		return Status.Running;
	}

	@Override
	public final void reset() {
		this.elapsed = 0;
	}
}
