// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.attachments.e;

/**
 * Draws a skeleton's region attachments as plain quads, in slot order, at the skeleton's position. The vertices carry
 * the skeleton's own colour, white (nothing tints a skeleton), so the batch's colour doesn't apply. Other attachments
 * are not drawn.
 */
public class l0 {
    private static final short[] QUAD = {0, 1, 2, 2, 3, 0};
    private final float[] vertices = new float[20];
    private boolean premultipliedAlpha;

    public void a(PolygonSpriteBatch batch, f0 skeleton) {
        if (premultipliedAlpha) {
            batch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        float color = Color.WHITE.toFloatBits();
        for (int i = 0, n = skeleton.slots.size(); i < n; i++) {
            TextureRegion region = quad(skeleton.slots.get(i), skeleton, color);
            if (region != null) {
                batch.draw(region.getTexture(), vertices, 0, 20, QUAD, 0, 6);
            }
        }
        if (premultipliedAlpha) {
            batch.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public void b(SpriteBatch batch, f0 skeleton) {
        if (premultipliedAlpha) {
            batch.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        float color = Color.WHITE.toFloatBits();
        for (int i = 0, n = skeleton.slots.size(); i < n; i++) {
            TextureRegion region = quad(skeleton.slots.get(i), skeleton, color);
            if (region != null) {
                batch.draw(region.getTexture(), vertices, 0, 20);
            }
        }
        if (premultipliedAlpha) {
            batch.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /** Whether the textures have premultiplied alpha (chooses the blend function). */
    public void c(boolean premultipliedAlpha) {
        this.premultipliedAlpha = premultipliedAlpha;
    }

    /**
     * Fills vertices (x, y, colour, u, v for the corners bottom-left, top-left, top-right, bottom-right) with the
     * slot's region attachment and returns its region; null when the slot shows no drawable region.
     */
    private TextureRegion quad(p0 slot, f0 skeleton, float color) {
        if (!(slot.attachment instanceof e)) {
            return null;
        }
        e attachment = (e) slot.attachment;
        TextureRegion region = attachment.j();
        if (region == null) {
            return null;
        }
        s bone = slot.bone;
        float halfW = attachment.r() * attachment.n() / 2;
        float halfH = attachment.f() * attachment.p() / 2;
        float cos = MathUtils.cosDeg(attachment.l());
        float sin = MathUtils.sinDeg(attachment.l());
        float ox = skeleton.x + bone.worldX;
        float oy = skeleton.y + bone.worldY;
        float[] cornersX = {-halfW, -halfW, halfW, halfW};
        float[] cornersY = {-halfH, halfH, halfH, -halfH};
        float[] us = {region.getU(), region.getU(), region.getU2(), region.getU2()};
        float[] vs = {region.getV2(), region.getV(), region.getV(), region.getV2()};
        for (int c = 0; c < 4; c++) {
            float lx = cornersX[c] * cos - cornersY[c] * sin + attachment.t();
            float ly = cornersX[c] * sin + cornersY[c] * cos + attachment.u();
            int v = c * 5;
            vertices[v] = lx * bone.m00 + ly * bone.m01 + ox;
            vertices[v + 1] = lx * bone.m10 + ly * bone.m11 + oy;
            vertices[v + 2] = color;
            vertices[v + 3] = us[c];
            vertices[v + 4] = vs[c];
        }
        return region;
    }
}
