/*
 * Draws one texture region with the actor's own flip, scale and rotation, placed around the pivot.
 * Setting a region sizes the actor to the region's pixel size. Changing the size or pivot moves
 * the origin to the pivot, so the batch rotates and scales the region about that same point. As a
 * RegionListener it can be driven by FrameAnimationAction.
 */
package com.app.scene.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.app.scene.action.RegionListener;

public class TextureRegionActor extends PivotActor implements RegionListener {
	protected boolean flipX, flipY;
	protected TextureRegion region;

	@Override public final void drawContent(SpriteBatch batch, float parentAlpha) {
		if (region == null) {
			return;
		}

		float width = getWidth();
		float height = getHeight();
		float vx = getX() - getPivotX() * width;
		float vy = getY() - getPivotY() * height;
		
		boolean oldFlipX = region.isFlipX();
		boolean oldFlipY = region.isFlipY();
		// set the region's flip state to this actor's, restored after drawing
		region.flip(flipX ^ oldFlipX, flipY ^ oldFlipY);

		batch.draw(region, vx, vy,
				getOriginX(), getOriginY(),
				width, height,
				getScaleX(), getScaleY(),
				getRotation()
				);

		// Toggles by the same amounts again: a region flipped in X, drawn by an actor with flipX
		// false, is unflipped for the draw and flipped again here.
		region.flip(oldFlipX ^ flipX, flipY ^ oldFlipY);
	}

	@Override
	protected void sizeChanged() {
        // This keeps the rotation and scale origin at the pivot whenever the size or pivot changes.
        setOrigin(getPivotX() * getWidth(), getPivotY() * getHeight());
    }

	@Override
	public void setPivot(float x, float y) {
		super.setPivot(x, y);
		sizeChanged();
	}

	@Override
	public void setPivotX(float pivotX) {
		super.setPivotX(pivotX);
		sizeChanged();
	}

	@Override
	public void setPivotY(float pivotY) {
		super.setPivotY(pivotY);
		sizeChanged();
	}

	@Override
	public final void setRegion(TextureRegion newRegion) {
		this.region = newRegion;
		// A null region hides the actor in drawContent but keeps the previous size.
		if (newRegion == null) {
			return;
		}
		
		// Resizing through setSize also moves the origin to the pivot by way of sizeChanged.
		super.setSize(newRegion.getRegionWidth(), newRegion.getRegionHeight());
	}

	public TextureRegionActor(TextureRegion region) {
		super();

		setRegion(region);

		// New actors ignore touch input until it is enabled again.
		setTouchable(Touchable.disabled);
	}

	public final TextureRegion getRegion() {
		return region;
	}

	public final void dim() {
		Color oldColor = getColor();
		setColor(oldColor.r, oldColor.g, oldColor.b, 0.2f);
	}
	
	public final void enableFlipY() {
		flipY = true;
	}

}
