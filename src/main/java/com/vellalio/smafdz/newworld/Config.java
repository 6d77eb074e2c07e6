/*
 * Reads per-character settings from two sources. Bundle data is checked first and character data
 * second, and the caller's default is used only when neither holds the key. The constructor
 * rejects a null for either source.
 */
package com.vellalio.smafdz.newworld;

public final class Config {
    public final int getInt(String key, final int defaultValue) {
        // Integer.MIN_VALUE marks a missing key, so a stored MIN_VALUE cannot be returned and is
        // treated as absent. For example, if the bundle lacks "scale" and the character data holds
        // 150, the result is 150.
        int i = bundleData.getInt(key);
        if(i != Integer.MIN_VALUE) {
            return i;
        } else {
            // get from level data
            i = characterData.getInt(key, Integer.MIN_VALUE);
            if(i != Integer.MIN_VALUE) {
                return i;
            }
        }

        return defaultValue;
    }
    public Config(CharData characterData, KeyValueData bundleData) {
        this.characterData = characterData;
        this.bundleData = bundleData;

        // Both fields are assigned before the null checks, but the constructor throws before a
        // Config holding a null could be returned.
        if(characterData == null) {
            throw new NullPointerException("character data is null");
        }
        if(bundleData == null) {
            throw new NullPointerException("bundle data is null");
        }
    }

    public final CharData getCharacterData() {
        return this.characterData;
    }

    CharData characterData;
    KeyValueData bundleData;

    public final String getString(String key, String defaultValue) {
        // For strings, null marks a missing key in either source.
        String string = bundleData.getString(key);
        if(string != null) {
            return string;
        } else {
            string = characterData.getString(key, null);
            if(string != null) {
                return string;
            }
        }
        return defaultValue;
    }
}
