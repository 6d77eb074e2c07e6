/*
 * Scene2d action that finishes after a random wait between minDelay and maxDelay seconds, 4 to 10
 * by default.
 */
package com.app.scene.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;

public final class RandomDelayAction extends Action {
	float delay;
	/**
	 * Negative means no delay is chosen yet; the first act call picks one and counts no time, and
	 * reset or restart bring this back so the next run draws a new delay.
	 */
	float elapsed = -1;
	float minDelay = 4;
	float maxDelay = 10;

	@Override
	public final boolean act(float delta) {
		if (elapsed < 0) {
			this.elapsed = 0;
			if (minDelay >= maxDelay) {
				this.delay = minDelay;
			} else {
				this.delay = MathUtils.random(minDelay, maxDelay);
			}
			return false;
		}

		this.elapsed += delta;
		if (this.elapsed >= delay) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void reset() {
		super.reset();
		elapsed = -1;
	}

	@Override
	public final void restart() {
		super.restart();
		elapsed = -1;
	}

}
