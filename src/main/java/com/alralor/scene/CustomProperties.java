/*
 * Keeps named values of any type in a hash map and returns them with a runtime type check. The
 * static helpers wrap that lookup with a null-tolerant default. WorldLoader fills the map
 * directly.
 */
package com.alralor.scene;

import java.util.HashMap;
import java.util.Map;

final public class CustomProperties {
	
	Map<String, Object> values = new HashMap<String, Object>();
	
	public final <T> T get(String key, Class<T> type) {
		Object object = values.get(key);
		if (object != null) {
			final Class<? extends Object> objectType = object.getClass();
			// isAssignableFrom accepts the stored type or a subtype, so an Integer asked for as
			// Float throws instead of being converted.
			if (!type.isAssignableFrom(objectType)) {
				throw new ClassCastException(objectType + " cast to " + type + " failed");
			}
		}
		// A missing key returns null without any check.
		return (T)object;
	}
	
	/**
	 * Falls back to defaultValue when properties is null or the key is absent; a value of another
	 * type still throws ClassCastException.
	 */
	public static String getString(CustomProperties properties, String name, String defaultValue) {
		if (properties != null) {
			String targetValue = properties.get(name, String.class);
			if (targetValue != null) {
				return (String)targetValue;
			}
		}
		return (String)defaultValue;
	}
	
	public static Integer getInteger(CustomProperties properties, String name, Integer defaultValue) {
		if (properties != null) {
			Integer targetValue = properties.get(name, Integer.class);
			if (targetValue != null) {
				return (Integer)targetValue;
			}
		}
		return (Integer)defaultValue;
	}
	
	public static Float getFloat(CustomProperties properties, String name, Float defaultValue) {
		if (properties != null) {
			Float targetValue = properties.get(name, Float.class);
			if (targetValue != null) {
				return (Float)targetValue;
			}
		}
		return (Float)defaultValue;
	}
	
	@Override
	public final String toString() {
		final StringBuilder dataString = new StringBuilder();
		final char startDelimiter = '{';
		dataString.append(startDelimiter);
		final String itemPrefix = "\": ";
		final String itemSuffix = ", ";
		// Keys come in HashMap iteration order, and each entry ends with ", ", so a map holding
		// only a → 1 prints as {"a": 1, }.
		for (String name : values.keySet()) {
			Object item = values.get(name);
			dataString.append('"');
			dataString.append(name);
			dataString.append(itemPrefix);
			dataString.append(item);
			dataString.append(itemSuffix);
		}
		final char endDelimiter = '}';
		dataString.append(endDelimiter);
		return dataString.toString();
	}
}
