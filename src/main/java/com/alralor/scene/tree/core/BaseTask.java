/*
 * Task that does nothing: tick returns null and reset has no effect.
 */
package com.alralor.scene.tree.core;

public class BaseTask implements Task, Resettable {
	@Override
	public Status tick(float delta) {
		return null;
	}

	@Override
	public void reset() {
		// nop
	}
}
