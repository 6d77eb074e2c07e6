/*
 * Parses colon-separated key=value text into maps. parseIntMap builds a string map with
 * parseStringMap, then converts each value with Integer.valueOf.
 */
package com.alralor.scene.trigger;

import java.util.HashMap;
import java.util.Map;

public final class KeyValueParser {
	/**
	 * "key1=<b>int</b>:key2=<b>int</b>:key3=<b>int</b>:..."
	 */
	public static Map<String, Integer> parseIntMap(String s) {
		Map<String, Integer> result = new HashMap<String, Integer>();
		// A null result means the input was null or empty, and an empty map is returned; a
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		Map<String, String> tmp = parseStringMap(new HashMap<String, String>(), s);
		if (tmp == null) {
			return result;
		}
		for (String k : tmp.keySet()) {
			result.put(k, Integer.valueOf(tmp.get(k)));
		}
		return result;
	}

	/**
	 * "key1=<b>String</b>:key2=<b>String</b>:key3=<b>String</b>:..."
	 * 
	 * Returns <code>null</code> for a <code>null</code> or empty input.
	 */
	public static Map<String, String> parseStringMap(Map<String, String> m, String s) {
		Map<String, String> result = null;
		if (s != null && s.length() != 0) {
			// A supplied map is filled in place and returned, keeping its existing entries.
			if (m == null) {
				m = new HashMap<String, String>();
			}
			result = m;
			// String.split drops trailing empty pieces, so "a=1:" parses, while "a=1::b=2" yields
			// an empty middle piece that has no '=' and throws.
			String[] kvs = s.split(":");
			for (String kv : kvs) {
				kv = kv.trim();
				// Only the first '=' splits a piece, so "a=b=c" maps a to "b=c". Trim applies to
				// the whole piece, so "a = 1" gives key "a " and value " 1".
				int idx = kv.indexOf('=');
				if (idx >= 0) {
					// A repeated key keeps its last value.
					result.put(kv.substring(0, idx), kv.substring(idx + 1));
				} else {
					throw new IllegalArgumentException("KV separator not found, illegal character data = " + kv);
				}
			}
		}
		return result;
	}
}
