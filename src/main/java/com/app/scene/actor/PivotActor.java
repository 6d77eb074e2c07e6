/*
 * Actor whose position marks a pivot point inside its box rather than its lower-left corner. Pivot
 * values are fractions of the size, 0.5 by default, which is the center. draw tints the batch and
 * calls drawContent, which subclasses override.
 */
package com.app.scene.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class PivotActor extends Actor {
	private float pivotX = 0.5f, pivotY = 0.5f;

	public final float getPivotX() {
		return pivotX;
	}
	public final float getPivotY() {
		return pivotY;
	}

	public void setPivotX(float pivotX) {
		this.pivotX = pivotX;
	}

	public void setPivotY(float pivotY) {
		this.pivotY = pivotY;
	}

	public void setPivot(float x, float y) {
		this.pivotX = x;
		this.pivotY = y;
	}

	public void drawContent(SpriteBatch batch, float parentAlpha) {
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {

		if (!isVisible()) return;

		// The batch tint is copied here and restored after drawContent, so later actors draw with
		// it unchanged.
		Color batchColor = batch.getColor();
		float r = batchColor.r;
		float g = batchColor.g;
		float b = batchColor.b;
		float a = batchColor.a;

		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		drawContent(batch, parentAlpha);

		batch.setColor(r, g, b, a);
	}

	@Override
	public Actor hit (float x, float y, boolean touchable) {
		if (!touchable) return null;
		// Shifts the point into the box drawn around the pivot: with width 100 and pivotX 0.5,
		// local x -30 becomes 20 and hits. Calls with touchable false never hit.
		return super.hit(x + pivotX * getWidth(), y + pivotY * getHeight(), touchable);
	}

}
