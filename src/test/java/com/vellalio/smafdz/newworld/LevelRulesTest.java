package com.vellalio.smafdz.newworld;

import static org.junit.Assert.assertEquals;

import com.alralor.scene.platform.SaveData;
import com.badlogic.gdx.backends.android.AndroidPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {
    /** The endless select opens as many cards as thresholds the total of stars has reached: 5, 10, 15, 25, 35, 50. */
    @Test
    public void endlessCardsOpenAtTheStarThresholds() {
        SaveData save = new SaveData().load(
            new AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("savedata", 0)));
        int[] totals = {0, 4, 5, 9, 10, 14, 15, 24, 25, 34, 35, 49, 50, 270};
        int[] cards = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
        int level = 1;
        for (int i = 0; i < totals.length; i++) {
            while (save.getTotalStars() < totals[i]) { // levels won with three stars, the last with what is left
                save.updateStars(level, Math.min(3, save.getStars(level) + totals[i] - save.getTotalStars()));
                if (save.getStars(level) == 3) level++;
            }
            assertEquals(totals[i] + " stars", cards[i], LevelRules.getCurrentStar(save));
        }
    }
}
