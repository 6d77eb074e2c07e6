/*
 * Turns touches into robot driving and shooting. A touch in the drag-button circle starts a drag
 * handled by DragState, and a touch left of local x 380 starts an aim in AimState; moving the aim
 * touch updates angle and aimSpeed. Releasing an aim beyond a 4 px dead zone, with the 0.1 s
 * cooldown ready, fires a bullet from the aim attachment's tip with ballistic motion.
 * RobotActor.update calls updatePosition each frame to advance the cooldown and to slide the robot
 * while backing. For a dead robot, touches only release the matching pointer.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.SpineComponent;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.SpriteDef;
import com.alralor.scene.platform.Platform;

public final class RobotTouchListener extends InputListener {

    AimState aim;
    DragState drag;
    RobotActor robot;
    /**
     * When false, touchDown ignores every touch; the constructor sets it true.
     */
    boolean enabled;

    final void resetInput() {
        // Only the states that hold a pointer are reset, so an idle aim does not have its overlay
        // toggled.
        if (drag.pointer != -1) drag.reset();
        if (aim.pointer != -1) aim.reset();
    }

    final void updatePosition(float delta) {
        aim.cooldown.add(delta);
        // The robot slides only while a drag touch is held, backing is set and no aim is active;
        // the cooldown still advances on every call.
        if (aim.pointer != -1 || drag.pointer == -1 || !drag.backing)
            return;

        Actor body = robot.getOwner();
        float newX = body.getX() - delta * robot.moveSpeedFactor;
        float centerX = robot.camera.position.x;
        // Half the free width of an 800 px view. With a scaled width of 100, r is (800 - 120) / 2
        // = 340, which keeps x within camera x ± 340.
        float r = (800f - (robot.getScaledWidth() + 20f)) / 2f;
        newX = MathUtils.clamp(newX, centerX - r, centerX + r);
        body.setX(newX);
    }

    RobotTouchListener(RobotActor me) {
        super();
        this.robot = me;
        this.aim = new AimState();
        this.drag = new DragState();
        aim.robot = me;
        drag.robot = me;
        this.enabled = true;
    }

    private float toLocalX(float stageX) {
        return stageX - robot.camera.position.x + 400;
    }

    @Override
    public final boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
        if (!enabled || !robot.gameState.isAlive())
            return false;

        float ex = toLocalX(e.getStageX());
        float ey = e.getStageY();
        // Drag button: circle of radius 48 around (690, 50) in screen space
        float dx = ex - 690f, dy = ey - 50f;
        // 2304 is 48²; for example, local (700, 60) gives 100 + 100 = 200, which is inside.
        boolean startDrag = dx * dx + dy * dy <= 2304f;

        if (startDrag) {
            // A second touch on the button while a drag is held is rejected, and a new drag
            // cancels any aim.
            if (drag.pointer == -1) {
                drag.pointer = pointer;
                drag.backing = false;
                drag.updateMovement(e, false);
                if (aim.pointer != -1) aim.reset();
                return true;
            }
            return false;
        }

        boolean handled = false;

        if (this.toLocalX(e.getStageX()) < 380f) {
            if (aim.pointer == -1) {
                aim.pointer = pointer;
                float touchX = e.getStageX();

                RobotActor owner = aim.robot;
                SpineComponent rc = CharComponent.getRenderComponent(owner.getOwner());
                f0 skeleton = rc.getSkeleton();
                p track = rc.getAnimationState();

                skeleton.u();
                aim.setAimVisible(true);

                track.m(owner.getSpineData().getParam("gather"), false);

                float lx = aim.toLocalX(touchX);
                // leftBound equals startX, so the side test in aimAngle is relative to where the
                // aim began.
                aim.leftBound = lx;
                aim.startX = lx;
                aim.startY = e.getStageY();

                // 200 is the lowest launch speed; touchDragged raises it with the drag distance.
                owner.aimSpeed = 200f;
                owner.angle = aim.aimAngle(e);
                handled = true;
            }
            // Starting an aim while dragging clears backing and pauses the slide; touchUp turns it
            // on again through forceForward.
            if (handled && drag.pointer != -1) {
                drag.backing = false;
                return true;
            }
        }

        return handled;
    }

    @Override
    public final void touchDragged(InputEvent e, float x, float y, int pointer) {
        if (!robot.gameState.isAlive()) {
            // A dead robot releases the matching pointer only; a pointer that is neither drag nor
            // aim is ignored.
            if (pointer == drag.pointer) {
                drag.reset();
            } else if (pointer == aim.pointer) {
                aim.reset();
            }
            return;
        }

        int aimPointer = aim.pointer;
        if (pointer == aimPointer) {
            aim.robot.angle = aim.aimAngle(e);
            float touchX = aim.toLocalX(e.getStageX());
            RobotActor owner = aim.robot;
            float touchY = e.getStageY();
            float speed;
            if (aim.robot.getOwner() == null) {
                speed = 0f;
            } else {
                // Launch speed grows with the drag distance, capped at 100 px
                float dx = touchX - aim.startX;
                float dy = touchY - aim.startY;
                // Example: a 50 px drag gives 0.5 × 900 + 200 = 650, and 100 px or more gives
                // 1100.
                speed = Math.min((float) Math.sqrt(dy * dy + dx * dx) / 100f, 1f) * 900f + 200f;
            }
            owner.aimSpeed = speed;
            return;
        }
        if (pointer == drag.pointer && aimPointer == -1) {
            drag.updateMovement(e, false);
        }
    }

    @Override
    public final void touchUp(InputEvent e, float x, float y, int pointer, int button) {
        if (!robot.gameState.isAlive()) {
            if (pointer == drag.pointer) {
                drag.reset();
            } else if (pointer == aim.pointer) {
                aim.reset();
            }
            return;
        }

        if (pointer == drag.pointer) {
            // Releasing the drag clears backing and passes the idle name to the render component's
            // animation state.
            drag.pointer = -1;
            drag.backing = false;
            SpineComponent rc = CharComponent.getRenderComponent(drag.robot.getOwner());
            rc.getAnimationState().m(drag.robot.getSpineData().getParam("idle"), true);
            rc.getSkeleton().t();
            return;
        }
        if (pointer != aim.pointer) return;

        RobotActor rActor = aim.robot;
        float dx = aim.toLocalX(e.getStageX()) - aim.startX;
        float dy = aim.startY - e.getStageY();
        // 16 is a 4 px dead zone squared; the sign of dy does not matter because it is squared.
        boolean beyondDeadZone = dx * dx + dy * dy > 16f;

        if (beyondDeadZone) {
            // A failed cooldown turns the release into a plain cancel: nothing fires, but the aim
            // still resets.
            if (!aim.cooldown.tryTrigger())
                beyondDeadZone = false;
        }

        if (beyondDeadZone) {
            ComponentActor owner = rActor.getOwner();
            if (owner != null) {
                SpineComponent rc = CharComponent.getRenderComponent(owner);
                p track = rc.getAnimationState();

                SpineInfo spineInfo = rActor.getSpineData();
                String shootAnim = spineInfo.getParam("shoot");
                String idleAnim = spineInfo.getParam("idle");

                rc.getSkeleton().s();
                track.m(shootAnim, false);
                track.h(idleAnim, true);

                // Spawn the bullet at the tip of the aim attachment
                ComponentActor robotBody = rActor.getOwner();
                ComponentActor bullet = new ComponentActor();
                SpineComponent robotRenderer = CharComponent.getRenderComponent(robotBody);

                Platform.getInstance().getGameData();
                f0 bulletSkeleton = robotRenderer.getSkeleton();
                bulletSkeleton.o().c(robotBody.getScaleX(), robotBody.getScaleY());
                bulletSkeleton.d(robotBody.getX(), robotBody.getY());
                rActor.animationListener.onSkeletonUpdate(bulletSkeleton);
                bulletSkeleton.u();

                com.esotericsoftware.spine.attachments.e attachment = rActor.aimAttachment;
                com.esotericsoftware.spine.s slotBone = rActor.aimSlot.d();

                // The tip offset is scaled, rotated and shifted by values read from the aim
                // attachment, passed through the slot bone, then moved by the body position.
                // tmpPos is shared with RobotTrailDrawer, so nothing else may use it in between.
                rActor.tmpPos.set(rActor.tipOffsetX, rActor.tipOffsetY);
                rActor.tmpPos.scl(attachment.n(), attachment.p());
                rActor.tmpPos.rotate(attachment.l());
                rActor.tmpPos.add(attachment.t(), attachment.u());
                Vector2 bulletTip = rActor.tmpPos;
                slotBone.d(bulletTip);
                bulletTip.add(robotBody.getX(), robotBody.getY());

                Vector2 tipPos = rActor.tmpPos;
                float tipX = tipPos.x;
                float tipY = tipPos.y;
                float scaleX = slotBone.p() * attachment.n();
                float scaleY = slotBone.q() * attachment.p();

                // Ballistic motion
                float bulletAngle = rActor.angle;
                float bulletSpeed = rActor.aimSpeed;
                MotionComponent motion = PoolCache.obtain(MotionComponent.class);
                // Example: an angle of 45 and a speed of 650 give about 459.6 on each axis.
                motion.velocityX = MathUtils.cosDeg(bulletAngle) * bulletSpeed;
                motion.velocityY = MathUtils.sinDeg(bulletAngle) * bulletSpeed;
                motion.accelY = -1600f;
                bullet.addComponent(motion);

                // Bullet data
                Block blockComp = PoolCache.obtain(Block.class);
                bullet.addComponent(blockComp);
                // Combo is fixed at 1 and points carry bulletIndex; the muzzle sprite is centered
                // on the bullet.
                blockComp.setCombo(1);
                blockComp.setPoints(rActor.bulletIndex);
                SpriteDef muzzleDef = rActor.muzzle;
                blockComp.withDefAt(muzzleDef, -muzzleDef.getWidth() / 2, -rActor.muzzle.getHeight() / 2);

                // Bullet spine renderer
                SpineInfo bulletSpineInfo = Platform.getInstance().getGameData().getSpine("robotPlayerBullet");
                SpineComponent bulletRenderer = PoolCache.obtainMeter(
                        Platform.getInstance().loadSkeletonData(bulletSpineInfo, false));
                bulletRenderer.setBatch(Platform.getInstance().getPolygonBatch());
                bullet.addComponent(bulletRenderer);
                final ComponentActor bulletActor = bullet;
                // Each update passes the bullet actor's rotation into the bullet skeleton.
                bulletRenderer.setListener(new SpineComponent.SkeletonListener() {
                    @Override
                    public void onSkeletonUpdate(f0 sk) {
                        sk.o().b(bulletActor.getRotation());
                    }
                });
                bulletRenderer.getAnimationState().m(bulletSpineInfo.getParam("animation"), true);

                bulletActor.setPosition(tipX, tipY);
                bulletActor.setScale(scaleX, scaleY);
                // The robot must sit inside a RobotBattle; code 12 is sent after the bullet is
                // added.
                rActor.getOwnerRow().addBullet(bulletActor);
                PlatformCalls.sendCode(12);
            }
        }

        // Runs for fired, cancelled and cooled-down releases alike, and hides the overlay.
        aim.reset();
        if (drag.pointer != -1) {
            // forceForward makes a held drag turn backing on again after every aim release,
            // wherever the finger is.
            drag.updateMovement(e, true);
        }
    }
}
