/*
 * Tracks one aiming touch for RobotTouchListener: the pointer, its start point and a 0.1 s fire
 * cooldown. touchDown fills it, touchDragged reads aimAngle, and reset runs on release or death.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.vellalio.smafdz.newworld.Cooldown2;

public final class AimState {

    /** 发射冷却 */
    final Cooldown2 cooldown = new Cooldown2(0.1f).setFlag(true);

    RobotActor robot;
    int pointer = -1;
    float startX, startY;

    /** 开始瞄准时的触点 x，决定从哪一侧计算瞄准角度 */
    float leftBound;

    final float toLocalX(float stageX) {
        return stageX - robot.camera.position.x + 400;
    }

    /** 计算瞄准角度（相对起点） */
    final float aimAngle(InputEvent e) {
        float touchX = this.toLocalX(e.getStageX());
        float touchY = e.getStageY();

        float a, b;
        // A touch left of the start point flips the vector, so pulling back aims the opposite way.
        if (touchX > leftBound) {
            a = touchX - startX;
            b = touchY - startY;
        } else {
            a = startX - touchX;
            b = startY - touchY;
        }
        // Example: start (100,100) and touch (60,130) give a=40 and b=-30, about -36.9°; plus 10
        // is -26.9, which normalizeAngle clamps to -5.
        float angle = (float) (Math.atan2(b, a) * 180.0 / Math.PI);
        return RobotActor.normalizeAngle(angle + 10f);
    }

    final void reset() {
        this.setAimVisible(false);
        pointer = -1;
    }

    final void setAimVisible(boolean visible) {
        Actor ind = robot.overlay;
        if (ind != null) ind.setVisible(visible);
    }
}
