/*
 * Draws one textured quad for a sprite attached to a Box2D body. The geometry's body-local
 * vertices are rotated by the body angle, moved to the body position and multiplied by brightness.
 * Region UVs and the batch's current color then fill the remaining slots, and the 20 floats go to
 * SpriteBatch in one call.
 */
package com.alralor.scene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * Body 精灵渲染器。
 * <p>
 * 把精灵顶点按 Body 的位置与角度变换，乘以缩放系数后通过 SpriteBatch 提交。
 *
 * 顶点布局 (20 floats / 4 顶点)：
 * [x0,y0,col, u0,v0, x1,y1,col, u1,v1, x2,y2,col, u2,v2, x3,y3,col, u3,v3]
 *
 * flipped=true 时左右交换 U 坐标，水平翻转纹理；
 * flipped=false 时普通映射。
 */
public final class BodySpriteRenderer {

    /** 精灵几何数据：顶点 x / y 坐标与是否水平翻转 */
    public interface SpriteGeometry {
        float[] getXs();
        float[] getYs();
        boolean isFlipped();
    }

    /**
     * Static, so all renderers share it; each draw rewrites the positions and colors of
     * vertexCount vertices and all UV slots before submitting.
     */
    private static final float[] vertexBuffer = new float[20];
    /**
     * Multiplies both vertex coordinates; it is 1 by default and 4 after brighten().
     */
    private float brightness;

    {
        brightness = 1f;
    }

    /**
     * 直接渲染。
     *
     * @param batch 已 begin 的 SpriteBatch
     */
    public final void draw(SpriteBatch batch, Body body, SpriteGeometry geom, TextureRegion region) {
        Vector2 pos = body.getPosition();
        float bx = pos.x;
        float by = pos.y;
        float angle = body.getAngle();
        float[] bodyXs = geom.getXs();
        float[] bodyYs = geom.getYs();
        int vertexCount = bodyXs.length;

        // 应用 body 刚体变换（绕原点旋转 + 位移）后乘以缩放系数
        if (angle == 0f) {
            for (int i = 0; i < vertexCount; i++) {
                vertexBuffer[i * 5 + 0] = (bodyXs[i] + bx) * brightness;
                vertexBuffer[i * 5 + 1] = (bodyYs[i] + by) * brightness;
            }
        } else {
            // Example: angle π/2, body at (2,3) and local vertex (1,0) give ca=0 and sa=1, so
            // (rx,ry)=(2,4), or (8,16) after brighten().
            float ca = (float) Math.cos(angle);
            float sa = (float) Math.sin(angle);
            for (int i = 0; i < vertexCount; i++) {
                float x = bodyXs[i];
                float y = bodyYs[i];
                float rx = ca * x - sa * y + bx;
                float ry = y * ca + x * sa + by;
                vertexBuffer[i * 5 + 0] = rx * brightness;
                vertexBuffer[i * 5 + 1] = ry * brightness;
            }
        }

        // 纹理 UV 映射：翻转时交换左右边
        if (geom.isFlipped()) {
            vertexBuffer[3] = region.getU2();
            vertexBuffer[8] = region.getU();
            vertexBuffer[13] = region.getU();
            vertexBuffer[18] = region.getU2();
        } else {
            vertexBuffer[3] = region.getU();
            vertexBuffer[8] = region.getU2();
            vertexBuffer[13] = region.getU2();
            vertexBuffer[18] = region.getU();
        }
        // Corners follow these indices: vertex 0 gets (U,V2), 1 gets (U2,V2), 2 gets (U2,V) and 3
        // gets (U,V); flipping swaps only the U values.
        float u = region.getV2();
        float v = region.getV();
        vertexBuffer[4] = u;
        vertexBuffer[9] = u;
        vertexBuffer[14] = v;
        vertexBuffer[19] = v;

        // 应用 batch 当前颜色/透明度到每个顶点
        float color = batch.getColor().toFloatBits();
        // The batch color is read on every call, so a batch.setColor before draw tints or fades
        // this sprite.
        for (int i = 0; i < vertexCount; i++) {
            vertexBuffer[i * 5 + 2] = color;
        }

        batch.draw(region.getTexture(), vertexBuffer, 0, 20);
    }

    /** 把顶点坐标的缩放系数设为 4。 */
    public final void brighten() {
        brightness = 4f;
    }
}
