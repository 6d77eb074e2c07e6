/*
 * Builds a level-map screen. Background art, a group with back and shop buttons, a star total and
 * an animated coin counter are set up in the constructor. showLevel then adds a LevelSelect road
 * underneath that group. Button clicks pass through buttonListener to onButtonPressed, and a
 * never-ending action calls updateCounter every frame to ease the displayed coins toward the saved
 * amount. exitToMenu reads levelRoad, so showLevel or configure must run before the back button or
 * a tap can leave the screen.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.alralor.scene.DeferredScreen;
import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.alralor.scene.HudFactory;
import com.alralor.scene.TapWindow;
import com.alralor.scene.ThreePartSprite;
import com.app.scene.actor.EffectActor;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.game.entry.MainMenuScreen;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.LevelRules;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;
import com.alralor.scene.platform.SaveData;
import com.game.ui.button.Button;
import com.game.ui.button.ScaleButton;

public final class MapScreen extends GameScene {
	LevelSelect levelRoad;
	final Group mapGroup;
	Button.OnClickListener buttonListener;
	SaveData saveData;
	long lastCoins;
	TexStringActor counterLabel;

	/**
	 * The listener is registered with the caller's value; the back button passes 1 and the shop
	 * button passes 2, matching the cases in onButtonPressed.
	 */
	private ScaleButton createButton(TextureRegion region, int value) {
		ScaleButton button = new ScaleButton(region);
		button.setPressScale(1.1F).setValue(4);
		button.setListener(this.buttonListener, value);
		return button;
	}

	/**
	 * Draws a star total as "stars/270" in a glyph font built from the shop atlas, adding comma
	 * and slash glyphs so the formatted thousands and the separator can render.
	 */
	public static void buildHud(Group container, SaveData saveData) {
		int starValue = saveData.getTotalStars();
		LevelRules.getScoreCap();
		TextureAtlas shopAtlas = GeomUtil.loadAtlas("shop.atlas");
		EffectActor coinBgActor = new EffectActor(ThreePartSprite.create(shopAtlas.findRegion("coinValueBg"), 17, 17));
		coinBgActor.setWidth(170.0F);
		coinBgActor.setProgress(1.0F);
		HudFactory.placeActor(container, coinBgActor, 460.0F, 440.0F);
		Actor starIconActor = SpriteGroup.createSprite(shopAtlas, "starO");
		HudFactory.placeActor(container, starIconActor, 297.0F, 444.0F);
		GlyphFont glyphFont = new GlyphFont();
		glyphFont.loadGlyphs(shopAtlas, "coin");
		glyphFont.addGlyph(',', shopAtlas.findRegion("coinComma"));
		glyphFont.addGlyph('/', shopAtlas.findRegion("coinSlash"));
		TexStringActor coinCounter = new TexStringActor(glyphFont);
		HudFactory.placeActor(container, coinCounter, 444.0F, 438.0F);
		coinCounter.setPivot(1.0F, 0.5F);
		coinBgActor.setScale(1.0F);
		coinCounter.setScale(1.0F);
		starIconActor.setScale(1.0F);
		coinCounter.setText(HudFactory.formatThousands(starValue) + "/" + HudFactory.formatThousands(270L));
	}

	/**
	 * The far background goes straight onto the stage, while everything else goes into mapGroup,
	 * so later layers can be slotted between them.
	 */
	public MapScreen(GameCore game) {
		super(game);
		this.mapGroup = new Group();
		this.buttonListener = new Button.OnClickListener() {
			@Override
			public final void onClick(Button button, int value) {
				MapScreen.this.onButtonPressed(value);
			}
		};
		this.saveData = Platform.getInstance().getSaveData();
		TextureAtlas lvBackAtlas = GeomUtil.loadAtlas("lvBack.atlas");
		TextureRegionActor farBgActor = new TextureRegionActor(GeomUtil.shrinkRegion(lvBackAtlas.findRegion("farBg"), 2));
		farBgActor.setWidth(800.0F);
		// A top-left pivot at y=480 pins each layer to the top of the 800x480 view.
		farBgActor.setPivot(0.0F, 1.0F);
		farBgActor.setPosition(0.0F, 480.0F);
		this.stage.addActor(farBgActor);
		TextureRegionActor maskLayerActor = new TextureRegionActor(
		    GeomUtil.shrinkRegion(lvBackAtlas.findRegion("maskLayer"), 2));
		maskLayerActor.setPivot(0.0F, 1.0F);
		maskLayerActor.setPosition(0.0F, 480.0F);
		maskLayerActor.setWidth(800.0F);
		this.mapGroup.addActor(maskLayerActor);
		PivotActor frontActor = new TextureRegionActor(lvBackAtlas.findRegion("front"));
		this.mapGroup.addActor(frontActor);
		frontActor.setPivot(0.0F, 0.0F);
		PivotActor dec0Actor = new TextureRegionActor(lvBackAtlas.findRegion("dec0"));
		dec0Actor.setPivot(0.0F, 0.0F);
		this.mapGroup.addActor(dec0Actor);
		TextureRegionActor roadmapActor = new TextureRegionActor(lvBackAtlas.findRegion("roadmap"));
		roadmapActor.setPivotY(0.0F);
		roadmapActor.setPosition(750.0F, 0.0F);
		this.mapGroup.addActor(roadmapActor);
		this.stage.addActor(this.mapGroup);
		TextureAtlas lvNormalAtlas = GeomUtil.loadAtlas("lvNormal.atlas");
		ScaleButton backButton = this.createButton(lvNormalAtlas.findRegion("btnBack"), 1);
		ScaleButton shopButton = this.createButton(lvNormalAtlas.findRegion("btnShop"), 2);
		shopButton.setPressScale(1.1F).setValue(4);
		HudFactory.placeActor(this.mapGroup, backButton, 50.0F, 440.0F);
		HudFactory.placeActor(this.mapGroup, shopButton, 750.0F, 440.0F);
		buildHud(this.mapGroup, this.saveData);
		long coinValue = this.saveData.getCoins();
		// Starting lastCoins at the saved value means the counter shows the real amount at once
		// instead of counting up from zero.
		this.lastCoins = coinValue;
		TexStringActor coinCounterActor = HudFactory.createCoinHud(this.mapGroup, GeomUtil.loadAtlas("shop.atlas"), 700.0F);
		coinCounterActor.setText(HudFactory.formatThousands(coinValue));
		this.counterLabel = coinCounterActor;
		// Returning false keeps the action from finishing, so updateCounter runs on every frame
		// the label acts.
		coinCounterActor.addAction(new Action() {
			@Override
			public final boolean act(float delta) {
				MapScreen.this.updateCounter();
				return false;
			}
		});
	}

	/**
	 * Switches to the main menu, then unlocks the level after the road's current index; levelRoad
	 * must already be set by showLevel.
	 */
	private void exitToMenu() {
		MainMenuScreen mainMenuScreen = new MainMenuScreen(this.game);
		this.game.setScreen(mainMenuScreen);
		mainMenuScreen.playIntro(false);
		int levelTitle = this.levelRoad.currentIndex();
		Platform.getInstance().unlockLevel(levelTitle + 1);
	}

	@Override
	public final GameScene configure(int levelIndex) {
		return this.showLevel(levelIndex);
	}

	/**
	 * Values other than 1 and 2 are ignored.
	 */
	final void onButtonPressed(int buttonValue) {
		switch(buttonValue) {
		    case 1:
			    this.exitToMenu();
			    return;
		    case 2:
			    ShopScreen shopScreen = new ShopScreen(GeomUtil.getGame()).enter(false);
			    DeferredScreen.attachScreen(shopScreen);
			    return;
		    default:
			    return;
		}
	}

	/**
	 * The saved level is capped at 91. A non-positive levelId selects the level before it; for
	 * example, a saved level of 100 with levelId 0 gives 91 and 90. Any other levelId is clamped
	 * to 1 up to the score cap.
	 */
	public final MapScreen showLevel(int levelId) {
		LevelRules.getScoreCap();
		int saveLevelId = Math.min(91, this.saveData.getLevel());
		int levelValue = levelId <= 0 ? saveLevelId - 1 : MathUtils.clamp(levelId, 1, LevelRules.getScoreCap());
		LevelSelect levelRoadActor = new LevelSelect(this);
		levelRoadActor.setupLevels(saveLevelId, levelValue);
		// Inserting before mapGroup draws the road beneath the buttons and HUD.
		this.stage.getRoot().addActorBefore(this.mapGroup, levelRoadActor);
		this.levelRoad = levelRoadActor;
		return this;
	}

	@Override
	public final void dispose() {
		// Releases the two map atlases loaded by the constructor.
		super.dispose();
		GeomUtil.unloadAsset("lvNormal.atlas");
		GeomUtil.unloadAsset("lvBack.atlas");
	}

	/**
	 * Moves the displayed coin count towards the saved value, stepping by one once smoothing stalls.
	 */
	final void updateCounter() {
		long saveCoins = this.saveData.getCoins();
		long currentCounter = this.lastCoins;
		long coinDifference = saveCoins - currentCounter;
		if(coinDifference == 0L) {
			return;
		}
		// Moves a tenth of the way toward the target, and the cast truncates. From 0 toward 1000
		// this shows 100, then 190, and so on.
		long smoothedCoins = (long) (saveCoins * 0.1F + currentCounter * 0.9F);
		// Near the target, truncation can return the current value, e.g. 1000 toward 1005 gives
		// 1000.5, which truncates to 1000; the step below prevents the counter from stalling
		// there.
		if(currentCounter != smoothedCoins) {
			this.counterLabel.setText(HudFactory.formatThousands(smoothedCoins));
			this.lastCoins = smoothedCoins;
			return;
		}
		// This is +1 or -1, so the last few coins tick one per frame in either direction.
		long signedDiff = coinDifference / Math.abs(coinDifference);
		this.lastCoins = currentCounter + signedDiff;
		this.counterLabel.setText(HudFactory.formatThousands(this.lastCoins));
	}

	@Override
	public final void render(float dt) {
		super.render(dt);
		// A recent tap, once consumed, leaves the map just as the back button does.
		if(TapWindow.consumeRecentTap()) {
			this.exitToMenu();
		}
	}

	@Override
	public final void show() {
		// Sends the phase notification and starts music track 2 each time the screen is shown.
		super.show();
		PlatformNotifier.sendPhase1();
		Platform.getInstance().getSoundManager().playMusic(2);
	}
}
