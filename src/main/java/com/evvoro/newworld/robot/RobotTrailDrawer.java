/*
 * Draws the aiming preview. Starting at the aim attachment's tip, it places up to 20 copies of
 * bulletRegion along a parabola built from the robot's angle and aimSpeed, and stops once a point
 * falls to y 120 or lower. It poses the robot skeleton through the shared bone listener and
 * tmpPos, so each draw also runs one easing step on angle.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p0;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.vellalio.smafdz.newworld.CharComponent;

final class RobotTrailDrawer extends Actor {
    final RobotActor robot;

    RobotTrailDrawer(RobotActor me) {
        super();
        this.robot = me;
    }

    public final void draw(SpriteBatch batch, float parentAlpha) {
        if (!this.isVisible()) return;
        RobotActor me = robot;

        ComponentActor body = me.getOwner();
        SpineComponent rc = CharComponent.getRenderComponent(body);
        f0 sk = rc.getSkeleton();
        sk.o().c(body.getScaleX(), body.getScaleY());
        me.animationListener.onSkeletonUpdate(sk);
        sk.u();

        p0 slot = me.aimSlot;
        com.esotericsoftware.spine.attachments.e attRaw = (com.esotericsoftware.spine.attachments.e) slot.a();
        // Without an attachment on the aim slot, nothing is drawn.
        if (attRaw == null) return;
        com.esotericsoftware.spine.s bone = slot.d();

        me.tmpPos.set(me.tipOffsetX, me.tipOffsetY);
        me.tmpPos.scl(attRaw.n(), attRaw.p());
        me.tmpPos.rotate(attRaw.l());
        me.tmpPos.add(attRaw.t(), attRaw.u());
        Vector2 tmp = me.tmpPos;
        bone.d(tmp);
        tmp.add(body.getX(), body.getY());

        float ox = tmp.x;
        float oy = tmp.y;

        float speed = me.aimSpeed;
        float ang = me.angle;
        float vx = MathUtils.cosDeg(ang) * speed;
        float vy = MathUtils.sinDeg(ang) * speed;
        // The t² coefficient is half of the bullet's accelY of -1600.
        float accelY = -800f;

        int w = me.bulletRegion.getRegionWidth();
        int h = me.bulletRegion.getRegionHeight();
        int hw = w / 2;
        int hh = h / 2;

        batch.setColor(Color.WHITE);
        float dt = 0.01f;
        int count = 20;
        float floorTop = 120f;
        // Samples t = 0.01, 0.04 and so on in 0.03 steps; count caps it at 20 dots, the last at t
        // = 0.58.
        while (dt < 20f) {
            if (--count < 0) break;
            float tx = ox + vx * dt;
            // Trajectory under gravity: y = y0 + vy*t + accelY*t²
            float ty = dt * accelY * dt + (vy * dt + oy);
            // Example: with angle 0, speed 200 and start y 200, t = 0.31 gives 123.1 and is drawn,
            // while t = 0.34 gives 107.5 and stops the loop, leaving 11 dots.
            if (ty <= floorTop) break;
            float x = tx - hw;
            float y = ty - hh;
            batch.draw(me.bulletRegion, x, y, -(float) hw, -(float) hh,
                    w, h, 1f, 1f, 0f);
            dt += 0.03f;
        }
    }
}
