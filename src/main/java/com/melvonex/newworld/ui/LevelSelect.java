/*
 * Builds a level-select strip as a scene2d Group whose own x is the scroll offset: level n sits at
 * local x 400 + (n-1)*140, so x = -(n-1)*140 centres it. Each frame draws the parallax layers
 * first, then a small window of level items sorted so the largest, most central one is drawn last.
 * DragListener feeds touches in: onTouchDown seeds a queue of (time, x) samples, trackDrag moves
 * the strip and updates the queue, and onDragEnd either snaps at once or flings from the sample
 * velocity and then snaps through SnapBackAction. The constructor loads assets, and setupLevels
 * builds layers and items from them.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.i0;
import com.ralvora.pipi.AdManager;
import com.ralvora.pipi.GameEventListener;
import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.alralor.scene.HudFactory;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.vellalio.smafdz.newworld.EffectFactory;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.LoadingScene;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;
import com.game.ui.button.SimpleButton;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Horizontally scrolling level-select ribbon for {@link MapScreen}.
 * Displays level nodes arranged in a row that scale based on
 * distance from screen center, layered parallax backgrounds,
 * drag-scroll with momentum snap, and tap-to-enter navigation.
 */
public final class LevelSelect extends Group implements GameEventListener {

	/**
	 * One image in a parallax layer at x,y in the layer's repeating space; regionHeight is the
	 * height it is drawn at.
	 */
	static class LayerFrame {
		TextureRegion region;
		float x;
		float y;

		float regionHeight() {
			return region.getRegionHeight();
		}
	}

	/**
	 * Drawn at a fixed height instead of the texture's, stretching a thin strip vertically.
	 */
	static final class FixedHeightLayerFrame extends LayerFrame {
		float height;

		@Override
		final float regionHeight() {
			return height;
		}
	}

	/**
	 * Background strip that repeats every getWidth() pixels and moves at speed times the ribbon's
	 * scroll: 1 keeps pace with the levels, 0.2 lags far behind.
	 */
	final class ParallaxLayer extends Actor {
		float speed = 1f;
		final Array<LayerFrame> slots = new Array<>();

		/**
		 * Adds a frame at y 0 drawn 50 pixels tall; a texture already 50 tall keeps its own
		 * height, any other is stretched to 50.
		 */
		final ParallaxLayer addRegion(TextureRegion region, float x) {
			if (region.getRegionHeight() == 50f) {
				return addRegionAt(region, x, 0f);
			}
			FixedHeightLayerFrame slot = new FixedHeightLayerFrame();
			slot.region = region;
			slot.x = x;
			slot.y = 0f;
			slot.height = 50f;
			return addSlot(slot);
		}

		final ParallaxLayer addRegionAt(TextureRegion region, float x, float y) {
			LayerFrame slot = new LayerFrame();
			slot.region = region;
			slot.x = x;
			slot.y = y;
			return addSlot(slot);
		}

		private ParallaxLayer addSlot(LayerFrame slot) {
			slots.add(slot);
			return this;
		}

		/**
		 * Width defaults to the 800-pixel screen span; setupLevels widens some layers to the total
		 * width of their images.
		 */
		ParallaxLayer(float speed) {
			this.speed = speed;
			setWidth(LEVEL_SPAN);
		}

		/**
		 * Example: speed 0.2, scroll -700, slot.x 100, width 800 give offset -140 and worldX -40;
		 * wrapping makes localX 760, so the image appears at screen x 760 and, if wider than 40
		 * pixels, again at -40.
		 */
		@Override
		public final void draw(SpriteBatch batch, float parentAlpha) {
			batch.setColor(getColor());
			float scrollX = LevelSelect.this.getX();
			float offset = scrollX * speed;
			for (LayerFrame slot : slots) {
				float worldX = slot.x + offset;
				float width = getWidth();
				// The cast truncates toward zero, so negative worldX lands in (-width, 0] and the
				// next line adds one width to bring it into [0, width).
				float localX = worldX - (int) (worldX / width) * width;
				if (localX < 0f) localX += width;
				TextureRegion region = slot.region;
				// Subtracting scrollX cancels the ribbon's own translation, so the image shows at
				// localX on screen.
				float drawX = localX - scrollX;
				float w = region.getRegionWidth();
				float h = slot.regionHeight();
				// Main copy, drawn only if its left edge starts before the 800-pixel screen's
				// right edge.
				if (localX < 800f) {
					batch.draw(region, drawX, slot.y, w, h);
				}
				// Copy one layer width to the left, drawn while its right edge still reaches past
				// screen x 0, so the seam shows no gap.
				if (localX - width + region.getRegionWidth() > 0f) {
					batch.draw(region, drawX - width, slot.y, w, h);
				}
			}
		}
	}

	/**
	 * Coin box on an open, unclaimed special level: its actor, its animation and the coins it
	 * grants.
	 */
	static final class UnlockState {
		ComponentActor view;
		SpineComponent animation;
		int unlockCost;
	}

	/**
	 * One level node, 180 by 308, whose local origin is treated as its centre; it tells taps from
	 * drags and rescales by distance from the screen centre.
	 */
	final class LevelItem extends Group {
		float pressX;
		float pressY;
		int level;

		UnlockState unlockState;

		/**
		 * Plays the box's open animation, credits unlockCost coins, marks the reward claimed so a
		 * rebuilt item shows the claimed badge, and plays the burst twice.
		 */
		final void purchaseUnlock() {
			unlockState.animation.getAnimationState().m(coinBoxAsset.getParam("open"), false);
			Samples.Sample anim = new Samples.Sample();
			// The balance is read before addCoins, so the sample runs from the old balance to old
			// plus cost, e.g. 1200 to 1700.
			anim.minCount = (int) LevelSelect.this.progress.getCoins();
			anim.maxCount = anim.minCount + unlockState.unlockCost;
			LevelSelect.this.progress.addCoins(unlockState.unlockCost);
			LevelSelect.this.progress.markRewardClaimed(LevelItem.this.level);
			GameScene scene = GameScene.current();
			if (scene != null) {
				scene.getEventQueue().dispatch(anim, 1);
			}
			// Burst spot is 80 pixels above the box, kept in a final vector so the action 0.8
			// seconds later reuses it.
			final Vector2 pos = new Vector2(unlockState.view.getX(), unlockState.view.getY());
			pos.y += 80f;
			playUnlockEffect(pos.x, pos.y);
			addAction(Actions.delay(0.8f, new Action() {
				@Override
				public final boolean act(float delta) {
					LevelItem.this.playUnlockEffect(pos.x, pos.y);
					return true;
				}
			}));
		}

		/**
		 * Adds one Ejinbi burst to this item and hands its track two callbacks built with the
		 * cached name and 0.01 and 0.25, each sending platform code 7.
		 */
		final void playUnlockEffect(float x, float y) {
			ComponentActor effect = EffectFactory.createEffectByName("Ejinbi", "animation3");
			effect.setPosition(x, y);
			addActor(effect);
			SpineComponent effectComp = (SpineComponent) effect.getSystemComponent(Subsystem.RENDER);
			com.esotericsoftware.spine.p track = effectComp.getAnimationState();
			// Cache the unlock animation name on first use.
			if (LevelSelect.this.unlockAnimName == null) {
				SpineInfo info = Platform.getInstance().getGameData().getSpine("Ejinbi");
				LevelSelect.this.unlockAnimName = info.getParam("animation3");
			}
			e0 spineData = new e0(LevelSelect.this.unlockAnimName, 0.01f, null) {
				@Override
				public final boolean b() {
					PlatformCalls.sendCode(7);
					return true;
				}
			};
			track.p().d(spineData);
			e0 spineData2 = new e0(LevelSelect.this.unlockAnimName, 0.25f, null) {
				@Override
				public final boolean b() {
					PlatformCalls.sendCode(7);
					return true;
				}
			};
			track.p().d(spineData2);
		}

		/**
		 * Places a status image near the item's lower right, pivoted on the image's bottom-right
		 * corner.
		 */
		private void addStatusBadge(String regionName) {
			PivotActor badge =
				new TextureRegionActor(GeomUtil.loadAtlas("lvNormal.atlas").findRegion(regionName));
			badge.setPivot(1f, 0f);
			HudFactory.placeActor(this, badge, 93f, -137f);
		}

		/**
		 * Reads unlockedCount, progress, the icon maps and the star images, so those must be set
		 * before any item is built.
		 */
		LevelItem(int level) {
			this.level = level;
			setSize(180f, 308f);

			addListener(new InputListener() {
				@Override
				public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					pressX = event.getStageX();
					pressY = event.getStageY();
					return true;
				}

				@Override
				public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					float dx = event.getStageX() - pressX;
					float dy = event.getStageY() - pressY;
					// A press counts as a tap only if the finger moved under 8 pixels: dx 5 and dy
					// 6 give 61 < 64. Longer moves are drags left to the ribbon.
					if (dx * dx + dy * dy >= 64f) {
						return;
					}
					LevelSelect.this.onLevelTap(LevelItem.this.level);
				}
			});

			TextureRegionActor icon = new TextureRegionActor(null);
			int levelType = LevelRules.getLevelType(level);
			boolean special = level % 5 == 0;
			// Levels strictly below unlockedCount are open: with unlockedCount 4, levels 1 to 3
			// get the open icon and stars.
			if (level < unlockedCount) {
				icon.setRegion(LevelSelect.this.unlockedIcons.get(levelType));
				HudFactory.placeActor(this, icon, 0f, 0f);
				int stars = LevelSelect.this.progress.getStars(level);
				HudFactory.placeActor(this,
					new TextureRegionActor(LevelSelect.this.starRegions[stars]), 0f, -155f);
				Actor label = new TexStringActor(LevelSelect.this.levelText, level + "");
				label.setScale(0.85f);
				HudFactory.placeActor(this, label, 67f, 98f);
			} else {
				icon.setRegion(LevelSelect.this.lockedIcons.get(levelType));
				HudFactory.placeActor(this, icon, 0f, 0f);
				Actor label = new TexStringActor(LevelSelect.this.levelText, level + "");
				label.setScale(0.85f);
				HudFactory.placeActor(this, label, 67f, 98f);
			}

			boolean unlocked = level < unlockedCount;
			// Only every fifth level gets a badge or coin box: locked shows xbx1, claimed shows
			// xbx3, open and unclaimed falls through to the box.
			if (!special) {
				return;
			}
			if (!unlocked) {
				addStatusBadge("xbx1");
				return;
			}
			if (LevelSelect.this.progress.isRewardClaimed(level)) {
				addStatusBadge("xbx3");
				return;
			}
			// A 500-coin box looping its waiting animation near the item's lower right, under an
			// invisible 92 by 83 button.
			unlockState = new UnlockState();
			unlockState.unlockCost = 500;
			SpineComponent spine = new SpineComponent();
			spine.setSkeletonData(LevelSelect.this.coinBoxAnim);
			spine.setBatch(Platform.getInstance().getPolygonBatch());
			unlockState.animation = spine;
			ComponentActor spineActor = new ComponentActor();
			spineActor.addComponent(spine);
			spine.getSkeleton().t();
			spine.getAnimationState().m(LevelSelect.this.coinBoxAsset.getParam("waiting"), true);
			unlockState.view = spineActor;
			HudFactory.placeActor(this, spineActor, getWidth() / 2f - 30f, -getHeight() / 2f + 17f);
			// Removing the button after claiming stops this item from claiming twice.
			SimpleButton hitZone = new SimpleButton(null) {
				@Override
				public final void fire() {
					LevelItem.this.purchaseUnlock();
					remove();
				}
			};
			hitZone.enable();
			hitZone.setSize(92f, 83f);
			hitZone.setPivot(0.5f, 0f);
			HudFactory.placeActor(this, hitZone, spineActor.getX(), spineActor.getY());
		}

		/**
		 * Scale follows a cosine from 1 at the screen centre to 0.618 at 168 pixels or more away;
		 * 84 pixels gives cos 90 = 0 and scale 0.809. Any change flags a re-sort.
		 */
		@Override
		public final void act(float delta) {
			super.act(delta);
			float worldCenterX = LevelSelect.this.getX() + getX();
			float distFromCenter = Math.min(168f, Math.abs(worldCenterX - 400f));
			float t = MathUtils.cosDeg((1f - distFromCenter / 168f) * 180f);
			float newScale = ((t + 1f) / 2f) * -0.381966f + 1f;
			if (newScale != getScaleX()) {
				LevelSelect.this.needsSort = true;
			}
			setScale(newScale);
		}

		/**
		 * Children get the touch first; otherwise the point is inside if within half the width and
		 * half the height of the local origin.
		 */
		@Override
		public final Actor hit(float x, float y, boolean touchable) {
			Actor result = super.hit(x, y, touchable);
			if (result != null) return result;
			float w = getWidth(), h = getHeight();
			float cx = x + w / 2f, cy = y + h / 2f;
			boolean inside = touchable && cx >= 0 && cx <= w && cy >= 0 && cy <= h;
			return inside ? this : null;
		}
	}

	public static final float LEVEL_SPAN = 800f;
	/**
	 * Gap between neighbouring levels, and the scroll distance per level.
	 */
	static final float LEVEL_SPACING = 140f;
	public static final float SCREEN_CX = 400f;
	public static final float SCREEN_CY = 240f;

	MapScreen owner;
	/**
	 * One more than the highest open level, capped at 91.
	 */
	int unlockedCount;
	/**
	 * Level centred when setupLevels finishes.
	 */
	int selectedLevel;

	SaveData progress;
	i0 coinBoxAnim;
	SpineInfo coinBoxAsset;
	TextureRegion[] starRegions;
	Map<Integer, TextureRegion> unlockedIcons;
	Map<Integer, TextureRegion> lockedIcons;

	final StringBuilder labelBuilder = new StringBuilder();
	final GlyphFont levelText = new GlyphFont();
	final GlyphFont lockText = new GlyphFont();

	final Array<ParallaxLayer> backgroundLayers = new Array<>();

	/**
	 * Items drawn this frame, rebuilt only when needsSort is set and kept in ascending scale.
	 */
	final Array<Actor> visibleLevels = new Array<>(5);
	/**
	 * Set by any item whose scale changed.
	 */
	boolean needsSort = true;

	/**
	 * Screen-sized window that draw moves to -x so it follows the scroll.
	 */
	Rectangle cullArea = new Rectangle(0f, 0f, 800f, 480f);
	/**
	 * Ascending scale, so off-centre items draw first and the centred one lands on top.
	 */
	final Comparator<Actor> scaleComparator = new Comparator() {
		@Override
		public final int compare(Object o1, Object o2) {
			Actor a = (Actor) o1;
			Actor b = (Actor) o2;
			float diff = a.getScaleX() - b.getScaleX();
			if (diff > 0) return 1;
			if (diff < 0) return -1;
			return 0;
		}
	};

	float dragStartX;
	float touchStartStageX;
	/**
	 * Index centred at touch-down, returned by currentIndex for drags under 70 pixels.
	 */
	int snapStartIndex;
	/**
	 * Alternating time and stage-x entries, oldest first, held at 30 pairs after touch-down.
	 */
	LinkedList<Long> dragSamples = new LinkedList<>();

	/**
	 * Rubber-bands past either end: overshoot scaled by 0.7, capped at 100. Left: 200 becomes 140,
	 * then 100. Right, limit -12460: -12660 becomes -12600, then -12560.
	 */
	private static float clampScrollX(float targetX) {
		LevelRules.getScoreCap();
		int maxIndex = 89;
		if (targetX > 0) {
			targetX = Math.min(100f, targetX * 0.7f);
		} else if (targetX < -maxIndex * LEVEL_SPACING) {
			targetX = Math.max(-maxIndex * LEVEL_SPACING - 100f,
			                   -maxIndex * LEVEL_SPACING + (targetX + maxIndex * LEVEL_SPACING) * 0.7f);
		}
		return targetX;
	}

	/**
	 * Drags under 70 pixels, half a spacing, return to the start index; otherwise x -300 rounds
	 * 2.14 to index 2.
	 */
	final int currentIndex() {
		if (Math.abs(getX() - dragStartX) < 70f) return snapStartIndex;
		int index = Math.round(-getX() / LEVEL_SPACING);
		LevelRules.getScoreCap();
		return MathUtils.clamp(index, 0, 89);
	}

	private static int indexForX(float x) {
		int index = Math.round(-x / LEVEL_SPACING);
		LevelRules.getScoreCap();
		return MathUtils.clamp(index, 0, 89);
	}

	final void snapToNearest() {
		scrollToIndex(currentIndex());
	}

	/**
	 * 0.0025 seconds per pixel: 280 pixels take 0.7 seconds.
	 */
	private void scrollToIndex(int index) {
		float targetX = -index * LEVEL_SPACING;
		float duration = Math.abs(targetX - getX()) * 0.0025f;
		addAction(Actions.moveTo(targetX, getY(), duration, Interpolation.sine));
	}

	/**
	 * Tapping an off-centre level scrolls it to centre; tapping the centred level within 60 pixels
	 * of alignment starts it.
	 */
	final void onLevelTap(int level) {
		int index = level - 1;
		int currentIdx = indexForX(getX());
		if (currentIdx == index && Math.abs(getX() + index * LEVEL_SPACING) < 60f) {
			// An open level's number goes to retryState, which doMapLayer4 reads; a locked level
			// only sends platform code 3.
			if (level < unlockedCount) {
				AdManager.gameState = 5;
				AdManager.retryState = level;
				AdManager.countGamePlay();
			} else {
				PlatformCalls.sendCode(3);
			}
			return;
		}
		scrollToIndex(index);
	}

	private void loadTextures() {
		TextureAtlas levelAtlas = GeomUtil.loadAtlas("lvNormal.atlas");

		coinBoxAsset = Platform.getInstance().getGameData().getSpine("lvCoinBox");
		coinBoxAnim = Platform.getInstance().loadSkeletonData(coinBoxAsset, true);
		levelText.loadGlyphs(levelAtlas, "lv");
		lockText.loadGlyphs(levelAtlas, "lock");

		// Indexed by a level's star count, 0 to 3.
		starRegions = new TextureRegion[4];
		for (int i = 0; i < starRegions.length; i++) {
			starRegions[i] = levelAtlas.findRegion("lvStar" + i);
		}

		// Keyed by the level type from LevelRules.getLevelType.
		HashMap<Integer, TextureRegion> unlocked = new HashMap<>(6);
		unlocked.put(0, levelAtlas.findRegion("lvIconOT"));
		unlocked.put(1, levelAtlas.findRegion("lvIconOA"));
		unlocked.put(3, levelAtlas.findRegion("lvIconOS"));
		unlocked.put(4, levelAtlas.findRegion("lvIconOR"));
		unlocked.put(2, levelAtlas.findRegion("lvIconOK"));
		unlocked.put(5, levelAtlas.findRegion("lvIconOB"));
		unlockedIcons = unlocked;

		HashMap<Integer, TextureRegion> locked = new HashMap<>(5);
		locked.put(0, levelAtlas.findRegion("lvIconXT"));
		locked.put(1, levelAtlas.findRegion("lvIconXA"));
		locked.put(3, levelAtlas.findRegion("lvIconXS"));
		locked.put(4, levelAtlas.findRegion("lvIconXR"));
		locked.put(2, levelAtlas.findRegion("lvIconXK"));
		locked.put(5, levelAtlas.findRegion("lvIconXB"));
		lockedIcons = locked;
	}

	/**
	 * Items are the ribbon's only children, so child k is level k+1; drawChildren relies on that.
	 */
	final void setupLevels(int unlocked, int totalLevels) {
		LevelRules.getScoreCap();
		unlockedCount = Math.min(unlocked, 91);
		selectedLevel = totalLevels;

		TextureAtlas atlas = GeomUtil.loadAtlas("lvNormal.atlas");
		ParallaxLayer cloudLayer = new ParallaxLayer(0.2f);
		cloudLayer.setWidth(LEVEL_SPAN);
		cloudLayer.addRegionAt(atlas.findRegion("cloud0"), 100f, 398f);
		cloudLayer.addRegionAt(atlas.findRegion("cloud1"), 500f, 388f);
		backgroundLayers.add(cloudLayer);

		atlas = GeomUtil.loadAtlas("lvBack.atlas");
		ParallaxLayer midLayer = new ParallaxLayer(0.6f);
		TextureRegion midLeft = atlas.findRegion("midbg0");
		TextureRegion midRight = atlas.findRegion("midbg1");
		// Each half loses a one-pixel column per side; the trimmed halves sit end to end and the
		// layer repeats every combined width.
		midLeft = new TextureRegion(midLeft, 1, 0, midLeft.getRegionWidth() - 2, midLeft.getRegionHeight());
		midRight = new TextureRegion(midRight, 1, 0, midRight.getRegionWidth() - 2, midRight.getRegionHeight());
		float midLeftWidth = midLeft.getRegionWidth();
		float midRightWidth = midRight.getRegionWidth();
		midLayer.addRegionAt(midLeft, 0f, 105f);
		midLayer.addRegionAt(midRight, midLeftWidth, 105f);
		midLayer.setWidth(midLeftWidth + midRightWidth);
		backgroundLayers.add(midLayer);

		atlas = GeomUtil.loadAtlas("lvBack.atlas");
		TextureRegion lvbgLeft = atlas.findRegion("lvbg0");
		TextureRegion lvbgRight = atlas.findRegion("lvbg1");
		lvbgLeft = new TextureRegion(lvbgLeft, 1, 0, lvbgLeft.getRegionWidth() - 2, lvbgLeft.getRegionHeight());
		lvbgRight = new TextureRegion(lvbgRight, 1, 0, lvbgRight.getRegionWidth() - 2, lvbgRight.getRegionHeight());
		// Speed 1 keeps the ground in step with the levels.
		ParallaxLayer groundLayer = new ParallaxLayer(1f);
		groundLayer.addRegionAt(lvbgLeft, 0f, 50f);
		groundLayer.addRegionAt(lvbgRight, lvbgLeft.getRegionWidth(), 50f);
		float leftBgWidth = lvbgLeft.getRegionWidth();
		groundLayer.setWidth(leftBgWidth + lvbgRight.getRegionWidth());
		// Two-pixel strip just above each ground image's last row, stretched by addRegion to fill
		// y 0 to 50 under the ground.
		TextureRegion groundTop0 = new TextureRegion(lvbgLeft, 0, lvbgLeft.getRegionHeight() - 2 - 1,
		                                             lvbgLeft.getRegionWidth(), 2);
		TextureRegion groundTop1 = new TextureRegion(lvbgRight, 0, lvbgRight.getRegionHeight() - 2 - 1,
		                                             lvbgRight.getRegionWidth(), 2);
		groundLayer.addRegion(groundTop0, 0f);
		groundLayer.addRegion(groundTop1, groundTop0.getRegionWidth());
		backgroundLayers.add(groundLayer);

		setCullingArea(cullArea);
		// Capture runs before the items' listeners, so the ribbon tracks drags that start on an
		// item.
		addCaptureListener(new DragListener(this));

		progress.getLevel();

		int totalLevelCount = LevelRules.getScoreCap();
		for (int i = 0; i < totalLevelCount; i++) {
			int n = i + 1;
			LevelItem item = new LevelItem(n);
			HudFactory.placeActor(this, item, SCREEN_CX + i * LEVEL_SPACING, SCREEN_CY);
		}
		// Level 3 gives x -280, moving its item from 680 to 400.
		setX((selectedLevel - 1) * -LEVEL_SPACING);
	}

	@Override
	public final void draw(SpriteBatch batch, float parentAlpha) {
		cullArea.x = -getX();
		super.draw(batch, parentAlpha);
	}

	@Override
	protected final void drawChildren(SpriteBatch batch, float parentAlpha) {
		for (ParallaxLayer layer : backgroundLayers) {
			layer.draw(batch, parentAlpha);
		}
		if (needsSort) {
			visibleLevels.clear();
			// Truncated scroll index; level centerIndex+1 is the one centred.
			int centerIndex = (int) (-getX() / LEVEL_SPACING);
			Array<Actor> children = getChildren();
			LevelRules.getScoreCap();
			// At the first level only the first four items are drawn; past the last index every
			// item is.
			if (centerIndex <= 0) {
				for (int i = 1; i < 5; i++) {
					visibleLevels.add(children.get(i - 1));
				}
			} else if (centerIndex >= LevelRules.getScoreCap()) {
				for (int j = LevelRules.getScoreCap(); j > 0; j--) {
					visibleLevels.add(children.get(j - 1));
				}
			} else {
				// Middle case draws levels centerIndex-2 to centerIndex+5, bounded by levels 1 and
				// 90: x -1400 gives index 10, levels 8 to 15, level 11 centred.
				visibleLevels.add(children.get(centerIndex - 1));
				for (int k = 0, edge = centerIndex - 1; k < 2 && edge > 0; k++, edge--) {
					visibleLevels.add(children.get(edge - 1));
				}
				for (int k = 0, edge = centerIndex + 1; k < 5 && edge <= 90; k++, edge++) {
					visibleLevels.add(children.get(edge - 1));
				}
			}
			visibleLevels.sort(scaleComparator);
			needsSort = false;
		}
		for (Actor item : visibleLevels) {
			item.draw(batch, parentAlpha);
		}
	}

	@Override
	public final Actor hit(float x, float y, boolean touchable) {
		if (!touchable) return null;
		Actor result = super.hit(x, y, touchable);
		if (result != null) return result;
		// Empty space with local y between 20 and 480 still counts, so drags can start between
		// levels.
		return y > 20f && y < 480f ? this : null;
	}

	/**
	 * Example: 300 pixels in 250 ms is 1200 px/s, a 480-pixel fling lasting 1.2 seconds, then a
	 * snap.
	 */
	final void onDragEnd(InputEvent event) {
		trackDrag(event);
		try {
			int count = dragSamples.size();
			Long[] samples = new Long[count];
			dragSamples.toArray(samples);
			// Oldest x is at index 1 and newest at count-1; times sit one index earlier.
			float dx = samples[count - 1] - samples[1];
			long dt = samples[count - 2] - samples[0];
			// No elapsed time or a move of 8 pixels or less snaps without a fling.
			if (dt == 0 || Math.abs(dx) <= 8f) {
				snapToNearest();
				return;
			}
			float velocity = dx / (dt / 1000f);
			// Throw is 0.4 seconds of velocity, rubber-banded; duration is 0.0025 s per pixel kept
			// within 0.2 to 3 seconds.
			float targetX = clampScrollX(velocity * 0.4f + getX());
			addAction(Actions.sequence(
				Actions.moveTo(targetX, 0f,
					MathUtils.clamp(Math.abs(targetX - getX()) * 0.0025f, 0.2f, 3f),
					Interpolation.exp5Out),
				new SnapBackAction(this)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void trackDrag(InputEvent event) {
		float stageX = event.getStageX();
		// Finger travel since touch-down is added to the starting x.
		setX(clampScrollX(stageX - touchStartStageX + dragStartX));
		try {
			// Dropping one pair per pair added keeps the queue length fixed.
			dragSamples.poll();
			dragSamples.poll();
			dragSamples.add(System.currentTimeMillis());
			dragSamples.add((long) stageX);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final boolean onTouchDown(InputEvent event, float x, float y) {
		// Touches that miss the ribbon return false, so it takes no part in that gesture.
		if (hit(x, y, getTouchable() == Touchable.enabled) == null) {
			return false;
		}
		dragStartX = getX();
		snapStartIndex = indexForX(dragStartX);
		touchStartStageX = event.getStageX();
		// Stops a running fling or snap so the ribbon follows the finger.
		clearActions();
		dragSamples.clear();
		// The touch-down sample stays the oldest until 30 drag events replace it.
		try {
			long now = System.currentTimeMillis();
			for (int i = 0; i < 30; i++) {
				dragSamples.add(now);
				dragSamples.add((long) touchStartStageX);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	LevelSelect(MapScreen screen) {
		this.owner = screen;
		progress = Platform.getInstance().getSaveData();
		loadTextures();
		// setupLevels builds layers and items from what is loaded here.
		AdManager.postListener(this);
	}

	@Override
	public void doGameOverNext() {
	}

	@Override
	public void doGameOverRetry() {
	}

	@Override
	public void doLesLevel() {
	}

	@Override
	public void doMainFirst() {
	}

	@Override
	public void doMainLess() {
	}

	@Override
	public void doMapLayer3() {
	}

	@Override
	public void doMapLayer4() {
		// Reads the level that onLevelTap stored.
		int level = AdManager.retryState;
		GameCore game = GeomUtil.getGame();
		game.setScreen(new LoadingScene(game, level));
	}

	@Override
	public void doPauseUI() {
	}

	@Override
	public void doShow() {
	}

	/** Unlock animation name for ejinbi burst effect. Cached on first use. */
	String unlockAnimName = null;
}
