/*
 * A revive offer shown over a paused game, with a 10-second countdown. `onCreated` disables the
 * scene and dispatches event 51 with `minCount` 0. Paying (button 2) deducts `reviveCost` coins,
 * saves, dispatches events 1 and 51 with `minCount` 1, re-enables the scene, and removes the
 * popup. Without enough coins it opens the shop instead. The close button, or the countdown
 * reaching zero in `act`, shows the game-over panel through `showResultPanel`. `buildUi` must run
 * first so that `callback` is set for score-capped levels.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.alralor.scene.DeferredScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;
import com.game.ui.button.Button;
import com.game.ui.button.ScaleButton;
import com.game.ui.button.SimpleButton;

public final class ReviveUI extends com.melvonex.newworld.ui.TimedPopup
{
	public final ReviveUI buildUi(VarStore resultCallback)
	{
		callback = resultCallback;
		TextureAtlas uiAtlas = GeomUtil.loadAtlas("ui.atlas");

		// background
		TextureRegionActor background = SpriteGroup.createBackdrop(uiAtlas, "maskPlane");
		this.addAt(background, 400, 240);

		// plane
		TextureRegionActor planeFace = SpriteGroup.createSprite(uiAtlas, "reviveBg");
		this.addAt(planeFace, 400, 240);

		TextureRegionActor saveme = SpriteGroup.createSprite(uiAtlas, "saveme");
		this.addAt(saveme, 400, 208);

		// The button's region name encodes the cost, for example "c1000".
		ScaleButton revive = createButton(ScaleButton.class, uiAtlas, "c" + reviveCost, 2);
		this.addAt(revive, 400, 158);

		// X button
		SimpleButton close = createButton(SimpleButton.class, uiAtlas,  "btnX", 1);
		this.addAt(close, 400 + 155, 240 + 60);

		TextureRegionActor pointer = SpriteGroup.createSprite(uiAtlas, "pointer");
		pointer.setPivot(0, 0);
		// The pivot of 0,0 makes `addAt` place the bottom-left corner. The origin at the half
		// width and y 6.5 is the rotation centre for the endless -360° per second spin.
		pointer.setOrigin(pointer.getWidth() / 2, 6.5F);
		this.addAt(pointer, 400 - pointer.getWidth() / 2 - 0.5F, 240F + 54F);
		pointer.addAction(Actions.repeat(-1, Actions.rotateBy(-360F, 1.0F)));

		// digits
		GlyphFont numberFont = new GlyphFont();
		numberFont.loadGlyphs(uiAtlas, "lv");
		// Rebuilds the text only when `remaining` changes, reusing one `StringBuilder` instead of
		// allocating on every frame.
		TexStringActor metreText = new TexStringActor(numberFont, "" + remaining) {
			int shown = remaining;
			StringBuilder tmp = new StringBuilder();

			@Override
			public final void draw(SpriteBatch batch, float alpha) {
				if (shown != remaining) {
					shown = remaining;
					tmp.setLength(0);
					tmp.append(shown);
					setText(tmp);
				}
				super.draw(batch, alpha);
			}
		};
		this.addAt(metreText, 400, 300);


		return this;
	}

	VarStore callback;

	@Override
	protected final void onButtonPressed(Button button, int code)
	{
		switch (code) {
			case 2:
				SaveData saveData = Platform.getInstance().getSaveData();
				long coins = saveData.getCoins();
				// The shop is attached while this popup stays in place, and its countdown keeps
				// running.
				if (coins < reviveCost) {
					ShopScreen shop = new ShopScreen(GeomUtil.getGame());
					DeferredScreen.attachScreen(shop.enter(true));
				}
				else {
					saveData.setCoins(coins - reviveCost);
					saveData.save();
					GameScene scene = GameScene.current();
					Samples.Sample sample = scene.obtainEvent();
					// The event carries the coin balance before and after, for example 1500 then
					// 500 for a cost of 1000.
					sample.minTime = coins;
					sample.maxTime = coins - reviveCost;
					scene.getEventQueue().dispatch(sample, 1);
					// The same sample object is reused; `minCount` 1 here pairs with the
					// `minCount` 0 sent from `onCreated`.
					sample.minCount = 1;
					scene.getEventQueue().dispatch(sample, 51);
					scene.setEnabled(true);
					remove();
				}
				break;
			case 1:
				showResultPanel();
				break;
		}
	}

	public ReviveUI(int level)
	{
		super(level);
		// Score-capped levels cost 2000 coins to revive; other levels cost 1000.
		reviveCost = LevelRules.isScoreCapped(level) ? 2000 : 1000;
	}

	private void showResultPanel()
	{
		GameOverScreen screen = new GameOverScreen(level);
		// score-capped levels show the result after a delay
		if (LevelRules.isScoreCapped(level)) {
			int levelType = LevelRules.getLevelType(level);
			VarStore callback = this.callback;
			// Plays music track 1 and, after 1.2s, runs `ResultCallback` with the stored callback
			// and the level type.
			Platform.getInstance().getSoundManager().playMusic(1);
			screen.addAction(Actions.delay(1.2f, new GameOverScreen.ResultCallback(screen, callback, levelType)));
		}
		else {
			screen.showAfterDelay(null, false);
		}
		Stage stage = getStage();
		// The game-over panel is added only if this popup is on a stage; the popup is removed
		// either way.
		if (stage != null) {
			stage.addActor(screen);
		}
		remove();
	}

	@Override
	public final void act(float delta)
	{
		super.act(delta);
		// A value of -1 marks the countdown as not started; the first `act` only sets it to 0, so
		// that frame's delta is not counted.
		if (elapsed < 0) {
			elapsed = 0;
		}
		else {
			elapsed += delta;
			// Rounds the time left up to whole seconds: 7.7s left gives 7.7 + 0.9999 = 8.6999, so
			// 8 is shown.
			remaining = (int) (Math.max(0, duration - elapsed) + 0.9999);
			if (lastRemaining != remaining) {
				// Code 55 is sent once for each change of the shown second, as well as once from
				// `onCreated`.
				PlatformCalls.sendCode(55);
				lastRemaining = remaining;
			}
			if (elapsed >= duration) {
				showResultPanel();
				// Puts the countdown back to the not-started state after it has timed out.
				elapsed = -1;
			}
		}
	}

	float elapsed = -1;
	final int reviveCost;
	float duration = 10;
	int remaining = (int) duration;
	int lastRemaining = remaining;

	@Override
	protected final void onCreated()
	{
		GameScene scene = GameScene.current();
		System.out.println("revive on enter ...");
		PlatformCalls.sendCode(55);
		if (scene != null) {
			scene.setEnabled(false);
			Samples.Sample sample = scene.obtainEvent();
			sample.minCount = 0;
			scene.getEventQueue().dispatch(sample, 51);
			System.out.println("send revive start ...");
		}
	}
}
