package com.alralor.scene.newworld.kongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.ReviveUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: kung fu (map level 3) played from the menu to a win, then retried and lost. */
@RunWith(RobolectricTestRunner.class)
public class KongfuJobTest {
    /** Taps the half of the screen where the nearest thug stands, once one comes within reach. */
    static void punchNearest(GameHost game, KongfuLevel level) throws Exception {
        KungfuFighter nearest = null;
        for (KungfuFighter enemy : level.enemies) {
            if (nearest == null || Math.abs(enemy.getOwner().getX() - 400) < Math.abs(nearest.getOwner().getX() - 400)) {
                nearest = enemy;
            }
        }
        if (nearest != null && Math.abs(nearest.getOwner().getX() - 400) < 150) {
            game.tap(nearest.getOwner().getX() < 400 ? 200 : 600, 240);
        } else {
            game.run(0.1f);
        }
    }

    @Test
    public void winThenRetryAndLose() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.openLevel("l=4,FM=false,tutK=false,rat=true", KongfuScreen.class);

        KongfuLevel level = ((KongfuScreen) game.screen()).getFighter();
        for (float end = game.time() + 30; game.find(GameOverScreen.class) == null && game.time() < end; ) {
            punchNearest(game, level);
        }
        assertNotNull("the result panel after the last thug falls", game.find(GameOverScreen.class));
        int stars = game.assertWinSaved(3, 5);

        game.tap(400, 104); // Retry
        assertTrue(game.until(5, () -> game.screen() instanceof KongfuScreen
                && ((KongfuScreen) game.screen()).getFighter() != level));
        game.closeBriefing();
        // Standing still, the hero is beaten down by the three thugs.
        assertTrue(game.until(35, () -> game.find(ReviveUI.class) != null));
        game.declineRevive();
        assertEquals(stars, game.save().getStars(3));
    }
}
