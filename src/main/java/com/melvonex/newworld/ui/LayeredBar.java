/*
 * Draws a horizontal bar as two stacked three-part sprites: the first spans the full actor width,
 * and the second is drawn over it at a fraction `current` (0 to 1) of `width + gapX`. `setTarget`
 * makes `act` ease `current` toward the target each frame, while `animateTo` jumps there at once.
 * `setLayers` supplies both sprites, and `draw` uses them with no null check. The pivot setters
 * keep both sprites' origins equal to the actor's pivot.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.alralor.scene.ThreePartSprite;
import com.app.scene.actor.PivotActor;

public class LayeredBar extends PivotActor
{
	/**
	 * The fill fraction that `act` moves toward, always clamped to 0..1.
	 */
	float target;
	float current;
	float smoothing = 0.5f;
	/**
	 * Starts at 0, so the snap branch in `act` never fires until it is set, because no absolute
	 * difference is below 0.
	 */
	float threshold;
	boolean finished;

	public final LayeredBar animateTo(float toValue)
	{
		current = MathUtils.clamp(toValue, 0, 1);
		target = current;
		finished = true;
		return this;
	}

	public final LayeredBar setTarget(float toValue)
	{
		target = MathUtils.clamp(toValue, 0, 1);
		finished = false;
		return this;
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		if (!finished) {
			if (Math.abs(current - target) < threshold) {
				current = target;
				finished = true;
			}
			else {
				// Exponential easing: each frame keeps `smoothing` of the old value. With 0.5,
				// going from 0 to 1 gives 0.5, then 0.75, then 0.875.
				float next = current * smoothing + target * (1 - smoothing);
				// Easing stops when float rounding makes a step produce no change, and `current`
				// then snaps exactly to `target`.
				finished = next == current;
				current = finished ? target : next;
			}
		}
	}

	public LayeredBar(float width, float startXPercent)
	{
		// Starts with no animation pending, because `current` equals `target` and `finished` is
		// false, so the first `act` takes a zero-size step and finishes.
		current = target = MathUtils.clamp(startXPercent, 0, 1);
		setWidth(width);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		float x = getX();
		float y = getY();
		float width = getWidth();

		batch.setColor(getColor());
		first.drawHorizontal(batch, x, y, width);
		if (reversed) {
			// Reversed bars pass the full span and the filled length to `drawClipped` instead of
			// drawing a shorter sprite.
			second.drawClipped(batch, x + offsetX, y + offsetY, width + gapX, (width + gapX) * current);
		}
		else {
			// After `resetOffsets`, a width of 200 at `current` 0.5 gives a fill length of (200 -
			// 7) × 0.5 = 96.5.
			second.drawHorizontal(batch, x + offsetX, y + offsetY, (width + gapX) * current);
		}
	}

	float offsetX;
	float offsetY;
	float gapX;
	ThreePartSprite first, second;
	boolean reversed;

	public final LayeredBar setLayers(ThreePartSprite first, ThreePartSprite second)
	{
		this.first = first;
		this.second = second;

		float x = getPivotX();
		float y = getPivotY();
		// Applies the current pivot so the sprites match a pivot that was set before they existed.
		first.setOrigin(x, y);
		second.setOrigin(x, y);
		return this;
	}

	public final ThreePartSprite getFirst()
	{
		return first;
	}

	public final float getCurrent()
	{
		return current;
	}

	@Override
	public final void setPivotX(float pivotX)
	{
		super.setPivotX(pivotX);
		if (first != null) {
			first.setOriginX(pivotX);
		}
		if (second != null) {
			second.setOriginX(pivotX);
		}
	}

	@Override
	public final void setPivot(float pivotX, float pivotY)
	{
		super.setPivot(pivotX, pivotY);
		if (first != null) {
			first.setOrigin(pivotX, pivotY);
		}
		if (second != null) {
			second.setOrigin(pivotX, pivotY);
		}
	}

	@Override
	public final void setPivotY(float pivotY)
	{
		super.setPivotY(pivotY);
		if (first != null) {
			first.setOriginY(pivotY);
		}
		if (second != null) {
			second.setOriginY(pivotY);
		}
	}

	public final void setReversed()
	{
		this.reversed = true;
	}

	public final void resetOffsets()
	{
		// Fixed inset and length adjustment for the second layer, as used by `draw`.
		offsetX = 3.7f;
		offsetY = 0.1f;
		gapX = -7;
	}
}
