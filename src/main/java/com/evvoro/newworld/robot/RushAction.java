/*
 * Leaf task that passes the rush animation, looping, to the owner's animation state's a, calls the
 * skeleton's s and succeeds at once; the timed MoveAction after it does the movement.
 */
package com.evvoro.newworld.robot;

import com.esotericsoftware.spine.k;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

final class RushAction implements Task
{
    final RobotBehavior owner;
    final k animation;

    RushAction(RobotBehavior owner, k animation)
    {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public final Status tick(float seconds)
    {
        owner.components.getAnimationState().a(animation, true);
        owner.components.getSkeleton().s();
        return Status.Success;
    }
}
