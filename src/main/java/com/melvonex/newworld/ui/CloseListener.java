/*
 * Closes the item info popup: ShopScreen adds this to its full-screen inputBlocker, and a click
 * there detaches the blocker and the dimmer and stops sound 4.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.alralor.scene.platform.Platform;

final class CloseListener extends ClickListener
 {
	final ShopScreen screen;

    CloseListener(ShopScreen shopScreen)
	{
		this.screen=shopScreen;
	}

    @Override
    public final void clicked(InputEvent event, float x, float y)
    {
        screen.inputBlocker.remove();
        screen.dimmer.remove();
		Platform.getInstance().getSoundManager().stopSound(4);
    }
}
