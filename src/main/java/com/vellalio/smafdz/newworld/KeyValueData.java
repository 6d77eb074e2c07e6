/*
 * Holds one CSV row of packed key=value settings, one source for string values and one for int
 * values; INSTANCE is a shared instance. Lookups unpack lazily as CharData does. A missing key
 * yields null or Integer.MIN_VALUE instead of a caller default, and a repeated key in either
 * source throws.
 */
package com.vellalio.smafdz.newworld;

import com.vellalio.smafdz.csv.CsvColumn;

import java.util.HashMap;
import java.util.Map;

public class KeyValueData {
        @CsvColumn(name = "B") String stringSource;
        @CsvColumn(name = "C") String intSource;
    Map<String, String> stringValues = new HashMap<>();
    Map<String, Integer> intValues = new HashMap<>();
    public static final KeyValueData INSTANCE = new KeyValueData();

    public final int getInt(String key) {
        Integer s = intValues.get(key);
        if (s == null && intSource != null && intValues.size() == 0) {
            // Parsing into a temporary map means a repeated key or a part without '=' throws
            // before anything is cached, so the next call parses again.
            Map<String, String> temp = new HashMap<>();
            parseInto(temp, intSource);
            for (String k : temp.keySet()) {
                intValues.put(k, Integer.valueOf(temp.get(k)));
            }
            s = intValues.get(key);
        }
        // Integer.MIN_VALUE marks a missing key, so a stored value equal to it looks the same as a
        // missing key.
        return s == null ? Integer.MIN_VALUE : s.intValue();
    }

    private static void parseInto(Map<String, String> dest, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        String[] parts = text.split(":");
        for (int i = 0; i < parts.length; ++i) {
            String key, value;
            final String[] data = parts;
            String str = data[i].trim();
            int index = str.indexOf('=');
            if (index >= 0) {
                key = str.substring(0, index);
                value = str.substring(index + 1);
                if (dest.containsKey(key)) {
                    throw new IllegalArgumentException("duplicate key exists: key=" + key);
                }
                dest.put(key, value);
            } else {
                throw new IllegalArgumentException("illegal character data = ".concat(str));
            }
        }
    }

    public final String getString(String key) {
        String s = stringValues.get(key);
        if (s == null && stringSource != null && stringValues.size() == 0) {
            // Unlike getInt, this parses straight into the cache.
            Map<String, String> temp = stringValues;
            parseInto(temp, stringSource);
            s = stringValues.get(key);
        }
        return s == null ? null : s;
    }
}
