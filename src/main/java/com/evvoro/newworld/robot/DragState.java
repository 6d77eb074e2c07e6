/*
 * Tracks the drag-button touch and decides whether the robot is backing. A touch right of view x
 * 400, or a forced call, turns backing on and looks up the "back" animation name; a touch at or
 * left of 400 turns it off and looks up "idle". RobotTouchListener.updatePosition reads backing to
 * slide the robot left.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p;
import com.alralor.scene.components.SpineComponent;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.SpineInfo;

public final class DragState {

    RobotActor robot;
    int pointer = -1;
    boolean backing;

    final void reset() {
        backing = false;
        pointer = -1;
    }

    final void updateMovement(InputEvent e, boolean forceForward) {
        if (pointer < 0) return;

        float touchX = e.getStageX();
        RobotActor robot = this.robot;
        float localX = touchX - robot.camera.position.x + 400;
        boolean shouldMoveForward = forceForward || localX > 400;
        // XOR is true only on a change: pressing at local x 690 while not backing gives true ^
        // false and turns backing on, and sliding the finger to 300 gives false ^ true and turns
        // it off.
        if (shouldMoveForward ^ backing) {
            SpineComponent rc;
            p track;
            f0 skeleton;
            SpineInfo spineInfo;
            String animName;

            if (backing) {
                backing = false;
                rc = CharComponent.getRenderComponent(robot.getOwner());
                track = rc.getAnimationState();
                skeleton = rc.getSkeleton();
                spineInfo = this.robot.getSpineData();
                animName = "idle";
            } else {
                backing = true;
                rc = CharComponent.getRenderComponent(robot.getOwner());
                track = rc.getAnimationState();
                skeleton = rc.getSkeleton();
                spineInfo = this.robot.getSpineData();
                animName = "back";
            }

            track.m(spineInfo.getParam(animName), true);
            skeleton.s();
        }
    }
}
