package com.evvoro.newworld.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.Subsystem;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.game.data.PoolCache;
import com.melvonex.newworld.ui.GameOverScreen;
import com.vellalio.smafdz.newworld.Block;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

/** The robot rules of level 5 (time 60 s; pRobot power 10; eRobot1 hp 80). */
@RunWith(RobolectricTestRunner.class)
public class RobotRulesTest {
    /** A shot of the player's, as the slingshot makes it, standing at that point for the next frame. */
    static void shotAt(RobotBattle battle, float x, float y) {
        RobotActor player = battle.shooter;
        ComponentActor bullet = new ComponentActor();
        Block block = PoolCache.obtain(Block.class);
        bullet.addComponent(block);
        block.setCombo(1);
        block.setPoints(player.bulletIndex);
        block.withDefAt(player.muzzle, -player.muzzle.getWidth() / 2, -player.muzzle.getHeight() / 2);
        bullet.setPosition(x, y);
        battle.addBullet(bullet);
    }

    @Test
    public void shotsDamageByPartAndComboAndContactCostsTime() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.openLevel("l=6,FM=false,tutR=false,rat=true", RobotLevel.class);
        RobotBattle battle = ((RobotLevel) game.screen()).robotActor;
        RobotEnemy robot = battle.robot;
        ComponentActor body = robot.getOwner();
        RectHitComponent box = (RectHitComponent) body.getSystemComponent(Subsystem.HIT);

        // The robot walks into the player: the contact knocks him back and costs 15 of the 60 s.
        float clock = battle.timer.getRemaining();
        body.setX(battle.shooter.getOwner().getX() + 50);
        robot.checkHit(battle.shooter);
        assertEquals(clock - 0.25f, battle.timer.getRemaining(), 0.01f);
        body.setX(500);

        // A shot low on the body takes power x 1000 per mille, 10.
        shotAt(battle, body.getX() + box.x + box.width / 2 + 10, body.getY() + 20);
        game.run(GameHost.STEP);
        assertEquals(70, robot.gameState.getHp());
        // A head shot takes power x 2000 per mille, 20, and the combo of one hit adds 10.
        RobotBattle.computeAttachmentBox(battle.sourceInfo, robot.headBone, robot);
        Rectangle head = battle.sourceInfo.bounds;
        shotAt(battle, head.x + head.width / 2, head.y + head.height / 2);
        game.run(GameHost.STEP);
        assertEquals(40, robot.gameState.getHp());
        // The third in a row: 20 + 2 x 10 destroys it, which wins the level.
        RobotBattle.computeAttachmentBox(battle.sourceInfo, robot.headBone, robot);
        shotAt(battle, head.x + head.width / 2, head.y + head.height / 2);
        game.run(GameHost.STEP);
        assertEquals(0, robot.gameState.getHp());
        assertTrue(game.until(6, () -> game.find(GameOverScreen.class) != null
                && game.find(GameOverScreen.class).findActor("btnNext") != null));
    }

    @Test
    public void aBurstOfHitsBringsADefenseAfterTheSwitchDelayWithTheConfiguredChance() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.openLevel("l=66,FM=false,tutR=false,rat=true", RobotLevel.class);
        // Level 65's eRobot3: defenseProb 30, the default 0.4 s switch delay; every draw is mid-range, 50 of random(0, 100).
        RobotBehavior behavior = ((RobotLevel) game.screen()).robotActor.robot.getCurrentAttack();
        Random random = MathUtils.random;
        MathUtils.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound / 2;
            }
        };
        try {
            for (int burst = 0; burst < 2; burst++) {
                long now = System.currentTimeMillis();
                behavior.recordSample(now, 1);
                behavior.recordSample(now, 1);
                behavior.tick(0.3f);
                assertEquals("burst " + burst + " waits out the switch delay", 1, behavior.stance);
                behavior.actionQueue.clear();
                behavior.currentAction = null;
                behavior.tick(0.2f);
                assertEquals(0, behavior.stance);
                assertNull("a draw of 50 is outside the 30 % chance", behavior.currentAction);
            }
        } finally {
            MathUtils.random = random;
        }
    }
}
