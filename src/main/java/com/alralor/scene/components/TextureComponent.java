package com.alralor.scene.components;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Defines renderer facet(aspect) of actor
 */
public class TextureComponent extends RenderComponent {
    private float originX = 0.5f;
    private float originY = 0.5f;
    private boolean flipX;
    private boolean flipY;
    TextureRegion region;

    @Override
    public final void draw(SpriteBatch batch) {
        if(region == null) {
            return;
        }
        // setup batch
        batch.setColor(owner.getColor());
        drawRegion(batch);
    }

    @Override
    public final void onAdded() {
        if (region != null) {
            // Sizing happens again whenever setRegion runs on an owned component; a null region
            // leaves the size as it is.
            owner.setSize(region.getRegionWidth(), region.getRegionHeight());
        }
    }

    public final void setRegion(TextureRegion region) {
        this.region = region;
        final Actor actor = owner;
        if (region != null && actor != null) {
            actor.setSize(region.getRegionWidth(), region.getRegionHeight());
        }
    }

    public void drawRegion(SpriteBatch batch) {
        final Actor actor = owner;
        final float width = actor.getWidth();
        final float height = actor.getHeight();
        // Example: size 64x32 at (100, 100) draws from (68, 84) around origin (32, 16). After
        // setOriginBottom it draws from (68, 100) around (32, 0).
        final float originX = width * this.originX;
        final float originY = height * this.originY;
        final float x = actor.getX() - originX;
        final float y = actor.getY() - originY;

        // The drawn flip equals the component's flags whatever the region stores. For a region
        // flipped in x and flipX false, the region is toggled to unflipped, drawn, then toggled
        // back.
        final boolean flipX = this.flipX ^ region.isFlipX();
        final boolean flipY = this.flipY ^ region.isFlipY();
        region.flip(flipX, flipY);
        batch.draw(region, x, y, originX, originY, width, height, actor.getScaleX(), actor.getScaleY(), actor.getRotation());
        region.flip(flipX, flipY);
    }

    @Override
    public final void reset() {
        super.reset();
        region = null;
        flipX = flipY = false;
        originX = originY = 0.5F;
    }

    public final float getOriginX() {
        return originX;
    }

    public final float getOriginY() {
        return originY;
    }

    public final TextureRegion getRegion() {
        return region;
    }

    public final void setOriginBottom() {
        originX = 0.5F;
        originY = 0.0F;
    }

    /**
     * Only sets the flag; reset is the only way to clear it.
     */
    public final void flipY() {
        flipY = true;
    }
}
