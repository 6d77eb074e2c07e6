/*
 * Leaf task that passes the idle animation, looping, to the owner's animation state's m and
 * returns Success at once, without waiting.
 */
package com.evvoro.newworld.robot;

import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

final class IdleAction implements Task
{
    final RobotBehavior owner;

    IdleAction(RobotBehavior owner)
    {
        this.owner = owner;
    }

    @Override
    public final Status tick(float seconds)
    {
        owner.components.getAnimationState().m(owner.animationNames.getParam("idle"), true);
        return Status.Success;
    }
}
