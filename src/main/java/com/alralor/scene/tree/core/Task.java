package com.alralor.scene.tree.core;

/**
 * Composites switch on the result, so returning null makes them throw.
 */
public interface Task {
	/**
	 * @param delta
	 * @return "running", "failure", "success" <a color=red>or <code>null</code></a>
	 */
	Status tick(float delta);
}
