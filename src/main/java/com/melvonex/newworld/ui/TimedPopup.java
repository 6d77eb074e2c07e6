package com.melvonex.newworld.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * SpriteGroup that scales in and reports creation, display and dismissal through overridable
 * hooks.
 */
public class TimedPopup extends SpriteGroup {

	/**
	 * Runs once on the first act, after every subclass constructor has finished.
	 */
	private Action created = new Action() {
		@Override
		public boolean act(float delta) {
			onCreated();
			return true;
		}
	};
	
	public TimedPopup() {
		super(0);
		addAction(created);
	}

	public TimedPopup(int level) {
		super(level);
		addAction(created);
	}

	public final TimedPopup showAnimated(final float duration, Interpolation interpolation) {
		// Don't allow touches to disrupt animations
		setTransform(true);
		setTouchable(Touchable.disabled);
		setScale(0.1f);
		// Grows from 0.1 to 0.9, not to full size.
		float scale = 0.9f;
		Action expand = Actions.scaleTo(scale, scale, duration, interpolation);

		addAction(Actions.sequence(expand, new Action() {
			public boolean act(float delta) {
				onShown();
				return true;
			}
		}));
		return this;
	}

	/**
	 * Overrides must call super, or the popup stays untouchable.
	 */
	protected void onShown() {
		// Enable touches to foreground elements of dialog
		setTouchable(Touchable.enabled);
	}

	public TimedPopup show2() {
		return showAnimated(0.4f, Interpolation.bounceOut);
	}

	/** Called on the first act after construction. */
	protected void onCreated() {
	}

	/** Called after the popup has been removed by its dismiss action. */
	protected void onDismissed() {
	}
}
