package com.game.newworld.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.melvonex.newworld.ui.MapScreen;
import com.melvonex.newworld.ui.PauseUI;
import com.melvonex.newworld.ui.WarningScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the pause menu (PauseUI) of a level stops it; resume goes on, retry starts it again, menu goes to the map. */
@RunWith(RobolectricTestRunner.class)
public class PauseJobTest {
    @Test
    public void pauseThenResumeRetryAndBackToTheMap() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.openLevel("l=2,FM=false,tutT=false", TowerScreen.class);
        TowerGroup level = ((TowerScreen) game.screen()).panel;
        assertTrue(game.until(3, () -> !level.frozen));

        game.tap(772, 452); // the pause button
        assertTrue(game.until(1, () -> game.find(PauseUI.class) != null));
        assertTrue("paused", level.frozen);
        game.run(0.6f).tap(500.8f, 102.3f); // resume
        assertTrue(game.until(1, () -> game.find(PauseUI.class) == null));
        assertFalse("running again", level.frozen);
        game.back(); // one back press after Resume pauses again
        assertTrue(game.until(1, () -> game.find(PauseUI.class) != null));
        assertTrue("paused by back", level.frozen);
        game.run(0.6f).back(); // and back resumes
        assertTrue(game.until(1, () -> game.find(PauseUI.class) == null));
        assertFalse("running after back", level.frozen);

        game.tap(772, 452).run(0.6f).tap(400, 102.3f); // pause, retry
        assertTrue(game.until(2, () -> ((TowerScreen) game.screen()).panel != level));
        assertNull(game.find(PauseUI.class));
        assertEquals(1, ((TowerScreen) game.screen()).level6);

        game.run(0.5f).tap(400, 400); // closes the briefing of the new play
        assertTrue(game.until(3, () -> game.find(WarningScreen.class) == null));
        game.tap(772, 452).run(0.6f).tap(299.2f, 102.3f); // pause, menu
        assertTrue(game.until(2, () -> game.screen() instanceof MapScreen));
    }
}
