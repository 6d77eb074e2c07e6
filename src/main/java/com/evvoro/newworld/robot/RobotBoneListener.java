/*
 * On each skeleton update, eases the robot's angle toward the aim slot value plus the attachment
 * offset while no target is set. It then shifts bodyBone by the gap between angle and that aim
 * value.
 */
package com.evvoro.newworld.robot;

import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p0;
import com.alralor.scene.components.SpineComponent;

final class RobotBoneListener implements SpineComponent.SkeletonListener {
    final RobotActor robot;

    RobotBoneListener(RobotActor me) {
        super();
        this.robot = me;
    }

    @Override
    public final void onSkeletonUpdate(f0 sk) {
        sk.u();

        RobotActor me = this.robot;
        p0 slot = me.aimSlot;
        com.esotericsoftware.spine.attachments.e att = me.aimAttachment;
        float av = slot.d().o();
        float target = av + att.l();

        // 仅当没有目标时，瞄准角度才向当前角度平滑插值
        if (!(me.fireState.targetIndex >= 0)) {
            // Example: angle 0 and target 20 give 1.0, then 1.95 on the next update.
            me.angle = 0.05f * target + me.angle * 0.95f;
        }

        // 骨骼旋转补上瞄准角度与当前角度之差
        float rot = me.bodyBone.j() + (me.angle - target);
        me.bodyBone.b(rot);
    }
}
