/*
 * Leaf task that passes the fire animation (loop false) and then the idle animation (loop true) to
 * the owner's animation state, calls the skeleton's s, and succeeds within one tick.
 */
package com.evvoro.newworld.robot;

import com.esotericsoftware.spine.k;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

final class FireAction implements Task
{
    final RobotBehavior owner;
    final k animation;

    FireAction(RobotBehavior owner, k animation)
    {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public final Status tick(float seconds)
    {
        owner.components.getAnimationState().a(animation, false);
        owner.components.getAnimationState().h(owner.animationNames.getParam("idle"), true);
        owner.components.getSkeleton().s();
        return Status.Success;
    }
}
