/*
 * Plays an array of texture regions as a one-second frame animation. begin picks up the actor if
 * it implements RegionListener, and each update then hands it the frame for the current progress.
 */
package com.app.scene.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;

public final class FrameAnimationAction extends TemporalAction {
	boolean flipX;
	
	private Array<TextureRegion> regions;
	RegionListener target;

	public FrameAnimationAction (Array<TextureRegion> regions) {
		// 1 sec
		super(1f);
		this.flipX = false;

		this.regions = regions;
		// bring every frame to the requested horizontal flip state
		for (TextureRegion r: regions) {
			// With flipX false, this flips back any frame that is already flipped horizontally,
			// and it changes the passed regions in place.
			r.flip(flipX ^ r.isFlipX(), false);
		}
	}

	@Override
	protected final void begin() {
		super.begin();
		Actor actor = getActor();
		if (actor instanceof RegionListener) {
			target = (RegionListener)actor;
		}
	}

	@Override
	protected final void update(float percent) {
		if (target == null) return;

		Array<TextureRegion> r = regions;
		int size = r.size;
		// Progress maps linearly onto frames: with 4 frames, percent 0.6 gives index 2, and
		// percent 1 gives 4, which is clamped to the last frame.
		int idx = (int)(percent * size);
		if (idx >= size) {
			idx = size - 1;
		}
		TextureRegion region = r.get(idx);
		target.setRegion(region);
	}

}
