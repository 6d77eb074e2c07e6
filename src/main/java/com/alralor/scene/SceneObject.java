/*
 * Holds a scene object's name, position, scale and custom properties, which WorldLoader sets
 * directly; only name and properties have getters.
 */
package com.alralor.scene;

import com.badlogic.gdx.math.Vector2;

public final class SceneObject {
	
	String name;
	final Vector2 position = new Vector2();
	CustomProperties customProperties;
	float scale;
	
	public final String getName() {
		return name;
	}
	
	public final CustomProperties getCustomProperties() {
		return customProperties;
	}
}
