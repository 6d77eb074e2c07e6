/*
 * Static tables for the six item kinds and for per-level-type sizing. Kind lookups check the 0–5
 * range. Level lookups first map the level to a type with LevelRules.getLevelType, and
 * score-capped levels use the shorter duration table. The colors and tmpVector are shared public
 * instances.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

/**
 * Per-kind tables follow itemNames order, kinds 0–5; sizes and scales are per level type, 0–5.
 */
public final class ItemConfig {
    /**
     * Shared scratch vector; a caller must not keep it across code that may also use it.
     */
    public static final Vector2 tmpVector = new Vector2();
    private static final float[] sizes = new float[]{2.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f};
    private static final float[] scales = new float[]{1.5f, 1.0f, 1.5f, 1.2f, 1.2f, 1.2f};
    private static final float[] effectTimes = new float[]{0.0f, 8.0f, 0.0f, 8.0f, 5.0f, 0.0f};
    private static final float[] durations = new float[]{15.0f, 30.0f, 90.0f, 35.0f, 35.0f, 15.0f};
    /**
     * Used on score-capped levels in place of durations, e.g. Heal gets 30 rather than 90.
     */
    private static final float[] specialDurations = new float[]{2.0f, 12.0f, 30.0f, 10.0f, 8.0f, 3.0f};
    private static final String[] itemNames = new String[]{"Bomb", "Ice", "Heal", "Shield", "Stimulant", "Portal"};
    public static final Color darkColor = new Color(0.1f, 0.1f, 0.1f, 0.65f);
    public static final Color lightColor = new Color(1.0f, 0.99215686f, 0.8117647f, 1.0f);
    public static final Color borderColor = new Color(0.6627451f, 0.41568628f, 0.17254902f, 1.0f);

    public static int getMaxSlots() {
        return 30;
    }

    public static int getMinSlots() {
        return 0;
    }

    public static int validateKind(int kind) {
        if (kind < 0 || kind > 5) {
            return -1;
        }
        // Returns the kind unchanged inside 0–5, otherwise -1.
        return kind + 0;
    }

    public static String getItemName(int kind) {
        if (kind < 0 || kind > 5) {
            return null;
        }
        return itemNames[kind + 0];
    }

    public static int getSlotCount(int level) {
        // Type 0 gives 12 slots, types 1 to 3 give 3, type 4 gives 4, type 5 gives 1 and any other
        // type 0.
        switch (LevelRules.getLevelType(level)) {
            case 0:
                return 12;
            case 1:
            case 2:
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 1;
            default:
                return 0;
        }
    }

    public static float[] getDurations(int level) {
        return LevelRules.isScoreCapped(level) ? specialDurations : durations;
    }

    /**
     * Bomb, Heal and Portal have an effect time of 0.
     */
    public static float getEffectTime(int kind) {
        int idx = validateKind(kind);
        return effectTimes[idx];
    }

    public static float getSize(int level) {
        // Indexes the table by level type directly, so the type must be 0 to 5 here and in
        // getScale.
        int idx = LevelRules.getLevelType(level);
        return sizes[idx];
    }

    public static float getScale(int level) {
        int idx = LevelRules.getLevelType(level);
        return scales[idx];
    }
}
