/*
 * Draws a ThreePartSprite tinted by the actor's color and the parent alpha, at the actor's
 * position, width, scale and rotation; setProgress forwards its ratio to the sprite's setOriginX.
 */
package com.app.scene.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alralor.scene.ThreePartSprite;

public class EffectActor extends Actor {
	private ThreePartSprite effect;

	public final ThreePartSprite getEffect() {
		return effect;
	}
	
	public final void setProgress(float ratio) {
		effect.setOriginX(ratio);
	}

	public EffectActor(ThreePartSprite effect) {
		super();
		this.effect = effect;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// Only the width is passed here; the actor's height is not used.
		effect.drawRotated(batch, getX(), getY(), getWidth(), getScaleX(), getScaleY(), getRotation());
	}
}
