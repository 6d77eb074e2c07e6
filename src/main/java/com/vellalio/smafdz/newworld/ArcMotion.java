/*
 * Extends straight-line motion with constant acceleration and optional rotation to face the
 * direction of travel.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.tree.core.Status;

public final class ArcMotion extends LinearMotion {
	float accelX;
	float accelY;
	boolean alignRotation;

	public ArcMotion(ComponentActor actor) {
		super(actor);
	}

	public final ArcMotion setAcceleration(float ax, float ay) {
		this.accelX = ax;
		this.accelY = ay;
		return this;
	}

	/**
	 * Returns the previous flag and leaves alignment switched on from then on.
	 */
	public final boolean consumeAlignFlag() {
		boolean was = this.alignRotation;
		this.alignRotation = true;
		return was;
	}

	@Override
	public final Status tick(float elapsed) {
		float fx = this.actor.getX();
		float vx = this.velocityX;
		float fy = this.actor.getY();
		float vy = this.velocityY;
		// Position advances with the velocity from before this tick's acceleration. With accel
		// (0,-10), v (5,0) and elapsed 0.1, the actor moves 0.5 in x and v becomes (5,-1).
		this.velocityX += this.accelX * elapsed;
		this.velocityY += this.accelY * elapsed;
		this.actor.setPosition((vx * elapsed) + fx, (vy * elapsed) + fy);
		if (this.alignRotation) {
			// Converts radians to degrees; for v (5,-1) this gives about -11.3.
			float angle = (float) ((Math.atan2(this.velocityY, this.velocityX) * 180.0d) / Math.PI);
			this.actor.setRotation(angle);
		}
		return Status.Running;
	}
}
