/*
 * Task that moves an actor each tick by velocity times elapsed time; with v (100,0) and elapsed
 * 0.016 it moves 1.6 in x. It always reports Running and never finishes on its own.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

public class LinearMotion implements Task {
	Actor actor;
	float velocityX;
	float velocityY;

	@Override
	public Status tick(float elapsed) {
		float dx = this.velocityX * elapsed;
		float dy = this.velocityY * elapsed;
		this.actor.setPosition(this.actor.getX() + dx, this.actor.getY() + dy);
		return Status.Running;
	}

	public final void setActor(Actor actor) {
		this.actor = actor;
	}

	public LinearMotion(Actor actor) {
		this.actor = actor;
	}

	public final LinearMotion setVelocity(float vx, float vy) {
		this.velocityX = vx;
		this.velocityY = vy;
		return this;
	}
}
