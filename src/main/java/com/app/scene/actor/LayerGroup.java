/*
 * Group drawn without its own transform, so its children draw straight in the parent's
 * coordinates. The rotation and scale setters only log an error and leave the values unchanged,
 * because a group without a transform would not apply them.
 */
package com.app.scene.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * setScale and setRotation is not supported by this class
 * 
 */
public class LayerGroup extends Group {

	private static void logError() {
		Gdx.app.log("ERROR", "should not set rotation or scale in LayerGroup");
	}

	@Override
	public void setRotation(float degrees) {
		logError();
	}

	@Override
	public void setScale(float scaleXY) {
		logError();
	}

	@Override
	public void setScale(float scaleX, float scaleY) {
		logError();
	}

	@Override
	public void setScaleX(float scaleX) {
		logError();
	}

	@Override
	public void setScaleY(float scaleY) {
		logError();
	}

	public LayerGroup() {
		setTransform(false);
	}

}
