package com.alralor.scene.newworld.kongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.game.entry.MainMenuScreen;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.MapScreen;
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
        final GameHost game = GameHost.start("l=4,FM=false,tutK=false,rat=true");
        assertTrue(game.until(12, () -> game.screen() instanceof MainMenuScreen));
        game.run(1).tap(400, 185); // Play, once the menu has come in
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen));
        game.tap(400, 240);
        assertTrue(game.until(5, () -> game.screen() instanceof KongfuScreen));
        game.closeBriefing();

        KongfuLevel level = ((KongfuScreen) game.screen()).getFighter();
        for (float end = game.time() + 30; game.find(GameOverScreen.class) == null && game.time() < end; ) {
            punchNearest(game, level);
        }
        assertNotNull("the result panel after the last thug falls", game.find(GameOverScreen.class));
        assertTrue(game.until(5, () -> game.find(GameOverScreen.class).findActor("btnNext") != null));
        game.run(2.5f); // the stars come in, then the coins are paid
        int stars = game.save().getStars(3);
        assertTrue("stars saved", stars > 0);
        assertTrue("100 coins paid for each new star, saved: " + game.save().getCoins(),
                game.save().getCoins() >= 500 + 100 * stars);
        assertEquals("the next level is open", 5, game.save().getLevel());

        game.tap(400, 104); // Retry
        assertTrue(game.until(5, () -> game.screen() instanceof KongfuScreen
                && ((KongfuScreen) game.screen()).getFighter() != level));
        game.closeBriefing();
        // Standing still, the hero is beaten down by the three thugs.
        assertTrue(game.until(35, () -> game.find(ReviveUI.class) != null));
        long coins = game.save().getCoins();
        game.run(1).tap(539.5f, 294); // the X of the revive popup
        assertTrue(game.until(3, () -> game.find(GameOverScreen.class) != null
                && game.find(GameOverScreen.class).findActor("btnShop") != null));
        assertEquals("the defeat panel pays nothing", coins, game.save().getCoins());
        assertEquals(stars, game.save().getStars(3));
    }
}
