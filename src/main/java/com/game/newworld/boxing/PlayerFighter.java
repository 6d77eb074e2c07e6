/*
 * Adds keyboard and drag control to the player's boxer. The constructor sets attack type 2 and
 * range 40 and queues attachListener as an action, so getStage is only called when that action
 * first runs. Keys apply angular impulses to the torso, while dragging makes act pull the torso
 * toward the drag direction before the shared Fighter update. rebuild replaces the bodies at a new
 * spawn point on the same actor, reusing the loaded skeleton data and sprite layer.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.WorldBuilder;

import java.util.Iterator;

public final class PlayerFighter extends Fighter {
    Body head;
    boolean dragging;
    float kickForce = 20.0F;
    float kickSpeed = 20.0F;
    float dragRange = 6.0F;
    float lean = 0.0F;
    final Vector2 dragTarget = new Vector2();
    final Vector2 dragVelocity = new Vector2();
    final Vector2 dragForce = new Vector2();
    final Vector2 dragDirection = new Vector2();
    float smoothing = 0.6F;
    private float speedScale = 1.0F;

    private void applyTorque(float torque) {
        this.torso.applyAngularImpulse(torque, true);
    }

    /**
     * Clears the smoothed force, so each new drag starts from zero.
     */
    final void setDragTarget(float x, float y) {
        this.dragTarget.set(x, y);
        this.dragVelocity.set(0, 0);
        this.dragging = true;
    }

    /**
     * loadAttachments must have run first, because renderer and atlas are reused here.
     */
    public final void rebuild(Vector2 spawnPosition) {
        World world2;
        Iterator<Body> bodyIterator = this.parts2.iterator();
        while (bodyIterator.hasNext()) {
            Body body = bodyIterator.next();
            world2 = this.world;
            world2.destroyBody(body);
        }
        Array<Body> array = this.parts2;
        if (array != null) array.clear();
        Array<Joint> array2 = this.joints;
        if (array2 != null) array2.clear();
        WorldBuilder worldBuilder = new WorldBuilder();
        worldBuilder.build(this.world, this.skeletonData, spawnPosition);
        this.parts2 = worldBuilder.getBodies();
        this.joints = worldBuilder.getJoints();
        this.partDefs = this.skeletonData.getGroupList();
        buildPartIndex();
        this.flashes.clear();
        this.renderer.bind(this.skeletonData.getNodeList(), this.parts2, this.atlas);
        assignParts();
    }

    /**
     * The target moves to the new point, and the cross value of point and movement spins the upper
     * body only when its magnitude is above 2; e.g. a value of 3 with total mass 10 gives an
     * impulse of 15.
     */
    final void drag(float x, float y) {
        float deltaY;
        Vector2 vector2 = this.dragTarget;
        float deltaX = x - vector2.x;
        deltaY = y - vector2.y;
        vector2.set(x, y);
        float crossProduct = GeomUtil.cross(x, y, deltaX, deltaY);
        if (Math.abs(crossProduct) > 2) {
            float angularImpulse = crossProduct * (this.totalMass / 2);
            this.upperBody.applyAngularImpulse(angularImpulse, true);
        }
    }

    public PlayerFighter() {
        this.attackType = 2;
        this.range = 40;
        addAction(
                new Action() {
                    @Override
                    public final boolean act(float delta) {
                        PlayerFighter.this.attachListener();
                        return true;
                    }
                });
    }

    static void onUpKey() {}

    static void stepForward() {}

    final void kickForward() {
        // Torque scales with total mass, e.g. mass 8 gives 160; kickBack applies the same amount
        // in reverse.
        applyTorque(this.totalMass * 20.0F);
    }

    final void kickBack() {
        applyTorque(-this.totalMass * 20.0F);
    }

    final void releaseDrag() {
        this.dragging = false;
    }

    @Override
    public final void act(float delta) {
        if (!this.dragging) {
            Vector2 headPosition = this.head.getPosition();
            Vector2 torsoPosition = this.torso.getPosition();
            float headY = headPosition.y;
            float torsoY = torsoPosition.y;
            float headX = headPosition.x;
            float torsoX = torsoPosition.x;
            float headAngle = (float) Math.atan2(headY - torsoY, headX - torsoX);
            float angularVelocity =
                    Math.max(this.head.getAngularVelocity(), this.torso.getAngularVelocity());
            float inertia = this.head.getInertia();
        } else {
            // Pull towards the drag direction, cancel sideways velocity, and smooth the force.
            this.dragDirection.set(this.dragTarget).nor();
            Vector2 headVelocity = this.head.getLinearVelocity();
            float projection = headVelocity.dot(this.dragDirection);
            float perpX = headVelocity.x - this.dragDirection.x * projection;
            float perpY = headVelocity.y - this.dragDirection.y * projection;
            // The pull weakens as speed along the direction nears range, e.g. projection 20 with
            // range 40 gives 0.5 and a force of mass × 40 × 10 × 0.5, and no pull at or past
            // range.
            float clampedRange = MathUtils.clamp(projection / this.range, 0, 1);
            float forceScalar = 1.0F - clampedRange;
            float forceScalar2 = this.totalMass * this.range * 10.0F * forceScalar;
            this.dragForce.set(this.dragDirection).scl(forceScalar2).add(-perpX, -perpY);
            Vector2 smoothedVelocity = this.dragVelocity;
            float smoothing = this.smoothing;
            Vector2 previousVelocity = this.dragForce;
            // Exponential smoothing: each frame keeps 60% of the new force and 40% of the last
            // one; dragVelocity holds this smoothed force.
            smoothedVelocity.x = previousVelocity.x * smoothing + (1.0F - smoothing) * smoothedVelocity.x;
            smoothedVelocity.y = smoothing * previousVelocity.y + (1.0F - smoothing) * smoothedVelocity.y;
            this.torso.applyForceToCenter(smoothedVelocity, true);
        }
        super.act(delta);
    }

    @Override
    public final float getSpeedScale() {
        return this.speedScale;
    }

    @Override
    final void assignParts() {
        this.torso = this.parts2.get(this.partIndex.get("body0").intValue());
        // Requires parts titled body0 and head, otherwise the index lookup throws.
        this.head = this.parts2.get(this.partIndex.get("head").intValue());
        this.upperBody = getUpperBody();
    }

    public final void attachListener() {
        InputListener inputListener =
                new InputListener() {
                    @Override
                    public final boolean keyDown(InputEvent event, int keycode) {
                        // Key codes follow libGDX Input.Keys: A kicks forward, D kicks back, and S
                        // and W call handlers with empty bodies; every key press is reported as
                        // handled.
                        if (keycode == 29) {
                            PlayerFighter.this.kickForward();
                            return true;
                        }
                        if (keycode == 32) PlayerFighter.this.kickBack();
                        else if (keycode == 47) PlayerFighter.stepForward();
                        else if (keycode == 51) PlayerFighter.onUpKey();
                        return true;
                    }

                    @Override
                    public final boolean keyUp(InputEvent event, int keycode) {
                        return super.keyUp(event, keycode);
                    }
                };
        getStage().getRoot().addListener(inputListener);
    }

    final void setSpeedNormal() {
        this.speedScale = 1.0F;
    }

    final void setSpeedFast() {
        // getSpeedScale returns 2 until setSpeedNormal puts it back to 1.
        this.speedScale = 2.0F;
    }
}
