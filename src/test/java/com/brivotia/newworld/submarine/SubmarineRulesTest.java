package com.brivotia.newworld.submarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.badlogic.gdx.math.MathUtils;
import com.melvonex.newworld.ui.GameOverScreen;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The submarine rules of level 4 (time 60 s, target 3, chainFactor 1; eSubQianting scores 1). */
@RunWith(RobolectricTestRunner.class)
public class SubmarineRulesTest {
    @Test
    public void rammingCostsTimeAndATorpedoBlastChainsToTheTarget() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.openLevel("l=5,FM=false,tutS=false,rat=true", SubmarineScreen.class);
        final SubmarineScene scene = ((SubmarineScreen) game.screen()).player;
        game.run(0.5f);

        // Two subs of the level's table that head right (its rows 1 and 3), 40 px apart, right under the
        // player's sub (x 500). Each speed draw is the lowest, 60 px/s: the torpedo then meets the second, and
        // the first has closed on it when the blast spreads (at 90 px/s the second would be past the torpedo).
        SubmarineSpawner table = new SubmarineSpawner();
        table.start(4, false, scene.configs);
        Random random = MathUtils.random;
        MathUtils.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        ComponentActor first = table.advance(10);
        table.advance(10);
        ComponentActor second = table.advance(10);
        MathUtils.random = random;
        scene.addItem(first);
        scene.addItem(second);
        first.setPosition(480, 200);
        second.setPosition(520, 200);

        float clock = scene.timer.getRemaining();
        scene.checkPlayerHit(first);
        assertEquals("a sub 20 px from under the player costs 15 of the 60 s", clock - 0.25f, scene.timer.getRemaining(), 0.01f);
        clock = scene.timer.getRemaining();
        second.setX(570);
        scene.checkPlayerHit(second);
        assertEquals("70 px aside it costs nothing", clock, scene.timer.getRemaining(), 0.001f);
        second.setX(520);

        // One torpedo: the sub it strikes scores 1, the blast takes the other (1), and a chain of two adds
        // (2 - 1) x chainFactor: 3, the level's target.
        game.tap(700, 70);
        assertTrue(game.until(4, () -> scene.score == 3));
        assertFalse(scene.getItems().contains(first, true) || scene.getItems().contains(second, true));
        assertTrue("the target wins the level", game.until(4,
                () -> game.find(GameOverScreen.class) != null && game.find(GameOverScreen.class).findActor("btnNext") != null));
    }
}
