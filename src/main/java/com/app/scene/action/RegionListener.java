/*
 * Receives each frame that FrameAnimationAction picks as its action updates.
 */
package com.app.scene.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface RegionListener {
	void setRegion(TextureRegion region);

}
