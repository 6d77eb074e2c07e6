/*
 * Relays touch callbacks to LevelSelect, which installs it as a capture listener: touch-down
 * decides whether the ribbon takes the gesture, each drag event moves it, and touch-up ends it
 * with a fling or snap.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/** Forwards touch input from the ribbon to the select screen's drag handlers. */
final class DragListener extends InputListener {
	final LevelSelect levelSelect;

	DragListener(LevelSelect levelSelect) {
		this.levelSelect = levelSelect;
	}

	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		return levelSelect.onTouchDown(event, x, y);
	}

	@Override
	public final void touchDragged(InputEvent event, float x, float y, int pointer) {
		levelSelect.trackDrag(event);
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		levelSelect.onDragEnd(event);
	}
}
