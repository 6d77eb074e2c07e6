// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * A bone of a skeleton: local pose (relative to the parent) and, after f0.u(), its world transform in skeleton
 * space (the skeleton's x/y not included). The world rotation and scale are not mirrored by the skeleton's flip;
 * the world matrix is.
 */
public class s {
    final BoneData data;
    final s parent;
    float x, y, rotation, scaleX, scaleY;
    float worldX, worldY, worldRotation, worldScaleX, worldScaleY;
    boolean worldFlipX, worldFlipY;
    float m00, m01, m10, m11;

    s(BoneData data, s parent) {
        this.data = data;
        this.parent = parent;
        setToSetupPose();
    }

    void setToSetupPose() {
        x = data.x;
        y = data.y;
        rotation = data.rotation;
        scaleX = data.scaleX;
        scaleY = data.scaleY;
    }

    void updateWorldTransform(boolean flipX, boolean flipY) {
        if (parent != null) {
            worldX = x * parent.m00 + y * parent.m01 + parent.worldX;
            worldY = x * parent.m10 + y * parent.m11 + parent.worldY;
            worldScaleX = parent.worldScaleX * scaleX;
            worldScaleY = parent.worldScaleY * scaleY;
            worldRotation = parent.worldRotation + rotation;
        } else {
            worldX = flipX ? -x : x;
            worldY = flipY ? -y : y;
            worldScaleX = scaleX;
            worldScaleY = scaleY;
            worldRotation = rotation;
        }
        worldFlipX = flipX;
        worldFlipY = flipY;
        float cos = MathUtils.cosDeg(worldRotation);
        float sin = MathUtils.sinDeg(worldRotation);
        m00 = cos * worldScaleX;
        m10 = sin * worldScaleX;
        m01 = -sin * worldScaleY;
        m11 = cos * worldScaleY;
        if (flipX) {
            m00 = -m00;
            m01 = -m01;
        }
        if (flipY) {
            m10 = -m10;
            m11 = -m11;
        }
    }

    /** Sets the local rotation in degrees. */
    public void b(float rotation) {
        this.rotation = rotation;
    }

    /** Sets the local scale. */
    public void c(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** Turns a point in this bone's space into skeleton space, in place, and returns it. */
    public Vector2 d(Vector2 v) {
        float vx = v.x, vy = v.y;
        v.x = vx * m00 + vy * m01 + worldX;
        v.y = vx * m10 + vy * m11 + worldY;
        return v;
    }

    /** Sets both local scales to the same value. */
    public void f(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    /** The local rotation in degrees. */
    public float j() {
        return rotation;
    }

    public float k() {
        return scaleX;
    }

    public float l() {
        return scaleY;
    }

    public boolean m() {
        return worldFlipX;
    }

    public boolean n() {
        return worldFlipY;
    }

    /** The world rotation in degrees (not mirrored by the flip). */
    public float o() {
        return worldRotation;
    }

    public float p() {
        return worldScaleX;
    }

    public float q() {
        return worldScaleY;
    }

    public float r() {
        return worldX;
    }

    public float s() {
        return worldY;
    }
}
