/*
 * Moves each registered MotionComponent's owner every update and turns it toward its velocity.
 * Entries whose owner has become null are dropped.
 */
package com.alralor.scene.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

public final class MotionSystem {

    List<MotionComponent> motions = new ArrayList<>();

    public final void update(float delta) {
        // Iterates backward so remove(idx) shifts only entries already visited.
        int idx = motions.size();
        while (idx > 0) {
            idx -= 1;
            final MotionComponent motion = motions.get(idx);
            final Actor actor = motion.owner;
            // already stopped ?
            if (actor == null) {
                motions.remove(idx);
                continue;
            }

            // Only the component's timeScale applies here, not the actor's. Example: velocity (10,
            // 0), accel (0, -20), dt 0.5 moves x by 5, sets velocityY to -10, and the rotation
            // becomes atan2(-10, 10), which is -45 degrees.
            final float dt = motion.timeScale * delta;

            // change position
            final float px = actor.getX() + motion.velocityX * dt;
            final float py = actor.getY() + motion.velocityY * dt;

            // change velocity
            motion.velocityX += motion.accelX * dt;
            motion.velocityY += motion.accelY * dt;

            // update actor
            actor.setPosition(px, py);
            float angle = (float) (Math.atan2(motion.velocityY, motion.velocityX) * 180f / Math.PI);
            actor.setRotation(angle);
        }
    }

    public final void add(MotionComponent motion) {
        if (!motions.contains(motion)) {
            motions.add(motion);
        }
    }
}
