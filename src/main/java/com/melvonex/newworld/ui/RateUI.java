package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.platform.PlatformNotifier;
import com.app.scene.actor.TextureRegionActor;
import com.game.ui.button.Button;

/**
 * A rating prompt popup: button 1 accepts and button 2 declines, and both play the same
 * shrink-and-fade exit. When dismissed, it unloads its atlas.
 */
public class RateUI extends com.melvonex.newworld.ui.TimedPopup
{
	final String atlasName;

	@Override
	protected final void onButtonPressed(Button button, int code)
	{
		// Codes other than 1 and 2 are ignored.
		switch (code) {
			case 1:
				animateOut(true);
				break;
			case 2:
				animateOut(false);
				break;

		}
	}

	/**
	 * Only the rate choice sends notifier code 7. Both choices shrink to 0.1 and fade out over
	 * 0.2s in parallel, then run TimedPopupDismiss.
	 */
	private void animateOut(final boolean doRate)
	{
		if (doRate) {
			PlatformNotifier.send(7);
		}
		// Scene2d groups apply their scale to children only when transform is enabled, so the
		// shrink would not show without this.
		setTransform(true);
		// Blocks further presses so a second exit animation cannot be queued.
		setTouchable(Touchable.disabled);
		ScaleToAction scaleTo = Actions.scaleTo(.1f, .1f, 0.2f);
		AlphaAction fadeTo = Actions.alpha(0, 0.2f);

		TimedPopupDismiss action = new TimedPopupDismiss(this);
		addAction(
				Actions.sequence(
						Actions.parallel(scaleTo, fadeTo),
						action));
	}

	public RateUI()
	{
		atlasName = "rate.atlas";
	}

	@Override
	protected void onDismissed()
	{
		GeomUtil.unloadAsset(atlasName);
	}

	/**
	 * A backdrop that divides by its parent's scale, so it stays full size while the popup scales.
	 * It draws nothing when it has no parent.
	 */
	static final class FullSizeMask
			extends TextureRegionActor
	{
		final RateUI rateUI;

		FullSizeMask(RateUI rateui, TextureRegion textureregion)
		{
			super(textureregion);
			rateUI = rateui;
		}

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
}
