/*
 * Holds one level row mapped from CSV columns through @CsvColumn, plus two key/value maps parsed
 * lazily from its trigger columns. Each trigger getter parses its column on first use and caches
 * the map, and returns the given default when the column is empty or the key is absent.
 */
package com.game.data;

import com.vellalio.smafdz.csv.CsvColumn;
import com.alralor.scene.trigger.KeyValueParser;

import java.util.Map;

public class LevelConfig {
    public static int getStarCount() {
        return 3;
    }

    /**
     * Each constant carries an int that differs from its declaration order, and getValue returns
     * that int; for example, AIR is declared first but gives 1.
     */
    public static enum UnitType {
        AIR(1),
        TOWER(0),
        SUBMARINE(3),
        ROBOT(4),
        KONGFU(2),
        BOX(5);

        private int value;
        UnitType(int value) {
            this.value = value;
        }
        public final int getValue() {
            return value;
        }
    }

    @CsvColumn(name="B")
    UnitType type;
    @CsvColumn(name="C")
    int count;
    @CsvColumn(name="E")
    String starTagE;
    @CsvColumn(name="F")
    String starTagF;
    @CsvColumn(name="G")
    String starTagG;
    @CsvColumn(name="D")
    String tag;
    @CsvColumn(name="H")
    String triggerCode;
    @CsvColumn(name="I")
    String triggerText;
    Map<String, Integer> triggerValues;
    Map<String, String> textValues;
    
    /**
     * A null or empty triggerCode returns the default without caching anything, so that check
     * repeats on every call; otherwise parseIntMap runs once and the map is reused.
     */
    public final int getTriggerInt(String key, int defaultValue) {
        if (triggerValues == null) {
            if (triggerCode == null || triggerCode.length() == 0) {
                return defaultValue;
            }
            triggerValues = KeyValueParser.parseIntMap(triggerCode);
        }
        Integer res = triggerValues.get(key);
        if (res != null) {
            return res;
        } else {
            return defaultValue;
        }
    }

    /**
     * Indexes 0, 1 and 2 map to columns E, F and G, one per star counted by getStarCount; any
     * other index throws.
     */
    public final String getStarTag(int idx) {
        switch (idx) {
            case 0:
                return starTagE;
            case 1:
                return starTagF;
            case 2:
                return starTagG;
        }
        throw new IllegalArgumentException("invalid star index=" + idx);
    }

    public final String getTriggerString(String key, String defaultValue) {
        if (textValues == null) {
            if (triggerText == null || triggerText.length() == 0) {
                return defaultValue;
            }
            textValues = KeyValueParser.parseStringMap(null, triggerText);
        }
        String res = textValues.get(key);
        if (res != null) {
            return res;
        } else {
            return defaultValue;
        }
    }

    public final String getTag() {
        return tag;
    }

    public final int getCount() {
        return count;
    }

    public final UnitType getType() {
        return type;
    }
}
