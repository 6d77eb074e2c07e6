/*
 * Loads GameData with only asset files and Platform set up, then walks every level from 1 to 96
 * and every spine entry, checking that each reference resolves. A level's type and count name its
 * spawn table. Box levels' tables list fighter files, while other levels' rows name characters
 * whose descriptions must match a loaded spine. Then each spine's skeleton file is read, and each
 * alias value in its params must be found in the skeleton.
 */
package com.vellalio.smafdz.newworld;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.HudFactory;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.StickActivity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.esotericsoftware.spine.SkeletonLoader;
import com.esotericsoftware.spine.i0;
import com.game.newworld.boxing.BodyConfig;
import com.alralor.scene.trigger.KeyValueParser;
import com.game.data.GameData;
import com.game.data.LevelConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tables as the program loads them (no GL needed): every level has a type, star conditions and a spawn table
 * whose characters exist; every skeleton file reads and has the animations its aliases name.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    @Test
    public void everyLevelAndSkeletonIsComplete() {
        // Points libGDX file lookups at the application's packaged assets, so internal paths
        // resolve without a running backend.
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication().getAssets());
        // The activity is built but not taken through its lifecycle before Platform is initialised
        // with it.
        Platform.init(Robolectric.buildActivity(StickActivity.class).get());
        GameData data = Platform.getInstance().getGameData();
        for (int level = 1; level <= 96; level++) {
            LevelConfig config = data.getLevel(level);
            String where = "level " + level;
            for (int star = 0; star < LevelConfig.getStarCount(); star++) {
                assertNotNull(where, MissionTracker.parse(config.getStarTag(star)));
            }
            // The table path joins cs/lv, the type's code, the count and .csv.
            String table = "cs/lv" + LevelRules.levelTypeCode(config.getType().getValue()) + config.getCount() + ".csv";
            if (config.getType() == LevelConfig.UnitType.BOX) {
                for (BodyConfig fighter : HudFactory.loadCsv(BodyConfig.class, table)) {
                    assertTrue(where + ": " + fighter.getLabel(), Gdx.files.internal(fighter.getLabel()).exists());
                }
                // A box level without an env trigger falls back to box1.json, which must exist
                // too.
                assertTrue(where, Gdx.files.internal(config.getTriggerString("env", "box1.json")).exists());
            } else {
                List<SpawnEntry> rows = HudFactory.loadCsv(SpawnEntry.class, table);
                // A table with fewer than two rows fails.
                assertTrue(where + " spawns the player and an enemy", rows.size() >= 2);
                for (SpawnEntry row : rows) {
                    CharData character = row.createContext().getCharacterData();
                    assertNotNull(where + ": " + row.tableKey, character);
                    assertNotNull(where + ": " + row.tableKey, data.getSpine(character.getDescription()));
                }
            }
        }
        for (SpineInfo spine : data.getSpines()) {
            i0 skeleton = SkeletonLoader.read(Gdx.files.internal(spine.getSkeletonPath()), null);
            // Only the map's values are checked, and each must make skeleton.a return non-null.
            for (String alias : KeyValueParser.parseStringMap(null, spine.params).values()) {
                assertNotNull(spine.getCodeA() + " lacks the animation " + alias, skeleton.a(alias));
            }
        }
    }
}
