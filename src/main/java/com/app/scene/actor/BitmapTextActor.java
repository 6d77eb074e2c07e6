/*
 * Draws a BitmapFont string placed around the actor's pivot.
 */
package com.app.scene.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class BitmapTextActor extends FontActor {

	public BitmapTextActor(BitmapFont font, CharSequence text) {
		super(font, text);
	}

	@Override
	public final void drawText(SpriteBatch batch) {
		// The font draws from the top-left corner: with pivot 0.5 and height 20, an actor at y 100
		// passes y 110.
		font.draw(batch, text, getX() - getPivotX() * getWidth(), getY() + (1 - getPivotY()) * getHeight());
	}

}
