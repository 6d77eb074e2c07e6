package com.game.newworld.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.platform.Platform;
import com.melvonex.newworld.ui.ReviveUI;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.HpComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tower's rules in a running level 1: shots and missiles hit for their points, the end conditions. */
@RunWith(RobolectricTestRunner.class)
public class TowerRulesTest {
    @Test
    public void shotsAndMissilesHitForTheirPointsAndTheHeroFallingLoses() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.openLevel("l=2,FM=false,tutT=false", TowerScreen.class);
        TowerGroup level = ((TowerScreen) game.screen()).panel;
        assertTrue(game.until(5, () -> level.enemies.size > 0 && level.enemies.first().getX() > 20)); // on screen

        // a tower shot takes its points (the hero's power, 1) from the enemy it reaches; the kill removes the enemy
        ComponentActor enemy = level.enemies.first();
        HpComponent enemyHp = enemy.getComponent(Tower.class).getHealth();
        assertEquals(2, enemyHp.getHp());
        assertEquals("3", level.scoreCounter.text.toString()); // enemies left, shown in the HUD
        level.addShot(shot(1, 1, enemy, enemy.getComponent(RectHitComponent.class)));
        game.run(2 * GameHost.STEP);
        assertEquals(1, enemyHp.getHp());
        assertEquals("the shot is spent", 0, level.towerShots.size);
        level.addShot(shot(1, 1, enemy, enemy.getComponent(RectHitComponent.class)));
        game.run(2 * GameHost.STEP);
        assertFalse(level.enemies.contains(enemy, true));
        assertEquals("2", level.scoreCounter.text.toString());
        assertEquals("no win while enemies are still to come", TowerGroup.State.Running, level.state);

        // an enemy missile that reaches the tower takes its points from the hero
        HpComponent hero = level.hero.healthComponent;
        assertEquals(80, hero.getHp());
        level.addShot(shot(2, 5, level.towerActor, level.towerActor.getComponent(RectHitComponent.class)));
        game.run(2 * GameHost.STEP);
        assertEquals(75, hero.getHp());
        assertEquals(0, level.enemyShots.size);

        // the killing blow loses the level half a second later, with the revive popup; the fallen hero takes no more
        level.addShot(shot(2, 75, level.towerActor, level.towerActor.getComponent(RectHitComponent.class)));
        game.run(2 * GameHost.STEP);
        assertEquals(0, hero.getHp());
        assertEquals(TowerGroup.State.Running, level.state);
        assertNull(game.find(ReviveUI.class));
        game.run(0.6f);
        assertEquals(TowerGroup.State.Lose, level.state);
        assertNotNull(game.find(ReviveUI.class));
        level.spendHp(10);
        assertEquals(0, hero.getHp());
    }

    /** A shot of the tower (combo 1) or an enemy missile (combo 2) at the centre of a hit box. */
    private static ComponentActor shot(int combo, int points, ComponentActor target, RectHitComponent box) {
        Block block = new Block();
        block.setCombo(combo);
        block.withDef(Platform.getInstance().getGameData().getBullet("bullet0"));
        block.setPoints(points);
        ComponentActor shot = new ComponentActor();
        shot.addComponent(block);
        shot.setPosition(target.getX() + box.x + box.width / 2, target.getY() + box.y + box.height / 2);
        return shot;
    }
}
