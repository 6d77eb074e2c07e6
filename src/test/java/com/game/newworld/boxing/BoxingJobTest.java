package com.game.newworld.boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.alralor.scene.GameHost;
import com.badlogic.gdx.math.Vector2;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.ReviveUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: boxing (map level 6) played from the menu to a win and to a defeat, retried from the result panel. */
@RunWith(RobolectricTestRunner.class)
public class BoxingJobTest {
    /** Pushes the stick at the nearest enemy until the fight ends; true for a win, false for the revive offer. */
    static boolean fight(final GameHost game) throws Exception {
        BoxingScene scene = ((BoxingScreen) game.screen()).fight;
        int moves = 0;
        for (float end = game.time() + 30; game.find(GameOverScreen.class) == null && game.find(ReviveUI.class) == null
                && game.time() < end; game.run(0.2f)) {
            Vector2 player = scene.player.torso.getPosition(), nearest = null;
            for (Fighter enemy : scene.enemies) {
                Vector2 at = enemy.torso.getPosition();
                if (nearest == null || at.dst(player) < nearest.dst(player)) nearest = at;
            }
            if (nearest == null) continue;
            // Every fourth move also pushes up, which swings the ragdoll's arms.
            Vector2 push = new Vector2(nearest).sub(player).nor().scl(60).add(0, moves % 4 == 3 ? 60 : 0);
            game.touch(moves++ == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 700 + push.x, 80 + push.y);
        }
        game.touch(MotionEvent.ACTION_UP, 700, 80);
        if (game.find(ReviveUI.class) != null) return false;
        assertEquals("both enemies are down", 0, scene.enemies.size);
        return true;
    }

    /** Waits with the hands off the stick until the fight ends; true for a win, false for the revive offer. */
    static boolean idle(final GameHost game) throws Exception {
        assertTrue(game.until(60, () -> game.find(GameOverScreen.class) != null || game.find(ReviveUI.class) != null));
        return game.find(ReviveUI.class) == null;
    }

    /** Opens level 6 from the result panel's Retry and closes the briefing. */
    static void retry(final GameHost game) throws Exception {
        final BoxingScene last = ((BoxingScreen) game.screen()).fight;
        game.tap(400, 104);
        assertTrue(game.until(5, () -> game.screen() instanceof BoxingScreen && ((BoxingScreen) game.screen()).fight != last));
        game.closeBriefing();
    }

    /**
     * Win and defeat in either order: the ragdoll fight can go either way, so a lost fight is declined and
     * retried until won; after the win the player retries and keeps his hands off the stick until beaten.
     */
    @Test
    public void winAndLose() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.openLevel("l=7,FM=false,tutB=false,rat=true", BoxingScreen.class);

        boolean won = false, lost = false;
        for (int play = 0; play < 5 && !(won && lost); play++) {
            // After the win the player keeps his hands off the stick; bodies that touch hurt both fighters, so
            // the enemies may still fall, and then he plays again.
            boolean win = won ? idle(game) : fight(game);
            if (!win) {
                game.declineRevive();
                lost = true;
            } else {
                game.assertWinSaved(6, 8);
                won = true;
            }
            if (!(won && lost)) retry(game);
        }
        assertTrue("won " + won + ", lost " + lost, won && lost);
    }
}
