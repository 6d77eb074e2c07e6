/*
 * Builds a Group of four ParallaxLayer actors, drawn in the order added: sky and moon, the near
 * strips, a ground strip at y 188, and a fringe of seven pieces. Each layer shifts its items by
 * the camera's left edge times its scrollFactor and wraps them over the layer width, so a strip
 * repeats sideways. act additionally drifts the two fringe items kept in layers to the right at 80
 * units per second, wrapping at 1680, the fringe layer's width.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GeomUtil;
import java.util.Iterator;

public final class ParallaxBackground extends Group {
    Array<LayerItem> layers = new Array<LayerItem>();
    OrthographicCamera camera;

    public ParallaxBackground(OrthographicCamera worldCamera) {
        this.camera = worldCamera;

        final float deviceWidth = 800.0f;
        final float deviceHeight = 480.0f;

        // A scrollFactor of 0 keeps items fixed on screen, and -1 makes them move fully with the
        // world. Factors in between, such as -0.3 and -0.4 below, shift them on screen by that
        // fraction of the camera movement.
        ParallaxLayer farLayer = new ParallaxLayer(worldCamera, 0.0f);
        ParallaxLayer nearLayer = new ParallaxLayer(worldCamera, -1.0f);

        TextureAtlas atlas = GeomUtil.loadAtlas("bgRobot.atlas");

        TextureRegion sky = atlas.findRegion("beijingtiao");
        // Drops one pixel column at each side of the sky region, leaving it two pixels narrower.
        TextureRegion clippedSky = new TextureRegion(sky, 1, 0, sky.getRegionWidth() - 2,
                sky.getRegionHeight());
        // A sky that is exactly 800 by 480 after clipping is drawn at its own size; otherwise a
        // ScaledLayerItem stretches it to 800 by 480.
        if (clippedSky.getRegionWidth() == deviceWidth && clippedSky.getRegionHeight() == deviceHeight) {
            farLayer.addRegion(clippedSky, 0.0f, 0.0f);
        } else {
            ScaledLayerItem scaledSky = new ScaledLayerItem();
            scaledSky.region = clippedSky;
            scaledSky.x = 0.0f;
            scaledSky.y = 0.0f;
            scaledSky.scaledWidth = deviceWidth;
            scaledSky.scaledHeight = deviceHeight;
            farLayer.addItem(scaledSky);
        }

        TextureRegion moon = atlas.findRegion("moon");
        // Centres the moon horizontally against the top edge; a 100 by 80 moon lands at (350,
        // 400).
        float moonX = (deviceWidth - moon.getRegionWidth()) / 2.0f;
        float moonY = deviceHeight - moon.getRegionHeight();
        farLayer.addRegion(moon, moonX, moonY);

        TextureRegion bg0 = atlas.findRegion("nearBg0");
        TextureRegion bg1 = atlas.findRegion("nearBg1");

        TextureRegion clipped0 = new TextureRegion(bg0, 1, 0, bg0.getRegionWidth() - 2, bg0.getRegionHeight());
        TextureRegion clipped1 = new TextureRegion(bg1, 1, 0, bg1.getRegionWidth() - 2, bg1.getRegionHeight());

        // nearBg1 comes first and nearBg0 follows directly at its right edge. The layer width is
        // set to their combined width, so the pair tiles as one period.
        nearLayer.addRegion(clipped1, 0.0f, 0.0f);
        float seg0X = clipped1.getRegionWidth();
        nearLayer.addRegion(clipped0, seg0X, 0.0f);
        float nearWidth = clipped0.getRegionWidth() + clipped1.getRegionWidth();
        nearLayer.setWidth(nearWidth);

        this.addActor(farLayer);
        this.addActor(nearLayer);

        TextureAtlas.AtlasRegion g1 = atlas.findRegion("zhognjian1");
        TextureAtlas.AtlasRegion g0 = atlas.findRegion("zhongjian0");

        TextureRegion sg1 = GeomUtil.shrinkRegion(g1, 1);
        TextureRegion sg0 = GeomUtil.shrinkRegion(g0, 1);

        ParallaxLayer groundLayer = new ParallaxLayer(worldCamera, -0.3f);
        float groundY = 188.0f;
        groundLayer.addRegion(sg1, 0.0f, groundY);

        // The ground uses the same two-piece layout as the near strips, at y 188 and with a factor
        // of -0.3.
        float seg2X = sg1.getRegionWidth() + 0.0f;
        groundLayer.addRegion(sg0, seg2X, groundY);

        float totalGroundWidth = sg0.getRegionWidth() + seg2X;
        groundLayer.setWidth(totalGroundWidth);
        this.addActor(groundLayer);

        // Index i holds wujian(i+1), so fringeTextures[3] is wujian4.
        TextureRegion[] fringeTextures = new TextureRegion[7];
        for (int i = 0; i < 7; ++i)
            fringeTextures[i] = atlas.findRegion("wujian" + (i + 1));

        ParallaxLayer fringeLayer = new ParallaxLayer(worldCamera, -0.4f);

        // Each piece: region, x offset, y offset
        LayerItem fringe3 = fringeLayer.addRegion(fringeTextures[3], 30.0f, 187.0f);
        // Only the pieces added to layers drift in act; the rest move with the camera alone.
        layers.add(fringe3);
        LayerItem fringe4 = fringeLayer.addRegion(fringeTextures[4], 186.0f, 187.0f);
        layers.add(fringe4);
        fringeLayer.addRegion(fringeTextures[5], 393.0f, 187.0f);
        fringeLayer.addRegion(fringeTextures[2], 484.0f, 184.0f);
        fringeLayer.addRegion(fringeTextures[1], 528.0f, 186.0f);
        fringeLayer.addRegion(fringeTextures[6], 624.0f, 178.0f);
        fringeLayer.addRegion(fringeTextures[0], 1415.0f, 187.0f);
        // This width must match maxX in act, or the drift and the draw wrap would disagree.
        fringeLayer.setWidth(1680.0f);
        this.addActor(fringeLayer);
    }

    @Override
    public final void act(float deltaTime) {
        super.act(deltaTime);
        final float scrollSpeed = 80.0f;
        final float maxX = 1680.0f;
        // x wraps by one subtraction once it reaches 1680. For example, 1675 plus 0.1 s (8 units)
        // gives 1683 and then 3. This holds only while a single step advances less than 1680.
        float advance = deltaTime * scrollSpeed;
        for (LayerItem item : layers) {
            float newX = item.x + advance;
            item.x = newX;
            if (newX >= maxX)
                item.x = newX - maxX;
        }
    }

    /**
     * Actor that draws its own items, using its width as the wrap period; that width is 800 unless
     * setWidth changes it. Only two copies of each item are drawn, so items wider than the period
     * leave gaps.
     */
    static final class ParallaxLayer extends Actor {
        OrthographicCamera camera;
        float scrollFactor = 1.0f;
        final Array<LayerItem> items = new Array<LayerItem>();

        /**
         * Returns the new item so a caller can keep it, as the constructor does for the drifting
         * fringe pieces.
         */
        final LayerItem addRegion(TextureRegion region, float x, float y) {
            LayerItem item = new LayerItem();
            item.region = region;
            item.x = x;
            item.y = y;
            return addItem(item);
        }

        final LayerItem addItem(LayerItem item) {
            items.add(item);
            return item;
        }

        ParallaxLayer(OrthographicCamera camera, float scrollFactor) {
            this.camera = camera;
            this.scrollFactor = scrollFactor;
            this.setWidth(800.0f);
        }

        @Override
        public final void draw(SpriteBatch batch, float parentAlpha) {
            batch.setColor(this.getColor());

            // Parallax offset — each item shifts with the camera at scrollFactor speed
            final float screenWidth = 800.0f;
            final float cameraLeft = this.camera.position.x - 400.0f;
            // With camera x 600, cameraLeft is 200; a factor of -0.4 gives a baseOffset of -80.
            final float baseOffset = cameraLeft * this.scrollFactor;

            // Iterate items and draw
            Iterator<LayerItem> iter = items.iterator();
            while (iter.hasNext()) {
                LayerItem item = iter.next();
                float rawX = item.x + baseOffset;
                float period = this.getWidth();

                // Wrap offset into [0, period) — handles negative positions
                int periodsCrossed = (int) (rawX / period);
                // For example, rawX -50 with period 1680: the cast truncates toward zero, giving 0
                // periods and -50, and adding the period gives 1630. rawX 1700 gives 1 period and
                // 20.
                float wrappedX = rawX - (float) periodsCrossed * period;
                if (wrappedX < 0.0f)
                    wrappedX += period;

                TextureRegion region = item.region;
                // wrappedX is a screen offset, and adding cameraLeft turns it back into the world
                // x the batch expects.
                float drawX = wrappedX + cameraLeft;
                float drawW = item.getWidth2();
                float drawH = item.getHeight();

                // draw 1: the item starts inside the visible screen
                if (wrappedX < screenWidth)
                    batch.draw(region, drawX, item.y, drawW, drawH);

                // draw 2: the copy one period to the left still reaches into the screen
                float wrappedRight = wrappedX - period + item.getWidth2();
                // Continuing the example, wrappedX 1630 with a 100-wide item gives 50, so the left
                // copy is drawn at screen x -50.
                if (wrappedRight > 0.0f)
                    batch.draw(region, drawX - period, item.y, drawW, drawH);
            }
        }
    }

    /**
     * Position plus size read from the region's pixel size. draw reads the size through getWidth2
     * and getHeight so that a subclass can replace it.
     */
    static class LayerItem {
        float x;
        float y;
        TextureRegion region;

        float getHeight() {
            return region.getRegionHeight();
        }

        float getWidth2() {
            return region.getRegionWidth();
        }
    }

    /**
     * Reports a fixed size, so batch.draw stretches the region to scaledWidth by scaledHeight.
     */
    static final class ScaledLayerItem extends LayerItem {
        float scaledWidth;
        float scaledHeight;

        @Override
        final float getWidth2() {
            return scaledWidth;
        }

        @Override
        final float getHeight() {
            return scaledHeight;
        }
    }
}
