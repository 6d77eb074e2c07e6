/*
 * Copies a JSON array into a float array sized from its child count by walking the linked child
 * list, and rejects any non-array value.
 */
package com.alralor.scene;

import com.badlogic.gdx.utils.JsonValue;

public final class JsonFloats {
	
	public static float[] readFloats(JsonValue floatArray) {
		if (floatArray.type() != JsonValue.ValueType.array) {
			throw new IllegalStateException("Value is not an array: " + floatArray.type());
		}
		final float[] array = new float[floatArray.size];
		int index = 0;
		JsonValue child = floatArray.child;
		while (child != null) {
			array[index++] = child.asFloat();
			child = child.next;
		}
		return array;
	}
}
