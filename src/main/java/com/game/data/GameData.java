/*
 * Loads game tables from CSV files through HudFactory.loadCsv and serves them by lookup. loadAll
 * must run before any getter: spine, character and bullet rows go into TreeMaps keyed by a code or
 * name column, while level and bundle rows are kept as lists in file order, and those two lists
 * stay null until it runs.
 */
package com.game.data;

import com.alralor.scene.HudFactory;
import com.vellalio.smafdz.newworld.CharData;
import com.vellalio.smafdz.newworld.KeyValueData;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.SpriteDef;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GameData {
    Map<String, CharData> characters = new TreeMap<>();
    Map<String, SpineInfo> spines = new TreeMap<>();
    Map<String, SpriteDef> bullets = new TreeMap<>();
    List<LevelConfig> levels;
    List<KeyValueData> bundles;
    
    public final SpriteDef getBullet(String name) {
        return bullets.get(name);
    }

    /**
     * Level numbers are 1-based: level 1 reads list index 0, while 0 or a number past the row
     * count throws IndexOutOfBoundsException.
     */
    public final LevelConfig getLevel(int level) {
        return levels.get(level - 1);
    }

    public final KeyValueData getBundle(int idx) {
        return bundles.get(idx);
    }

    public final CharData getCharacter(String codeA) {
        return characters.get(codeA);
    }

    public final Collection<SpineInfo> getSpines() {
        return spines.values();
    }

    public final void loadAll() {
        List<SpineInfo> list = HudFactory.loadCsv(SpineInfo.class, "cs/spinedata.csv");
        for (SpineInfo info : list) {
            // parseParams runs here, before the entry is stored, so every entry a lookup returns
            // has already been through it.
            info.parseParams();
            // Rows sharing a key overwrite earlier ones, so the last such row in the file wins.
            spines.put(info.getCodeA(), info);
        }

        List<CharData> list2 = HudFactory.loadCsv(CharData.class, "cs/character.csv");
        for (CharData charData : list2) {
            characters.put(charData.getName(), charData);
        }

        List<SpriteDef> list3 = HudFactory.loadCsv(SpriteDef.class, "cs/bullet_component.csv");
        for (SpriteDef spriteDef : list3) {
            bullets.put(spriteDef.getName(), spriteDef);
        }

        levels = HudFactory.loadCsv(LevelConfig.class, "cs//Glv.csv");
        bundles = HudFactory.loadCsv(KeyValueData.class, "cs/BundleData.csv");
    }

    public final SpineInfo getSpine(String codeA) {
        return spines.get(codeA);
    }

    public GameData() {
    }
}
