/*
 * Builds a Task whose tick passes the stored animation name and loop flag to the held skeleton's m
 * call and returns Success in the same tick.
 */
package com.alralor.scene.newworld.utils;

import com.esotericsoftware.spine.p;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;

public final class SetAnimationAction implements Task {

    p skeleton;
    String animationName;
    boolean loop;

    public SetAnimationAction(p skeletonAnimation, String argAnimationName, boolean loop){
        this.skeleton = skeletonAnimation;
        this.animationName = argAnimationName;
        this.loop = loop;
    }

    @Override
    public Status tick(float deltaTime) {
        // The call repeats on every tick, not just the first, so ticking this task again re-issues
        // it with the same arguments.
        skeleton.m(animationName, loop);
        return Status.Success;
    }

}
