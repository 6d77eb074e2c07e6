/*
 * Banner made from a nine-patch border and a label, both from one atlas loaded in the constructor.
 * playUnlockAnimation drops it from the top edge, holds it, lifts it away, then removes it and
 * unloads the atlas through dispose.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Disposable;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.alralor.scene.NinePatchRenderer;
import com.app.scene.actor.TextureRegionActor;
import com.app.scene.actor.ViewActor;

public final class UnlockMessage extends Group implements Disposable

{

	final String atlasName = "unlock.atlas";

	public UnlockMessage() {
		TextureAtlas atlas = GeomUtil.loadAtlas(atlasName); 

		NinePatchRenderer drawable = new NinePatchRenderer(
				atlas.findRegion("unlockBoarder"));

		Actor boarderImage = new ViewActor(drawable);
		boarderImage.setSize(360, 120);
		drawable.setOriginBottomCenter();
		addActor(boarderImage);
		TextureRegionActor unlockLabel = SpriteGroup.createSprite(atlas, "unlockMessage");
		HudFactory.placeActor(this, unlockLabel, 0, 50);
	}

	public final void playUnlockAnimation() {
		// Starts at y 480, bounces down to 430 in 0.5 s, stays 3 s, then moves 70 px up to 500.
		setPosition(400, 480);
		float target = 400;

		MoveToAction f = Actions.moveTo(target, 430, .5f, Interpolation.bounce);
		MoveByAction vanish = Actions.moveBy(0, 70, .5f, Interpolation.bounceIn);

		addAction(Actions.sequence(f, Actions.delay(3), vanish, new Action() {
			@Override
			public boolean act(float delta) {
				// Removal comes before dispose, so the banner is off the stage when its atlas is
				// unloaded.
				remove();
				UnlockMessage.this.dispose();
				return true;
			}
		}));
	}

	@Override
	public void dispose() {
		// Frees the atlas that both the border and the label draw from.
		GeomUtil.unloadAsset(atlasName);
	}

}
