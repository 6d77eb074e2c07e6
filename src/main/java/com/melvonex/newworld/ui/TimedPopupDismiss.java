/*
 * Removes its popup from its parent, then calls onDismissed, and finishes in a single act.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.scenes.scene2d.Action;

final class TimedPopupDismiss extends Action {
	final TimedPopup popup;

	TimedPopupDismiss(TimedPopup popup) {
		this.popup = popup;
	}

	@Override
	public boolean act(float delta) {
		popup.remove();
		popup.onDismissed();
		return true;
	}
}
