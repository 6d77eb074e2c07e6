/*
 * Holds one CSV row read by column letter and turns its two setting strings into lookup maps on
 * first query, keeping each parsed map in a field so later lookups skip parsing.
 */
package com.game.newworld.boxing;

import com.vellalio.smafdz.csv.CsvColumn;
import com.alralor.scene.trigger.KeyValueParser;

import java.util.Map;

/** One CSV row whose key-value setting strings are parsed on first use. */
public class BodyConfig {
    @CsvColumn(name = "B") String label;

    @CsvColumn(name = "C") int priority;

    @CsvColumn(name = "D") int weight;

    @CsvColumn(name = "E") String intConfig;

    @CsvColumn(name = "F") String stringConfig;

    Map<String, Integer> intValues;

    Map<String, String> stringValues;

    public final int getInt(String key, int defaultValue) {
        if (intValues == null) {
            // A null or empty string leaves the map null, so this check runs again on every call
            // and every key gets the default.
            if (intConfig == null || intConfig.length() == 0) return defaultValue;
            intValues = KeyValueParser.parseIntMap(intConfig);
        }
        Integer value = intValues.get(key);
        return (value != null) ? value : defaultValue;
    }

    public final String getString(String key) {
        if (stringValues == null) {
            if (stringConfig == null || stringConfig.length() == 0) return null;
            stringValues = KeyValueParser.parseStringMap(null, stringConfig);
        }
        String value = stringValues.get(key);
        return (value != null) ? value : null;
    }

    public final String getLabel() {
        return label;
    }
}
