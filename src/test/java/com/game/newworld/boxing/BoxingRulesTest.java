/*
 * Opens level 6's fight and checks three rules: a fist's damage depends on the part it lands on, a
 * second hit within the 0.5 s guard counts for nothing, and knocking out every enemy ends in the
 * result panel with its Next button. Each punch moves the player's right arm so its fist sits on
 * the chosen part and runs one frame. For that frame setSensors makes the enemy's other parts
 * sensors, and punch turns them solid again afterwards, so later punches and frames see the
 * enemy's normal body.
 */
package com.game.newworld.boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.melvonex.newworld.ui.GameOverScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The boxing rules of level 6 (player power 12; boxEnemy: hp 40, head hurtFactor 150%, body 50%). */
@RunWith(RobolectricTestRunner.class)
public class BoxingRulesTest {
    /**
     * Puts the player's right fist onto that part of the enemy, moving towards it, and runs one frame
     * with the enemy's other parts as sensors, so that a limb across the target can't take the hit.
     */
    static void punch(GameHost game, BoxingScene scene, Fighter enemy, String part) throws Exception {
        Body hand = scene.player.findPart("arm_r1"), target = enemy.findPart(part);
        Vector2 fist = null;
        // Finds the fist as the arm's circle fixture and takes its centre as a world-space offset
        // from the body's origin; if there are several circles, the last one is used.
        for (Fixture fixture : hand.getFixtureList()) {
            if (fixture.getShape() instanceof CircleShape) {
                fist = hand.getWorldPoint(((CircleShape) fixture.getShape()).getPosition()).cpy().sub(hand.getPosition());
            }
        }
        // Placing the body origin at the target's centre minus that offset puts the fist's centre
        // exactly on the target's centre of mass.
        Vector2 at = target.getWorldCenter().cpy().sub(fist);
        hand.setTransform(at.x, at.y, hand.getAngle());
        // A speed of 5 towards the target makes the contact count as a fist moving into the part.
        hand.setLinearVelocity(target.getWorldCenter().cpy().sub(hand.getPosition()).nor().scl(5));
        setSensors(enemy, target);
        game.run(GameHost.STEP);
        setSensors(enemy, null);
    }

    static void setSensors(Fighter enemy, Body except) {
        // A fixture is a sensor only when a part is excepted and this is another part; with null
        // every fixture is solid again.
        for (Body part : enemy.parts2) {
            for (Fixture fixture : part.getFixtureList()) fixture.setSensor(except != null && part != except);
        }
    }

    @Test
    public void fistsDamageByPartOncePerGuardAndTheLastKnockoutWins() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.openLevel("l=7,FM=false,tutB=false,rat=true", BoxingScreen.class);
        final BoxingScene scene = ((BoxingScreen) game.screen()).fight;
        Fighter enemy = scene.enemies.first();

        punch(game, scene, enemy, "head");
        // 12 × 1.5 = 18, and 40 − 18 leaves 22.
        assertEquals("a fist on the head: 12 x 150%", 22, enemy.animator.getHp());
        punch(game, scene, enemy, "body0");
        assertEquals("a second hit within the 0.5 s guard counts for nothing", 22, enemy.animator.getHp());
        // Waiting 0.5 s lets the guard from the head hit run out.
        game.run(0.5f);
        punch(game, scene, enemy, "body0");
        // 12 × 0.5 = 6, and 22 − 6 leaves 16.
        assertEquals("a fist on the body: 12 x 50%", 16, enemy.animator.getHp());

        // Each round is 0.5 s apart, so every head punch falls outside the guard; the loop stops
        // when no enemies are left or after 10 s.
        for (float end = game.time() + 10; scene.enemies.size > 0 && game.time() < end; game.run(0.5f)) {
            punch(game, scene, scene.enemies.first(), "head");
        }
        assertEquals("knocked-out enemies leave and none come back", 0, scene.enemies.size);
        assertTrue(game.until(5, () -> game.find(GameOverScreen.class) != null
                && game.find(GameOverScreen.class).findActor("btnNext") != null));
    }
}
