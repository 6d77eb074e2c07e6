package com.melvonex.newworld.ui;

import com.badlogic.gdx.scenes.scene2d.Action;

/** Snaps the ribbon to the nearest level after a fling settles. */
final class SnapBackAction extends Action {
	final LevelSelect levelSelect;

	SnapBackAction(LevelSelect levelSelect) {
		this.levelSelect = levelSelect;
	}

	/**
	 * Returns true so it runs once, right after the fling's move ends.
	 */
	@Override
	public final boolean act(float delta) {
		levelSelect.snapToNearest();
		return true;
	}
}
