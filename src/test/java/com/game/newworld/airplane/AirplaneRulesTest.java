package com.game.newworld.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.Subsystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.melvonex.newworld.ui.ReviveUI;
import com.vellalio.smafdz.newworld.Block;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The airplane's rules in a running level 2: a missile hits an enemy for its points and a kill pays the enemy's
 * coins; an enemy that gets through and an enemy bullet on the plane cost the base; the base falling loses.
 */
@RunWith(RobolectricTestRunner.class)
public class AirplaneRulesTest {
    @Test
    public void hitsPayCoinsAndWhatGetsThroughCostsTheBaseUntilItFalls() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.openLevel("l=3,FM=false,tutA=false", AirplaneLevel2.class);
        AirplaneLevel level = ((AirplaneLevel2) game.screen()).levelActor;
        assertTrue(game.until(5, () -> enemy(level) != null && enemy(level).getX() > 20)); // on screen

        // a missile of the plane's power (1) downs the bomber (hp 1), which pays its 5 coins
        ComponentActor bomber = enemy(level);
        long coins = game.save().getCoins();
        level.addBullet(bullet(1, level.playerUnit.config.y, bomber));
        game.run(2 * GameHost.STEP);
        assertFalse(bomber.getComponent(AirplaneEnemy.class).getHealth().isAlive());
        assertEquals("enemies left, shown in the HUD", "2", level.scoreBoard.text.toString());
        assertEquals(coins + 5, game.save().getCoins());

        // an enemy reaching the right edge costs the base its power (20 of 50)
        assertTrue(game.until(6, () -> enemy(level) != null));
        enemy(level).setX(800);
        game.run(2 * GameHost.STEP);
        assertEquals(30, level.health.getHp());
        assertNull(enemy(level));
        assertEquals("1", level.scoreBoard.text.toString());

        // an enemy bullet on the plane costs the base 10
        level.addBullet(bullet(2, 1, level.playerUnit.getOwner()));
        game.run(2 * GameHost.STEP);
        assertEquals(20, level.health.getHp());

        // the base falling loses the level, with the revive popup
        level.addBullet(bullet(2, 1, level.playerUnit.getOwner()));
        game.run(2 * GameHost.STEP);
        level.addBullet(bullet(2, 1, level.playerUnit.getOwner()));
        game.run(2 * GameHost.STEP);
        assertEquals(0, level.health.getHp());
        game.run(0.5f);
        assertEquals(AirplaneLevel.GameState.Lose, level.getState());
        assertNotNull(game.find(ReviveUI.class));
    }

    private static ComponentActor enemy(AirplaneLevel level) {
        for (Actor actor : level.backLayer.getChildren()) {
            if (actor instanceof ComponentActor && ((ComponentActor) actor).getComponent(AirplaneEnemy.class) != null
                    && ((ComponentActor) actor).getComponent(AirplaneEnemy.class).getHealth().isAlive()) {
                return (ComponentActor) actor;
            }
        }
        return null;
    }

    /** A missile of the plane (combo 1) or an enemy bullet (combo 2) at the centre of the target's hit box. */
    private static ComponentActor bullet(int combo, int points, ComponentActor target) {
        RectHitComponent box = (RectHitComponent) target.getSystemComponent(Subsystem.HIT);
        Block block = new Block();
        block.setCombo(combo);
        block.withDef(com.alralor.scene.platform.Platform.getInstance().getGameData().getBullet("bullet0"));
        block.setPoints(points);
        ComponentActor bullet = new ComponentActor();
        bullet.addComponent(block);
        bullet.setPosition(target.getX() + box.x + box.width / 2, target.getY() + box.y + box.height / 2);
        return bullet;
    }
}
