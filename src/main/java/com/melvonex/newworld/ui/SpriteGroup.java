/*
 * Builds screens from atlas sprites and buttons placed in 800x480 coordinates. Buttons made by
 * createButtonFromRegion share one listener that forwards to onButtonPressed, which subclasses
 * override, and hit lets the group take any touch its children miss.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.app.scene.actor.TextureRegionActor;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.game.ui.button.Button;

/**
 * A group of sprites and buttons on an 800x480 screen. Touches that no child
 * takes go to the group itself.
 */
public class SpriteGroup extends Group {

	/**
	 * One listener for every button made here; the action id tells the buttons apart.
	 */
	private Button.OnClickListener buttonListener = new Button.OnClickListener() {
		@Override
		public final void onClick(Button button, int action_id) {
			onButtonPressed(button, action_id);
		}
	};

	int level;

	public static TextureRegionActor createSprite(TextureAtlas atlas, String name) {
		return new TextureRegionActor(atlas.findRegion(name));
	}

	public final Actor addAt(Actor actor, float x, float y) {
		actor.setPosition(x, y);
		addActor(actor);
		return actor;
	}

	public static TextureRegionActor createBackdrop(TextureAtlas atlas, String imageName) {
		TextureRegion region = atlas.findRegion(imageName);
		// Keeps the 1x1 pixel at offset (1,1) of the named region and stretches it over the whole
		// screen.
		return createFullscreenSprite(new TextureRegion(region, 1, 1, 1, 1));
	}

	public final void addRow(float startX, float dx, float y, Actor... actors) {
		for (Actor actor : actors) {
			// A null entry still advances x and leaves a gap: start 100 and dx 50 with (a, null,
			// b) put a at 100 and b at 200.
			if (actor != null)
				addAt(actor, startX, y);
			startX += dx;
		}
	}

	public static TextureRegionActor createFullscreenSprite(TextureRegion region) {
		TextureRegionActor image = new TextureRegionActor(region) {
			@Override
			public final void draw(SpriteBatch batch, float parentAlpha) {
				Actor parent = getParent();
				if (parent == null) {
					return;
				}
				// Undoes the parent's scale so the image stays screen-sized; a parent at 0.5 gives
				// the image a scale of 2.
				setScale(1 / parent.getScaleX(), 1 / parent.getScaleY());
				super.draw(batch, parentAlpha);
			}

			@Override
			public final Actor hit(float x, float y, boolean touchable) {
				// Returns itself for any point, so it takes every touch that reaches it.
				return this;
			}
		};
		image.setSize(800, 480);
		// The origin at the centre makes scaling happen about the screen centre.
		image.setOrigin(400, 240);
		image.setColor(ItemConfig.darkColor);

		return image;
	}

	public final <BTN extends Button> BTN createButton(Class<BTN> class1, TextureAtlas atlas, String name, int action_id) {
		return createButtonFromRegion(class1, atlas.findRegion(name), action_id);
	}

	public final <BTN extends Button> BTN createButtonFromRegion(Class<BTN> classs, TextureRegion region, int action_id) {
		try {
			// Needs a public constructor that takes a TextureRegion; any failure is printed and
			// returns null, which addRow and addColumn skip.
			return (BTN) classs.getConstructor(TextureRegion.class).newInstance(region).setListener(buttonListener, action_id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public final void addColumn(float x, float startY, float dy, Actor... actors) {
		float y = startY;
		for (Actor actor : actors) {
			if (actor != null)
				addAt(actor, x, y);
			y += dy;
		}
	}

	public final void addCentered(float width, float y, Actor... actors) {
		int n = actors.length;
		if (n > 0)
			addRow(400 - width * (n - 1) / 2, width, y, actors);
	}

	protected void onButtonPressed(Button button, int action_id) {
	}

	public SpriteGroup(int level) {
		this.level = level;
		// With transform off, the group draws its children offset by its position, without
		// applying its own scale or rotation.
		setTransform(false);
		setOrigin(400, 240);
	}

	public final Button.OnClickListener getButtonListener() {
		return buttonListener;
	}

	/**
	 * Falls back to this group when no child is hit, so the group receives
	 * every touch.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hit = super.hit(x, y, touchable);

		if (hit == null) {
			return this;
		}
		return hit;
	}

}
