package com.vellalio.smafdz.newworld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Star conditions: the codes of cs/Glv.csv columns E to G, and how each counts what a level reports to its tracker. */
@RunWith(RobolectricTestRunner.class)
public class MissionTrackerTest {
    static MissionTracker.Condition add(MissionTracker tracker, String code) {
        MissionTracker.Condition condition = MissionTracker.parse(code);
        tracker.add(condition);
        return condition;
    }

    @Test
    public void starConditionsCountWhatTheLevelReports() {
        MissionTracker tracker = new MissionTracker();
        MissionTracker.Condition complete = add(tracker, "A");
        MissionTracker.Condition noRevive = add(tracker, "G");
        MissionTracker.Condition noItem = add(tracker, "J");
        MissionTracker.Condition noHeal = add(tracker, "E_2");
        MissionTracker.Condition threeItems = add(tracker, "B_3");
        MissionTracker.Condition notHurt = add(tracker, "D");
        MissionTracker.Condition hurtBelow20 = add(tracker, "F_20");
        MissionTracker.Condition within45s = add(tracker, "H_45000");
        MissionTracker.Condition combo3 = add(tracker, "C_3");
        MissionTracker.Condition twoKillsOnce = add(tracker, "I_2_1");
        MissionTracker.Condition threeKillsTwice = add(tracker, "I_3_2");

        // Nothing counts until the level is completed.
        assertEquals(0, tracker.countMet());
        tracker.update(4, null);
        assertTrue(complete.isMet(tracker));
        assertEquals(7, tracker.countMet());

        // Items: a bomb breaks "no item" but not "don't use heal"; three uses in all make "use item 3 times".
        tracker.update(5, 0);
        assertFalse(noItem.isMet(tracker));
        assertTrue(noHeal.isMet(tracker));
        tracker.update(5, 4);
        assertFalse(threeItems.isMet(tracker));
        tracker.update(5, 2);
        assertFalse(noHeal.isMet(tracker));
        assertTrue(threeItems.isMet(tracker));
        assertEquals("use item 3 times", threeItems.describe());

        // Hurt: added up, or set; "less than 20" is strict.
        tracker.update(1, 1);
        assertFalse(notHurt.isMet(tracker));
        tracker.update(3, 19);
        assertTrue(hurtBelow20.isMet(tracker));
        tracker.update(1, 1);
        assertFalse(hurtBelow20.isMet(tracker));

        // Time in seconds from the code's milliseconds; 45 s is too late.
        tracker.update(2, 44.5f);
        assertTrue(within45s.isMet(tracker));
        tracker.update(2, 0.5f);
        assertFalse(within45s.isMet(tracker));

        // Revive.
        tracker.update(6, null);
        assertFalse(noRevive.isMet(tracker));

        // Combos and multi-kills are kept per size from 2 (as MissionTracker.update 7 and 8 count them); a
        // condition counts its size and every larger one.
        assertFalse(combo3.isMet(tracker));
        tracker.comboCounts.add(4);
        assertFalse(combo3.isMet(tracker));
        tracker.comboCounts.add(0);
        tracker.comboCounts.add(1);
        assertTrue(combo3.isMet(tracker));
        tracker.itemCounts.add(0);
        tracker.itemCounts.add(1);
        assertTrue(twoKillsOnce.isMet(tracker));
        assertFalse(threeKillsTwice.isMet(tracker));
        tracker.itemCounts.add(1);
        assertTrue(threeKillsTwice.isMet(tracker));

        assertEquals(5, tracker.countMet());
    }

    @Test
    public void badStarCodesAreRefused() {
        for (String code : new String[] {"B_0", "C_1", "E_6", "F_0", "H_999", "I_1_1", "I_2_0", "K_2_2"}) {
            try {
                MissionTracker.parse(code);
                fail(code);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
