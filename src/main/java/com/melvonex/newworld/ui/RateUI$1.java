package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.app.scene.actor.TextureRegionActor;

final class RateUI$1
		extends TextureRegionActor
{
	final RateUI rateUI;

	RateUI$1(RateUI rateui, TextureRegion textureregion)
	{
		super(textureregion);
		rateUI = rateui;
	}

	/**
	 * The region is counter-scaled by its parent's scale, so it stays full size while the popup
	 * scales. Without a parent, nothing is drawn.
	 */
	@Override
	public final void draw(SpriteBatch spritebatch, float f)
	{
		Actor actor = getParent();
		if (actor != null)
		{
			setScale(1.0F / actor.getScaleX(), 1.0F / actor.getScaleY());
			super.draw(spritebatch, f);
		}
	}
}
