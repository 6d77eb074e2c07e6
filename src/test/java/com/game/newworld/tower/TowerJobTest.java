package com.game.newworld.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.melvonex.newworld.ui.ReviveUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: tower (map level 1) won by tapping the enemies to shoot them: the result panel pays the stars out and they
 * are saved; then retried from the result panel and lost by doing nothing: the revive popup, declined, the result.
 */
@RunWith(RobolectricTestRunner.class)
public class TowerJobTest {
    @Test
    public void towerIsWonByShootingAndLostByWaiting() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.openLevel("l=2,FM=false,tutT=false,rat=true", TowerScreen.class);
        TowerGroup tower = ((TowerScreen) game.screen()).panel;
        // aim at the nearest enemy on screen until the field is clear
        for (int i = 0; i < 400 && tower.state == TowerGroup.State.Running; i++) {
            ComponentActor target = null;
            for (ComponentActor enemy : tower.enemies) {
                if (enemy.getX() > 20 && enemy.getX() < 780 && (target == null
                        || Math.abs(enemy.getX() - 400) < Math.abs(target.getX() - 400))) target = enemy;
            }
            if (target != null) game.tap(target.getX(), target.getY() + 20);
            else game.run(0.1f);
        }
        assertEquals(3, game.assertWinSaved(1, 3)); // 3 stars over none before: 300 coins

        game.run(1).tap(400, 104.5f); // retry
        assertTrue(game.until(6, () -> game.screen() instanceof TowerScreen
                && ((TowerScreen) game.screen()).panel != tower));
        game.closeBriefing();
        assertTrue(game.until(35, () -> game.find(ReviveUI.class) != null));
        game.declineRevive();
        assertTrue("the retried level is lost", ((TowerScreen) game.screen()).panel.isLost());
        assertEquals("the defeat saves no progress", 3, game.save().getLevel());
    }
}
