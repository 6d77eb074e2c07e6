/*
 * Declares a nested camera state whose constructor starts it at the origin with zero angle.
 */
package com.alralor.scene;

import com.badlogic.gdx.math.Vector3;

public final class CameraHolder {
	
	private static final Vector3 tempVector = new Vector3();
	
	public static final class CameraState extends Transformable {
		protected float x;
		protected float y;
		protected float angle;
		protected float offsetX = 0f;
		protected float offsetY = 0f;
		protected float distance;
		
		public CameraState() {
			double angle2 = 0.0;
			this.x = (float)(Math.cos(angle2) * this.offsetX);
			this.y = (float)(Math.sin(angle2) * this.offsetY);
			this.angle = 0f;
			// -32 * 50 = -1600; x and y above come out 0 because both offsets are still 0.
			this.distance = -32f * 50f;
		}
	}
	
}
