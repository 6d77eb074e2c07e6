/*
 * Behaviour-tree task that pulls an AI fighter towards the player. Each tick it applies one force,
 * proportional to the fighter's total mass and the gap to the player's torso, to the fighter's
 * torso and to one given part body. It reports Success once close and Running otherwise.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

final class SeekTargetTask implements Task {
    final Fighter fighter;
    final BoxingScene scene;
    final float heightOffset;
    final Body partBody;

    SeekTargetTask(Fighter fighter, BoxingScene scene, float heightOffset,
            Body partBody) {
        this.fighter = fighter;
        this.scene = scene;
        this.heightOffset = heightOffset;
        this.partBody = partBody;
    }

    @Override
    public Status tick(float delta) {
        Fighter self = fighter;
        Body torso = self.torso;
        Fighter target = scene.getPlayer();
        Vector2 targetPos = target.torso.getPosition();
        Vector2 selfPos = torso.getPosition();
        float dx = targetPos.x - selfPos.x;
        // Raises the aim point by 0.3 above the player's torso.
        float dy = targetPos.y - selfPos.y + 0.3F;
        // Closeness uses the unclamped gap: the squared distance must be at most 6, about 2.45
        // units.
        boolean close = dx * dx + dy * dy <= 6.0F;
        // Only the horizontal gap is clamped to ±12; the vertical gap is not limited.
        dx = MathUtils.clamp(dx, -12.0F, 12.0F);
        float scale = self.getTotalMass() * 2.0F;
        float forceX = dx * scale;
        // With total mass 10, the scale is 20; a gap of dx 3 and dy 1.3 with heightOffset 3 gives
        // a force of (60, 6). The force is still applied on the tick that returns Success.
        float forceY = (dy - heightOffset / 3.0F) * scale;
        torso.applyForceToCenter(forceX, forceY, true);
        partBody.applyForceToCenter(forceX, forceY, true);
        return close ? Status.Success : Status.Running;
    }
}
