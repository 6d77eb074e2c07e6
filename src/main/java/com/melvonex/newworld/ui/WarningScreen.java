/*
 * Shows a spine animation with a slide-in row for each mission, then closes after a touch or after
 * autoCloseDelay seconds. The constructor loads the font and atlas regions that the rows use.
 * start builds the skeleton, stops the music, and adds the rows unless the mode caps scores; it
 * also queues the full-screen close button and the timed exit. exit slides the rows out and plays
 * the end animation. Each finished row and the end animation call finish, which counts down
 * pendingCount and, when done, restores music, pops, removes itself and unloads the atlas.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.i0;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.o;
import com.esotericsoftware.spine.p;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.alralor.scene.ThreePartSprite;
import com.app.scene.actor.BitmapTextActor;
import com.app.scene.actor.EffectActor;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.MissionTracker;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.platform.Platform;
import com.game.ui.button.SimpleButton;
import com.game.utils.StackUtils;

/**
 * Warning overlay with a spine animation and a row for each mission.
 */
public final class WarningScreen extends StackUtils.StackedActor {

	/**
	 * start passes this to LevelRules.isScoreCapped to choose between mission rows and a raised
	 * skeleton with no rows.
	 */
	int mode;
	SpineComponent skeleton;

	ItemRow rows[];

	BitmapFont font; 
	TextureRegion starOnRegion;

	TextureRegion starXRegion;

	TextureRegion lightRegion;

	ThreePartSprite bgTiles;

	SpineInfo strings;

	ComponentActor skeletonActor;

	MissionTracker items;

	/**
	 * Set by exit, so the close button and the auto-close timer can start the exit only once.
	 */
	boolean exiting;
	final String atlasName = "warning.atlas";
	float autoCloseDelay = 4;
	/**
	 * Counted down by finish; with three rows, the three row slides and the end animation bring it
	 * from 4 to 0.
	 */
	int pendingCount = 4;

	public final WarningScreen start(MissionTracker items) {
		this.items = items;

		Platform platform = Platform.getInstance();
		strings = platform.getGameData().getSpine("warning");
		i0 data = platform.loadSkeletonData(strings, true);

		skeleton = new SpineComponent();
		skeleton.setSkeletonData(data);
		skeleton.setBatch(platform.getPolygonBatch());
		skeletonActor = new ComponentActor();

		skeletonActor.addComponent(skeleton);
		addActor(skeletonActor);
		skeletonActor.setPosition(400, 240);

		skeleton.getSkeleton().t();
		final p state = skeleton.getAnimationState();
		state.m(strings.getParam("start"), false);

		skeleton.getAnimationState().h(strings.getParam("running"), true);

		Action delayEnd = null;
		float rowDelay = 0;

		Platform.getInstance().getSoundManager().stopMusic();

		skeleton.getAnimationState().p()
				.d(new e0(strings.getParam("running"), 0, null) {
					@Override
					public final boolean b() {
						PlatformCalls.sendCode(59);
						return false;
					}
				});

		if (!LevelRules.isScoreCapped(mode)) {
			int orderDelay = 65;
			int n = items.size();
			this.rows = new ItemRow[n];
			for (int i = 0; i < n; i++) {
				ItemRow row = new ItemRow(items.get(i));
				addActor(row);
				// Rows stack 65 px apart from y 200 downward (200, 135, 70). Each starts
				// off-screen at x -400 and arrives 0.3 s after the one before.
				float y = (200 - i * orderDelay);
				row.setPosition(-400, y);
				float delay = 0.3f * i;
				row.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(420, y, 0.3f,
						Interpolation.bounce)));
				rows[i] = row;
			}
			delayEnd = new Action() {
				@Override
				public boolean act(float delta) {
					logError();
					return true;
				}
			};
			rowDelay = 0.3f;
		} else {
			// With no rows, the skeleton is moved down to y 200.
			skeletonActor.setY(200);
			delayEnd = new Action() {
				@Override
				public boolean act(float delta) {
					logError();
					return true;
				}
			};
			rowDelay = 0.2f;
		}

		// The close button appears only after rowDelay, so a touch cannot close the screen before
		// then.
		addAction(Actions.delay(rowDelay, delayEnd));

		// If the button has already closed the screen, exit ignores this call.
		addAction(Actions.delay(autoCloseDelay, new Action() {
			@Override
			public boolean act(float delta) {
				exit();
				return true;
			}
		}));

		return this;
	}

	// Full-screen button that closes the screen on touch
	final void logError() {
		// The button spans 800x480, and because it is added after the rows it is the first child
		// hit.
		SimpleButton button = new SimpleButton(null) {
			@Override
			public final void fire() {
				exit();
			}
		};
		button.setPivot(0, 0);
		button.setSize(800, 480);
		addActor(button);
	}

	final class ItemRow extends Group {
		TextureRegionActor icon;
		BitmapTextActor label;
		EffectActor progressBar;

		public ItemRow(MissionTracker.Condition item) {
			// Uses the tiles built in the constructor, 500 px wide and at half progress for every
			// row.
			progressBar = new EffectActor(bgTiles);
			progressBar.setWidth(500);
			progressBar.setProgress(0.5f);

			item.isMet(items);
			icon = new TextureRegionActor(starOnRegion);
			String name = item.describe();
			label = new BitmapTextActor(font, name);
			label.setPivotX(0);
			addActor(progressBar);
			PivotActor effect = new TextureRegionActor(lightRegion);
			// The light and the icon share x -180 and the label sits 40 px to their right, all
			// relative to the row.
			HudFactory.placeActor(this, effect, -180, 2);
			effect.setPivotX(0);
			HudFactory.placeActor(this, icon, -180, 6);
			HudFactory.placeActor(this, label, -180 + 40, 6);

		}
	}

	public WarningScreen(int mode) {
		this.mode = mode;
		setTransform(false);

		// Loaded here rather than in start, because ItemRow reads these fields while start builds
		// the rows.
		font = Platform.loadFont("font.fnt");

		TextureAtlas atlas = GeomUtil.loadAtlas(atlasName);
		TextureRegion bgRegion = atlas.findRegion("starBg");
		starOnRegion = atlas.findRegion("starO");
		starXRegion = atlas.findRegion("starX");
		lightRegion = atlas.findRegion("light");

		bgTiles = ThreePartSprite.create(bgRegion, 110, 110);
		setTouchable(Touchable.enabled);
		setSize(800, 480);
	}

	@Override
	public final void onPop(GameScreen from) {

	}

	public final void exit() {
		if (exiting) {
			return;
		}
		exiting = true;
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				Actor actor = rows[i];

				// Each row moves 800 px left, from 420 to -380, starting 0.2 s after the one
				// before.
				Action animation = Actions.moveBy(-800, 0, 0.4f, Interpolation.bounce);

				Action finishAction = new Action() {
					@Override
					public boolean act(float delta) {
						finish();
						return true;
					}
				};
				actor.addAction(Actions.sequence(Actions.delay(0.2f * i), animation,
						finishAction));
			}
		}
		// The end animation starts 0.3 s into the exit, while the rows are still moving.
		addAction(Actions.delay(0.3f, new Action() {
			@Override
			public boolean act(float delta) {
				playEndAnimation();
				return true;
			}
		}));
	}

	final void playEndAnimation() {
		final p state = skeleton.getAnimationState();
		o entry = state.i(0);
		if (entry != null) {
			entry.c();
		}
		state.m(strings.getParam("end"), false);
		state.f(new m() {
			@Override
			public final void a(int trackIndex, int loopCount) {
				// Counts toward finish only when the value reached from that track's entry equals
				// the end parameter, so callbacks for other animations are ignored.
				if (state.i(trackIndex).a().f().equals(strings.getParam("end"))) {
					finish();
				}
			}
		});
		skeleton.getSkeleton().s();

	}

	// Closes the screen once every row and the end animation have finished
	final void finish() {
		synchronized (this) {
			pendingCount--;
			// When rows is null, the first call closes the screen whatever the count.
			if (pendingCount > 0 && rows != null) {
				return;
			}

			Platform.getInstance().getSoundManager().playMusic(0);

			super.onPop(GeomUtil.getGame().getCurrentScreen());
			GameScene gameScene = GameScene.current();
			if (gameScene != null) {
				gameScene.getEventQueue().dispatch(null, 9);
			}
			// The screen is removed before unloading, so no frame draws its atlas regions after
			// they are freed.
			remove();
			GeomUtil.unloadAsset(atlasName);
		}
	}

}
