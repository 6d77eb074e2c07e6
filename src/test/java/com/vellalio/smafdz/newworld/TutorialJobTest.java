/*
 * Drives a started game from the map into a tower level, then checks that the first play shows
 * TutorialOverlay without WarningScreen and saves tutT as false. A tap swaps the overlay for the
 * briefing. After the briefing is closed, the game paused and retry pressed, the new TowerScreen
 * shows the briefing alone.
 */
package com.vellalio.smafdz.newworld;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.game.newworld.tower.TowerScreen;
import com.melvonex.newworld.ui.PauseUI;
import com.melvonex.newworld.ui.WarningScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: a mode's first play shows its tutorial, which ends in the mission briefing; a later play shows the briefing alone. */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobTest {
    @Test
    public void firstPlayShowsTheTutorialThenTheBriefingAndALaterPlayTheBriefingAlone() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("l=2,FM=false");
        // The same taps as the level-start test: Play, then the current level.
        game.run(6).tap(400, 185).run(1).tap(400, 240);
        assertTrue(game.until(5, () -> game.screen() instanceof TowerScreen));
        game.run(0.5f);
        assertNotNull("the tutorial on the first play", game.find(TutorialOverlay.class));
        assertNull(game.find(WarningScreen.class));
        // The default of true makes this pass only when false was actually stored, not when the
        // key is absent.
        assertFalse("the tutorial is marked seen", RuntimeEnvironment.getApplication().getSharedPreferences("savedata", 0).getBoolean("tutT", true));

        game.tap(400, 300); // a tap anywhere ends the tutorial
        game.run(0.2f);
        assertNull(game.find(TutorialOverlay.class));
        assertNotNull("the briefing follows the tutorial", game.find(WarningScreen.class));

        game.run(0.5f).tap(400, 300); // closes the briefing
        assertTrue(game.until(3, () -> game.find(WarningScreen.class) == null));
        game.tap(772, 452); // pause
        assertTrue(game.until(2, () -> game.find(PauseUI.class) != null));
        // Kept so the retry is detected by a different TowerScreen instance replacing this one.
        TowerScreen first = (TowerScreen) game.screen();
        game.run(0.6f).tap(400, 102); // retry
        assertTrue(game.until(3, () -> game.screen() != first));
        game.run(0.5f);
        assertNull("no tutorial on a later play", game.find(TutorialOverlay.class));
        assertNotNull("the briefing alone", game.find(WarningScreen.class));
    }
}
