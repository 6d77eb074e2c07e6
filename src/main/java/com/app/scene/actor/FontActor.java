/*
 * Base for actors that draw a BitmapFont string around a pivot. drawContent applies the actor's
 * color and scale to the font for a single drawText call and then puts the scale back. The
 * constructor and every scale setter re-measure the text, so the actor's size follows the scaled
 * text.
 */
package com.app.scene.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class FontActor extends PivotActor {

	protected BitmapFont font;

	protected CharSequence text;

	@Override public final void drawContent(SpriteBatch batch, float parentAlpha) {
		if (text == null || text.equals("")) {
			return;
		}

		// The font can be shared with other actors, so its scale is read here and restored once
		// drawText returns.
		float oldScaleX = font.getScaleX();
		float oldScaleY = font.getScaleY();
		Color oldColor = font.getColor();

		Color color = getColor();
		float r = color.r;
		float g = color.g;
		float b = color.b;
		float a = color.a;
		font.setColor(r, g, b, a * parentAlpha);

		font.setScale(getScaleX(), getScaleY());

		drawText(batch);

		font.setScale(oldScaleX, oldScaleY);
		font.setColor(oldColor);
	}

	public abstract void drawText(SpriteBatch batch);

	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		updateBounds();
	}

	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		updateBounds();
	}

	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		updateBounds();
	}

	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		updateBounds();
	}

	public FontActor(BitmapFont font, CharSequence text) {
		this.font = font;
		this.text = text;
		updateBounds();
	}

	private void updateBounds() {
		if (text == null) {
			// No text gives a zero size, which PivotActor.hit then never matches.
			setSize(0, 0);
			return;
		}
		float oldScaleX = font.getScaleX();
		float oldScaleY = font.getScaleY();
		font.setScale(getScaleX(), getScaleY());

		// The font is set to the actor's scale for the measurement only, so text that is 50 wide
		// at scale 1 measures about 100 at scale 2.
		BitmapFont.TextBounds bounds = font.getWrappedBounds(text, 0);
		setSize(bounds.width, bounds.height);

		font.setScale(oldScaleX, oldScaleY);
	}

}
