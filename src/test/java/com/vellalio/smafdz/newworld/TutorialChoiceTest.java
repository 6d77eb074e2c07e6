package com.vellalio.smafdz.newworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import com.alralor.scene.StickActivity;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tutorial or briefing choice of LevelScreen.showBonus: SaveData.consumeTutorial of the level's mode (its Glv
 * row) is true on the mode's first play only, and clears the saved flag tut&lt;code&gt; of that mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialChoiceTest {
    @Test
    public void eachModesTutorialComesOnItsFirstPlayOnly() {
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("savedata", 0);
        stored.edit().putBoolean("tutA", false).commit(); // the airplane's tutorial already seen
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication().getAssets());
        Platform.init(Robolectric.buildActivity(StickActivity.class).get());
        SaveData save = Platform.getInstance().getSaveData();

        // levels 1 to 6 are tower, airplane, kung fu, submarine, robot, boxing; level 7 is a tower again
        String shown = "";
        for (int level : new int[] {1, 2, 3, 4, 5, 6, 7, 2, 4}) {
            shown += save.consumeTutorial(LevelRules.getLevelType(level)) ? "tutorial " : "briefing ";
        }
        assertEquals("tutorial briefing tutorial tutorial tutorial tutorial briefing briefing briefing ", shown);
        for (String mode : new String[] {"T", "A", "K", "S", "R", "B"}) {
            assertFalse("tut" + mode + " saved", stored.getBoolean("tut" + mode, true));
        }
    }
}
