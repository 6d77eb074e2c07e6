/*
 * A settings popup whose `build` lays out a dimmed backdrop, a title, a close button and three
 * checkbox toggles for music, sound and notifications, each read from `SaveData`. Toggle codes 3,
 * 4 and 5 flip the stored flag, save it at once, and update the checkbox. Music also starts or
 * stops playback, and notifications also send notifier code 31. `onCreated` pushes the popup onto
 * the current screen's stack. The close button and `onPop` both go through `close`, which pops the
 * popup, unloads the settings atlas, and removes it.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.app.scene.actor.TextureRegionActor;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;
import com.alralor.scene.platform.SaveData;
import com.game.ui.button.Button;
import com.game.ui.button.ScaleButton;
import com.game.ui.button.SimpleButton;
import com.game.utils.StackUtils;

public final class SettingsUI extends com.melvonex.newworld.ui.TimedPopup implements StackUtils.Stackable
{
	SaveData save;
	Group panel;
	TextureRegion maskRegion;
	Actor background;

	@Override
	protected final void onButtonPressed(Button button, int code)
	{
		switch (code) {
			case 3:
				boolean musicOn = !save.isMusicOn();
				save.setMusicOn(musicOn);
				save.save();
				((ToggleButton) button).checked = musicOn;
				Platform.getInstance().getSoundManager().setMusicPlaying(musicOn);
				break;

			case 4:
				boolean soundOn = !save.isSoundOn();
				save.setSoundOn(soundOn);
				save.save();
				((ToggleButton) button).checked = soundOn;
				break;

			case 5:
				System.out.printf("notification switch");
				boolean notifOn = !save.isNotificationOn();
				save.setNotificationOn(notifOn);
				save.save();
				((ToggleButton) button).checked = notifOn;
				PlatformNotifier.send(31);
				break;

			case 6:
				close();
				break;
		}
	}

	private void close()
	{
		// Acts only while the panel added by `build` has a parent. It pops this popup from the
		// screen stack only if it is on top, then unloads the atlas and removes the popup.
		if (panel.getParent() != null) {
			StackUtils.removeIfTop(GeomUtil.getGame().getCurrentScreen(), this);
			GeomUtil.unloadAsset("settings.atlas");
			remove();
		}
	}

	public SettingsUI()
	{
		atlasName = "settings.atlas";
	}

	@Override
	protected final void onDismissed()
	{
		// Also unloads the atlas when the popup is dismissed through `TimedPopup`.
		GeomUtil.unloadAsset(atlasName);
	}

	@Override
	protected final void onCreated()
	{
		super.onCreated();
		StackUtils.push(GeomUtil.getGame().getCurrentScreen(), this);
	}

	@Override
	public final void onPop(GameScreen currentScreen)
	{
		close();
	}

	final String atlasName;

	public final SettingsUI build()
	{
		save = Platform.getInstance().getSaveData();

		panel = new Group();
		TextureAtlas atlas = GeomUtil.loadAtlas(atlasName);

		// A 1×1 pixel taken at offset 1,1 of "maskPlane", stretched to 800×480 and tinted dark as
		// a full-screen dimmer.
		maskRegion = new TextureRegion(atlas.findRegion("maskPlane"), 1, 1, 1, 1);
		Actor fade = new TextureRegionActor(maskRegion){
			@Override
			public final void draw(SpriteBatch batch, float parentAlpha)
			{
				Actor parent = getParent();
				if (parent != null) {
					// Cancels the parent's scale so the dimmer keeps covering the screen while the
					// popup scales during `showAnimated`.
					setScale(1 / parent.getScaleX(), 1 / parent.getScaleY());
					super.draw(batch, parentAlpha);
				}
			}
		};
		fade.setSize(800,480);
		fade.setColor(ItemConfig.darkColor);
		this.addAt(fade, 400, 240);
		background = fade;

		TextureAtlas shopAtlas = GeomUtil.loadAtlas("shop.atlas");
		TextureRegionActor back = SpriteGroup.createSprite(shopAtlas, "uiBg2");
		this.addAt(back, 400, 240);

		TextureRegionActor header = SpriteGroup.createSprite(atlas, "settingTitle");
		HudFactory.placeActor(panel, header, 400, 365);

		// line
		TextureRegionActor line = SpriteGroup.createSprite(atlas, "line");
		this.addAt(line, 400, 340);

		createButton(ScaleButton.class, atlas, "btnCredits", 2)
				.setValue(4);

		// close button
		ScaleButton closeButton = createButton(ScaleButton.class, atlas, "x", 6);
		closeButton.setValue(4);
		this.addAt(closeButton, 646, 405);

		TextureRegionActor[] labels = new TextureRegionActor[3];
		for (int i2 = 2; i2 >= 0; i2--) {
			// Labels get `pivotX` 0 so they are placed by their left edge.
			labels[i2] = SpriteGroup.createSprite(atlas, "L" + i2);
			labels[i2].setPivotX(0);
		}


		ToggleButton[] toggleButtons = new ToggleButton[3];
		TextureAtlas.AtlasRegion nodeRegion = atlas.findRegion("checkBox");
		TextureAtlas.AtlasRegion checkRegion = atlas.findRegion("check");
		for (int i1 = 0; i1 < 3; i1++) {
			(toggleButtons[i1] = createButtonFromRegion(ToggleButton.class, nodeRegion, 3 + i1)).setValue(4);
			toggleButtons[i1].checkRegion = checkRegion;
		}
		toggleButtons[0].checked = save.isMusicOn();
		toggleButtons[1].checked = save.isSoundOn();
		toggleButtons[2].checked = save.isNotificationOn();


		// Labels and toggles are passed in the same index order, with the same start y 186 and
		// step 58, so each label lines up with its toggle.
		HudFactory.layoutRow(panel, 225, 186, 58, labels[2], labels[1], labels[0]);
		HudFactory.layoutRow(panel, 553, 186, 58, toggleButtons[2], toggleButtons[1], toggleButtons[0]);


		this.addActor(panel);

		// Shows over 0.2s with no interpolation supplied.
		showAnimated(0.2f, null);
		return this;
	}

	/**
	 * A checkbox button that draws its base region and, when `checked`, the check mark on top at
	 * the same anchor.
	 */
	static class ToggleButton extends SimpleButton
	{
		boolean checked;
		TextureRegion checkRegion;

		public ToggleButton(TextureRegion region)
		{
			super(region);
		}

		@Override
		public final void drawContent(SpriteBatch batch, float parentAlpha)
		{
			drawRegion(batch, region);
			if (checked)
				drawRegion(batch, checkRegion);
		}

		private void drawRegion(SpriteBatch batch, TextureRegion region)
		{
			// A null region is skipped, so a toggle without `checkRegion` draws only its box.
			if (region == null) return;
			float w = region.getRegionWidth();
			float h = region.getRegionHeight();
			// Positions by pivot fraction and scales and rotates about the region's centre: for a
			// 40-pixel-wide region with `pivotX` 0.5, the left edge is `getX() - 20`.
			batch.draw(region, getX() - w * getPivotX(),
					getY() - h * getPivotY(), w / 2, h / 2,
					w, h, getScaleX(), getScaleY(), getRotation());

		}
	}
}
