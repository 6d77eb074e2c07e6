package com.brivotia.newworld.submarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.ReviveUI;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: submarine (map level 4) played from the menu to a win, then retried and lost. */
@RunWith(RobolectricTestRunner.class)
public class SubmarineJobTest {
    @Test
    public void winThenRetryAndLose() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.openLevel("l=5,FM=false,tutS=false,rat=true", SubmarineScreen.class);

        // The player's sub stays at x 500 and drops its torpedoes straight down: fire (700, 70) when a
        // sub below will be under it by the time the torpedo gets there.
        SubmarineScene scene = ((SubmarineScreen) game.screen()).player;
        Map<ComponentActor, Float> lastX = new HashMap<>();
        for (float end = game.time() + 40; game.find(GameOverScreen.class) == null && game.time() < end; ) {
            boolean below = false;
            for (ComponentActor enemy : scene.getItems()) {
                Float x = lastX.put(enemy, enemy.getX());
                if (x != null && Math.abs(enemy.getX() + (enemy.getX() - x) * 2.5f - 500) < 35) below = true;
            }
            if (below) game.tap(700, 70);
            else game.run(2 * GameHost.STEP);
        }
        assertEquals("three kills reach the target", 3, scene.score);
        game.assertWinSaved(4, 6);

        game.tap(400, 104); // Retry
        assertTrue(game.until(5, () -> game.screen() instanceof SubmarineScreen
                && ((SubmarineScreen) game.screen()).player != scene));
        game.closeBriefing();
        // Never firing, the player sees the clock run out, each enemy shot taking 15 s off it.
        assertTrue(game.until(40, () -> game.find(ReviveUI.class) != null));
        game.declineRevive();
    }
}
