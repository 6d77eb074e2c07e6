/*
 * Behaviour-tree task that makes an AI fighter swing an arm at the player. It uses the same steps
 * as the leg kick but with a gentler magnitude of 30. The upper body spins towards the player, and
 * each arm segment after the first is pushed across its offset from the first. The task always
 * returns Running, so it never ends by itself.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

final class PunchArmsTask implements Task {
    final BoxingScene scene;
    final Fighter fighter;

    PunchArmsTask(BoxingScene scene, Fighter fighter) {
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
        // The sign, ±30, sets both the spin direction and the scale of the arm speed below.
        float sign = bodyPos.x < targetPos.x
                ? 30.0F : -30.0F;
        body.applyAngularImpulse(sign, true);
        // At x 3 against a player at x 8, the fighter is more than 2 units left, so the left arm
        // is always used.
        Array<Body> targets = null;
        // Far to the left picks the left arm, far to the right the right arm, otherwise random
        if (bodyPos.x + 2.0F < targetPos.x
                || !(bodyPos.x - 2.0F > targetPos.x)
                && MathUtils.randomBoolean()) {
            targets = self.getLeftArmParts();
        } else {
            targets = self.getRightArmParts();
        }
        // The arm list must contain at least one body, since the first one is the fixed reference
        // point.
        int count = targets.size;
        Body anchor = targets.first();
        Vector2 anchorPos = anchor.getPosition();
        for (int i = 1; i < count; i++) {
            Body arm = targets.get(i);
            Vector2 armPos = arm.getPosition();
            armPos.sub(anchorPos);
            float dist = armPos.len();
            GeomUtil.perpendicular(armPos);
            // After GeomUtil.perpendicular, the offset is given length dist × sign, so a segment
            // 0.5 units out aims for a speed of 15.
            armPos.nor().scl(dist * sign);
            float tx = armPos.x;
            float ty = armPos.y;
            Vector2 armVel = arm.getLinearVelocity();
            float ix = tx - armVel.x;
            float iy = ty - armVel.y;
            // A resting segment of mass 2 with target (15, 0) receives an impulse of (15 × 8, 0) =
            // (120, 0); the factor 4 exaggerates the velocity change.
            float armMass = arm.getMass() * 4.0F;
            Vector2 center = arm.getWorldCenter();
            arm.applyLinearImpulse(ix * armMass, iy * armMass,
                    center.x, center.y, true);
        }
        return Status.Running;
    }
}
