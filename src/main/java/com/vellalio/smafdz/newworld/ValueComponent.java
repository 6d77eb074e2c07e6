/*
 * Tagged component holding a single value of type T; the no-argument form sets neither value nor
 * tag.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.components.TaggedPart;

public final class ValueComponent<T> extends TaggedPart {
	T value;

	public ValueComponent() {
	}

	public ValueComponent(T initialValue, String tag) {
		this.value = initialValue;
		setTag(tag);
	}
}
