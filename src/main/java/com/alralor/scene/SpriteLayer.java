/*
 * Draws a list of sprites, each pinned to a Box2D body, in a single pass. bind copies the sprites
 * and bodies and looks up one region per sprite name, so regions line up with sprites by index.
 * For each sprite that has a region, draw transforms its vertices by its body and brightness, adds
 * UVs and a tint whose alpha is layer opacity times sprite opacity, and submits the quad.
 */
package com.alralor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

/**
 * 精灵分层渲染器。接收多个 {@link AssetSprite} 和其所属 Body 列表，
 * 按精灵 name 查找 TextureRegion，并按 body 的位置与角度画出每个精灵。
 *
 * 通过 fluent 语法绑定资源：
 * {@code SpriteLayer layer = new SpriteLayer().bind(sprites, bodies, regionLookup);}
 */
public final class SpriteLayer {

    /**
     * Static and changed during draw, so all layers share it; after a frame its alpha is left at
     * the layer opacity.
     */
    private static final Color tint = new Color(Color.WHITE);
    /**
     * Shared scratch quad of four vertices with five floats each, rewritten for every sprite.
     */
    private static final float[] vertexBuffer = new float[20];

    /**
     * Multiplies both vertex coordinates; it stays 1 unless brighten() was called.
     */
    float brightness;

    {
        brightness = 1.0f;
    }

    final Array<AssetSprite> sprites = new Array<>();
    final Array<Body> bodies = new Array<>();
    final Array<TextureRegion> regions = new Array<>();

    public final SpriteLayer brighten() {
        brightness = 4f;
        return this;
    }

    /**
     * Copies the array contents, so later changes to the caller's arrays don't affect the layer,
     * though the AssetSprite and Body objects themselves are shared.
     */
    public final SpriteLayer bind(Array<AssetSprite> sprites, Array<Body> bodies, RegionLookup regionSource) {
        this.sprites.clear();
        this.sprites.addAll(sprites);
        this.bodies.clear();
        this.bodies.addAll(bodies);
        this.regions.clear();

        // With a null source no regions are stored, so regions stays empty.
        if (regionSource != null) {
            for (int i = 0; i < sprites.size; i++) {
                final AssetSprite sprite = sprites.get(i);
                // The lookup uses the name that deriveName builds from the path; a missing region
                // stores null, and draw skips that sprite.
                TextureRegion region = regionSource.findRegion(sprite.name);
                regions.add(region);
            }
        }
        return this;
    }

    /**
     * 渲染一帧。
     *
     * @param batch   已 begin 的 SpriteBatch
     * @param opacity 主透明度
     */
    public final void draw(SpriteBatch batch, float opacity) {
        final Color color = tint;
        color.a = opacity;
        final int count = sprites.size;
        for (int i = 0; i < count; i++) {
            // Reset for each sprite so one sprite's opacity never carries into the next.
            color.a = opacity;
            SpriteSource sprite = sprites.get(i);
            TextureRegion region = regions.get(i);
            if (region == null) continue;

            // 按精灵自身的系数缩放 alpha，绘制后恢复
            float saved = color.a;
            // e.g. a layer opacity of 0.8 and a sprite opacity of 0.5 give alpha 0.4.
            color.a = saved * sprite.getOpacity();
            // bodyIndex indexes the bodies array given to bind.
            Body body = bodies.get(sprite.getBodyIndex());
            Vector2 pos = body.getPosition();
            float bx = pos.x;
            float by = pos.y;
            float angle = body.getAngle();
            float[] bodyXs = sprite.getXs();
            float[] bodyYs = sprite.getYs();
            int vc = bodyXs.length;

            if (angle == 0f) {
                for (int j = 0; j < vc; j++) {
                    vertexBuffer[j * 5 + 0] = (bodyXs[j] + bx) * brightness;
                    vertexBuffer[j * 5 + 1] = (bodyYs[j] + by) * brightness;
                }
            } else {
                float ca = (float) Math.cos(angle);
                float sa = (float) Math.sin(angle);
                for (int j = 0; j < vc; j++) {
                    float x = bodyXs[j];
                    float y = bodyYs[j];
                    // Rotation about the body origin followed by translation; the angle-0 branch
                    // gives the same result without computing cos and sin.
                    float rx = ca * x - sa * y + bx;
                    float ry = y * ca + x * sa + by;
                    vertexBuffer[j * 5 + 0] = rx * brightness;
                    vertexBuffer[j * 5 + 1] = ry * brightness;
                }
            }

            float uL = region.getU();
            float uR = region.getU2();
            boolean flipped = sprite.isFlipped();
            if (flipped) {
                // 翻转时交换左右 U
                vertexBuffer[3] = uR;
                vertexBuffer[8] = uL;
                vertexBuffer[13] = uL;
                vertexBuffer[18] = uR;
            } else {
                vertexBuffer[3] = uL;
                vertexBuffer[8] = uR;
                vertexBuffer[13] = uR;
                vertexBuffer[18] = uL;
            }
            float v = region.getV2();
            float vt = region.getV();
            vertexBuffer[4] = v;
            vertexBuffer[9] = v;
            vertexBuffer[14] = vt;
            vertexBuffer[19] = vt;

            // Packs white RGB with the combined alpha into one float used by every vertex.
            float packedTint = tint.toFloatBits();
            for (int j = 0; j < vc; j++) vertexBuffer[j * 5 + 2] = packedTint;

            batch.draw(region.getTexture(), vertexBuffer, 0, vc * 5);
            color.a = saved;
        }
    }
}
