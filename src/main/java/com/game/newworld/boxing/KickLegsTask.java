/*
 * Behaviour-tree task that makes an AI fighter swing a leg at the player. Each tick it spins the
 * upper body towards the player with an angular impulse. It then drives every segment of one leg
 * chain after the first towards a velocity across its offset from the first segment. It always
 * returns Running.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

final class KickLegsTask implements Task {
    final BoxingScene scene;
    final Fighter fighter;

    KickLegsTask(BoxingScene scene, Fighter fighter) {
        this.scene = scene;
        this.fighter = fighter;
    }

    @Override
    public Status tick(float delta) {
        Fighter target = scene.getPlayer();
        Vector2 targetPos = target.getUpperBody().getPosition();
        Fighter self = fighter;
        Body body = self.getUpperBody();
        Vector2 bodyPos = body.getPosition();
        // The spin direction follows which side the player is on; its magnitude is 700, and the
        // leg speed below scales with it.
        float sign = bodyPos.x < targetPos.x
                ? 700.0F : -700.0F;
        body.applyAngularImpulse(sign, true);
        // The fighter at x 5 and the player at x 6 are within 2 units of each other, so the leg is
        // chosen at random.
        Array<Body> targets = null;
        // Far to the left picks the left leg, far to the right the right leg, otherwise random
        if (bodyPos.x + 2.0F < targetPos.x
                || !(bodyPos.x - 2.0F > targetPos.x)
                && MathUtils.randomBoolean()) {
            targets = self.getLeftLegParts();
        } else {
            targets = self.getRightLegParts();
        }
        // The chosen list must hold at least one body, because the first one is used as the
        // anchor.
        int count = targets.size;
        Body anchor = targets.first();
        Vector2 anchorPos = anchor.getPosition();
        for (int i = 1; i < count; i++) {
            Body leg = targets.get(i);
            Vector2 legPos = leg.getPosition();
            legPos.sub(anchorPos);
            float dist = legPos.len();
            GeomUtil.perpendicular(legPos);
            // The offset from the anchor, passed through GeomUtil.perpendicular, is normalised and
            // rescaled to length dist × sign; a segment 0.5 away gets a target speed of 350.
            legPos.nor().scl(dist * sign);
            float tx = legPos.x;
            float ty = legPos.y;
            Vector2 legVel = leg.getLinearVelocity();
            float ix = tx - legVel.x;
            float iy = ty - legVel.y;
            // The impulse is (target − velocity) × mass × 4: a resting segment of mass 1 with
            // target (0, 350) gets an impulse of (0, 1400) at its centre.
            float legMass = leg.getMass() * 4.0F;
            Vector2 center = leg.getWorldCenter();
            leg.applyLinearImpulse(ix * legMass, iy * legMass,
                    center.x, center.y, true);
        }
        return Status.Running;
    }
}
