/*
 * A pause popup that pushes itself onto the current game scene's stack when created and saves the
 * save data at that point. Every button press first sends platform code 4. Code 1 counts a game
 * play, code 2 starts the level again, and code 3 closes the popup through `onPop`. Closing fades
 * the popup out, dispatches event 9 to the scene, and then removes it. As a `GameEventListener`
 * registered with `AdManager`, only `doPauseUI` acts: it leaves for the level select or map
 * screen. `layoutScores` is a shared helper that lays out score and high-score rows on any
 * `TimedPopup`.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.alralor.scene.GameCore;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.app.scene.actor.BitmapTextActor;
import com.app.scene.actor.TextureRegionActor;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;
import com.game.ui.button.Button;
import com.game.utils.StackUtils;
import com.ralvora.pipi.AdManager;
import com.ralvora.pipi.GameEventListener;

public final class PauseUI extends com.melvonex.newworld.ui.TimedPopup implements StackUtils.Stackable, GameEventListener
{
	VarStore result;

	GlyphFont numeral;
	TextureRegion region;

	@Override
	protected final void onButtonPressed(Button button, int code)
	{
		GeomUtil.getGame();
		PlatformCalls.sendCode(4);

		switch (code) {
			case 1:
				// Only updates ad state and the play counter; the popup stays open.
				AdManager.gameState = 6;
				AdManager.countGamePlay();
				break;
			case 2:
				LevelRules.startLevel(level);
				break;
			case 3:
				onPop(GeomUtil.getGame().getCurrentScreen());
				break;
		}
	}

	private void close()
	{
		// Touch is disabled first so no button can fire again during the 0.2s fade.
		setTouchable(Touchable.disabled);
		addAction(Actions.sequence(
				Actions.fadeOut(0.2f),
				new Action()
				{
					@Override
					public final boolean act(float v)
					{
						GameScene scene = GameScene.current();
						// With no active scene the event is skipped, but removal still runs next
						// in the sequence.
						if (scene != null)
							scene.getEventQueue().dispatch(null, 9);
						return true;
					}
				},
				Actions.removeActor()));
		PlatformNotifier.fetchData();
	}

	@Override
	protected final void onCreated()
	{
		super.onCreated();

		GameScene scene = GameScene.current();

		if (scene != null) {
			// Stacked so that `onPop` can close it; `onPop` removes it from the stack only if it
			// is still on top.
			StackUtils.push(scene, this);
		}


		Platform.getInstance().getSaveData().save();
		PlatformNotifier.sendPhase5();
	}

	@Override
	public final void onPop(GameScreen currentScreen)
	{
		close();
		StackUtils.removeIfTop(currentScreen, this);
	}

	@Override
	public void doPauseUI()
	{
		GameCore game = GeomUtil.getGame();
		Platform.getInstance().getSoundManager().playMusic(2);
		GameScreen nextScreen;
		// Score-capped levels go to a freshly built level select screen; other levels open the map
		// focused on this level.
		if (LevelRules.isScoreCapped(level))
			nextScreen = new LevelSelectScreen(game).build();
		else
			nextScreen = new MapScreen(game).showLevel(level);
		game.setScreen(nextScreen);
	}

	@Override
	public void doMapLayer3()
	{
	}

	@Override
	public void doMainLess()
	{
	}

	@Override
	public void doMainFirst()
	{
	}

	@Override
	public void doGameOverRetry()
	{
	}

	@Override
	public void doLesLevel()
	{
	}

	@Override
	public void doShow()
	{
	}

	@Override
	public void doGameOverNext()
	{
	}

	@Override
	public void doMapLayer4()
	{
	}

	public PauseUI()
	{
		setName("PauseUI");
	}

	public PauseUI(int level)
	{
		super(level);
		// Only this constructor registers the popup for ad callbacks; the no-argument one just
		// names the actor.
		AdManager.postListener(this);
	}

	static void layoutScores(TimedPopup popup, TextureAtlas atlas, int level, VarStore result, float yOffset)
	{
		int levelType = LevelRules.getLevelType(level);
		{
			// The icon region name is "eIcon" followed by the level type's code.
			TextureRegionActor iconActor = new TextureRegionActor(atlas.findRegion("eIcon" + LevelRules.levelTypeCode(levelType)));
			iconActor.setScale(0.8F);
			popup.addAt(iconActor, 280, 220 + yOffset);
		}

		String scoreStr = result.getString("eScore", "0");
		// Records the run's score as a possible high score and displays the returned value.
		// `Long.valueOf` throws on a non-numeric "eScore" value.
		long currentScore = Platform.getInstance().getSaveData().updateHighScore(LevelRules.getLevelType(level), Long.valueOf(scoreStr));
		Platform.getInstance();
		BitmapFont font = Platform.loadFont("font.fnt");
		TextureRegionActor scoreIcon = SpriteGroup.createSprite(atlas, "score");
		TextureRegionActor highestIcon = SpriteGroup.createSprite(atlas, "highest");
		BitmapTextActor scoreText = new BitmapTextActor(font, scoreStr);
		BitmapTextActor highestText = new BitmapTextActor(font, currentScore + "");
		scoreText.setColor(0.466666666667F, 0.298039215686F, 0.133333333333F, 1);
		highestText.setColor(0.466666666667F, 0.298039215686F, 0.133333333333F, 1);
		// Both rows share x 450 and step -35 and sit 75 apart (275 and 200 plus `yOffset`).
		popup.addColumn(450, 275 + yOffset, -35, new Actor[]{scoreIcon, scoreText});
		popup.addColumn(450, 200 + yOffset, -35, new Actor[]{highestIcon, highestText});

	}

	public final PauseUI showBounce()
	{
		// Scales in over 0.4s with a bouncing ease-out.
		showAnimated(0.4F, Interpolation.bounceOut);
		return this;
	}

	@Override
	public final TimedPopup show2()
	{
		return showBounce();
	}
}
