/*
 * Holds one CSV row describing a character: name, description, a hit box and two packed key=value
 * strings. getInt and getString unpack their string into a map only on a lookup that misses while
 * that map is still empty. Later misses return the caller's default without parsing again.
 */
package com.vellalio.smafdz.newworld;

import com.vellalio.smafdz.csv.CsvColumn;

import java.util.HashMap;
import java.util.Map;

public class CharData {
    Map<String, String> stringValues;
    Map<String, Integer> intValues;
    @CsvColumn(name =
            "A") String name;
    @CsvColumn(name = "H")
    String numberData;
    @CsvColumn(name = "G")
    String stringData;
    @CsvColumn(name = "B")
    String description;
    @CsvColumn(name = "F")
    public int boxHeight;
    @CsvColumn(name = "E")
    public int boxWidth;
    @CsvColumn(name = "C")
    public int boxX;
    @CsvColumn(name = "D")
    public int boxY;

    public CharData() {
        stringValues = new HashMap<>();
        intValues = new HashMap<>();
    }

    public final int getInt(String key, int defaultValue) {
        Integer s = intValues.get(key);
        // Example: numberData "iceOffx=5:iceScale=80" makes getInt("iceScale", 100) return 80 and
        // getInt("iceOffy", 0) return 0. A non-numeric value throws NumberFormatException.
        if (s == null && numberData != null && intValues.size() == 0) {
            Map<String, String> temp = new HashMap<>();
            parseInto(temp, numberData);
            for (String k : temp.keySet()) {
                Integer v = Integer.valueOf(temp.get(k));
                intValues.put(k, v);
            }
            s = intValues.get(key);
        }
        return s == null ? defaultValue : s.intValue();
    }

    public final String getName() {
        return name;
    }

    public final String getString(String key, String defaultValue) {
        String s = stringValues.get(key);
        if (s == null && stringData != null && stringValues.size() == 0) {
            parseInto(stringValues, stringData);
            s = stringValues.get(key);
        }
        return s == null ? defaultValue : s;
    }

    /**
     * Splits on ':' and then on the first '=', so a value may itself contain '='. Each part is
     * trimmed as a whole, so spaces around '=' stay in key and value. A part without '=',
     * including the empty one in "a=1::b=2", throws. String.split drops a trailing colon, and a
     * repeated key keeps its last value.
     */
    private static void parseInto(Map<String, String> dest, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        String[] parts = text.split(":");
        for (int i = 0; i < parts.length; ++i) {
            String key, value;
            String str = parts[i].trim();
            int index = str.indexOf('=');
            if (index >= 0) {
                key = str.substring(0, index);
                value = str.substring(index + 1);
                dest.put(key, value);
            } else {
                throw new IllegalArgumentException("illegal character data = ".concat(str));
            }
        }
    }

    public final String getDescription() {
        return description;
    }
}
