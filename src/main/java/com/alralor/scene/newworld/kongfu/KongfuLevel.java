/*
 * Runs one side-view melee level as a scene2d Group. loadLevel reads the level's config and spawn
 * CSV, builds the spawner, combo ticker and score counter, and places the hero at x 400, y 120;
 * most hit tests measure against that x. Each act step spawns enemies and resolves items that flew
 * past the hero. Every fourth frame it also checks enemy bodies, thrown items and diving enemies
 * against the hero, then ends the level once the spawner is empty and no enemy remains. Hero
 * attacks (swingWeapon, attackNearby, checkEnemyHits, retreatAll) all end in hitEnemy, while every
 * blow on the hero goes through performAttack, which may set phase 3 and schedule saveResult.
 * Messages from the scene's event queue pause and resume play, apply items, revive the hero and
 * fill result data; the enemy and item arrays and the scratch rectangles are shared by all of
 * these paths.
 */
package com.alralor.scene.newworld.kongfu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p0;
import com.esotericsoftware.spine.s;
import com.ralvora.pipi.AdManager;
import com.alralor.scene.ChannelDispatcher;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.GameData;
import com.game.data.LevelConfig;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Counter;
import com.vellalio.smafdz.newworld.EffectFactory;
import com.vellalio.smafdz.newworld.EffectHolder;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.vellalio.smafdz.newworld.MissionTracker;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SceneHelper;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SpawnEntry;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.StatusEffect;
import com.vellalio.smafdz.newworld.Ticker;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.tree.core.Task;

import java.util.List;

/**
 * Receives scene messages through onMessage once registerListener has subscribed it. Its children
 * are the effect layer, which holds the hero, enemies and hit effects, plus thrown, pending,
 * dropped and bomb actors added directly to this group.
 */
public final class KongfuLevel extends Group implements ChannelDispatcher.ChannelListener {

	/** Maximum number of enemies on stage at once */
	private static final int MAX_ENEMIES = 16;

	/** Default for the "comboT" level setting */
	private static final int REWARD_THRESHOLD = 5;

	/**
	 * Live enemies. Every loop over it runs from the last index down, because hitEnemy removes a
	 * killed fighter by index, which would otherwise shift entries not yet visited. Several scans
	 * also drop entries whose owner is null.
	 */
	Array<KungfuFighter> enemies = new Array<>();
	/**
	 * Enemies that were spinning when spawned; act's diving check sweeps them. An entry leaves
	 * only when checkEnemyHits kills it or its owner becomes null, so kills made elsewhere stay
	 * here until then.
	 */
	Array<KungfuFighter> divingEnemies = new Array<>(2);
	/**
	 * Projectiles still flying. An entry leaves when it hits the hero, passes the hero (moving to
	 * pendingHits), is swatted by swingWeapon (moving to droppedItems), is cancelled by a pending
	 * item, loses its KongfuFighter, goes more than 480 px from x 400, or is cleared by
	 * retreatAll.
	 */
	Array<ComponentActor> thrownItems = new Array<>();
	/**
	 * Falling items, including weapons shed by killed enemies. act releases each one once its y
	 * reaches 120 or lower, unless collectItem picks it up first.
	 */
	Array<ComponentActor> droppedItems = new Array<>();
	/**
	 * Items that flew past the hero. act tests them against thrownItems and enemies each frame
	 * until they hit something.
	 */
	Array<ComponentActor> pendingHits = new Array<>(2);
	/**
	 * Scratch rectangles that each user overwrites. tmpRect is used by tryAttack, the
	 * enemy-contact check, projectile bounds and the diving sweep; hitRect is used by hitsHeroBody
	 * and checkEnemyHits. Never keep a reference across calls.
	 */
	Rectangle tmpRect = new Rectangle();
	Rectangle hitRect = new Rectangle();
	/**
	 * Draws its children with the platform's polygon batch, which loadLevel sets. It holds the
	 * hero, spawned enemies and most hit effects.
	 */
	final ActorLayer effectLayer = new ActorLayer();
	/**
	 * Counts kills: hitEnemy adds one for each enemy it kills.
	 */
	EnergyCounter energy = new EnergyCounter();
	/**
	 * While true, act returns before super.act, so child actors and delayed actions freeze too.
	 * registerListener and message 8 set it; message 9 or a revive clears it.
	 */
	boolean paused;
	/**
	 * 1 while playing, 2 once the level is cleared, 3 after the hero dies. act skips all game
	 * logic unless it is 1, but still runs child actions first.
	 */
	int phase = 1;
	/**
	 * Set by message 51 with minCount 0 to stop spawning; cleared on revive.
	 */
	boolean spawnBlocked = false;
	KungfuPlayer hero;
	/**
	 * Counter that lets act run its heavier checks on one frame in four.
	 */
	int frameSkip;
	/**
	 * Hits on enemies increment it; damage to the hero resets it.
	 */
	Ticker combo;
	EnemySpawner spawner;
	/**
	 * Score-capped levels build it with no argument; other levels build it from the spawner's
	 * getMaxIndex().
	 */
	Counter scoreCounter;
	int levelId;
	LevelConfig levelData;
	/**
	 * Spawn rows loaded from the level CSV; row 0 also supplies the hero's context.
	 */
	List<SpawnEntry> levelRows;
	MissionTracker eventHandler;
	
	GameData levelLibrary;
	
	static final String[] skillNames = { "bang", "fuzi", "guan", "kandao", "sdao" };

	int activeCount = 0;
	int spinningCount = 0;
	/**
	 * Scratch box for the projectile under test in act's hero-bone check.
	 */
	Rectangle projectileBox = new Rectangle();

	/**
	 * Spawns a BufBomb animation on this group, not the effect layer, at the given point.
	 * retreatAll uses it to mark every item and enemy it hits.
	 */
	private Actor addEffect(float x, float y){
		Actor act = EffectFactory.createEffectByName("BufBomb", "animation");
		act.setPosition(x, y);
		addActor(act);
		return act;
	}
	public final KungfuPlayer getHero() {
		return this.hero;
	}

	/**
	 * Writes the end-of-level figures into dst, or into the platform's VarStore when dst is null,
	 * and returns the store it wrote to. Score-capped levels record only the score, as a string
	 * under eScore. Other levels record the hero's hp clamped at zero (hp -3 is written as 0), its
	 * maximum, and the icon key iHP.
	 */
	private VarStore fillResultData(VarStore dst) {
		if (dst == null){
			dst = Platform.getInstance().getVarStore();
		}
		if(LevelRules.isScoreCapped(this.levelId)) {
			dst.putString("eScore", scoreCounter.getCount()+"");
			
		} else {
			HpComponent stats = hero.health;
			int hp = stats.getHp();
			if(hp < 0){
				hp = 0;
			}
			dst.putInt("current", hp);
			dst.putInt("max",  stats.getMaxHp());
			dst.putString("icon", "iHP");
		}
		return dst;
	}

	/**
	 * Must run before the first act, which uses hero, spawner and combo. The CSV name comes from
	 * the config's getCount(), so a count of 7 loads cs/lvK7.csv. The file needs at least one row,
	 * because row 0 builds the hero. The combo threshold is the comboT setting, defaulting to 5.
	 */
	final KongfuLevel loadLevel(int levelId) {
		this.levelId = levelId;

		levelLibrary = Platform.getInstance().getGameData();
		this.levelData = this.levelLibrary.getLevel(levelId);
		int levelCode = levelData.getCount();
		String path = "cs/lvK" + levelCode + ".csv";
		this.levelRows = HudFactory.loadCsv(SpawnEntry.class, path);
		this.spawner = new EnemySpawner();
		this.spawner.spawnWave(levelId, this.levelRows);
		this.combo = new Ticker(this.levelData.getTriggerInt("comboT", REWARD_THRESHOLD));
		this.effectLayer.setBatch(Platform.getInstance().getPolygonBatch());
		addActor(this.effectLayer);
		
		final KungfuPlayer player = new KungfuPlayer(this.levelRows.get(0).createContext());
		player.setup(this.levelId);
		final Actor actor = player.getOwner();
		actor.setPosition(400, 120);
		this.hero = player;
		this.effectLayer.addActor(actor);
		
		// The spawner has to exist before this line, because uncapped levels size the counter from
		// its getMaxIndex().
		this.scoreCounter = LevelRules.isScoreCapped(this.levelId) ? new Counter()
				: new Counter(this.spawner.getMaxIndex());
		return this;
	}

	/**
	 * Lets the hero pick up one dropped item. It does nothing when the hero has no owner actor,
	 * when weaponSlot is set and its a() is non-null, or when the skeleton's p() is neither null
	 * nor l().b().
	 */
	final void collectItem() {
		Array<ComponentActor> items = droppedItems;
		final ComponentActor heroActor = hero.getOwner();
		if (heroActor == null) return;
		final f0 st = CharComponent.getRenderComponent(heroActor).getSkeleton();
		p0 weapon = hero.weaponSlot;
		if (weapon == null || weapon.a() == null) {
			if (st.p() == null || st.p() == st.l().b()) {
				boolean facingRight = st.n();
				float heroX = heroActor.getX();
				float heroY = heroActor.getY();
				float maxHeight = heroY + hero.getHeight() + 10;
				// Scans from the end so removeIndex on a match is safe, and takes only the first
				// match. An item qualifies when its y lies between the hero's y and 10 px above
				// the hero's height, and it sits within 70 px on one side: left of the hero when
				// n() is true, right otherwise. Example: a hero at x 400 with n() true accepts an
				// item at 350 (dx -50), but not one at 320 (dx -80) or one at 410.
				int idx = items.size;
				while (idx-- > 0) {
					ComponentActor item = items.get(idx);
					float dx = item.getX() - heroX;
					float dy = item.getY();
					if (dy < heroY || dy > maxHeight) {
						continue;
					}
					boolean inRange;
					if (facingRight) {
						inRange = !(dx >= 0) && !(dx < -70);
					} else {
						inRange = !(dx <= 0) && !(dx > 70);
					}
					if (!inRange) {
						continue;
					}
					KongfuFighter kungfuItem = item.getComponent(KongfuFighter.class);
					// Passes the item's getName() to the skeleton's m() and then calls t(). It
					// resets the hero's combo index, then detaches the item and returns it to the
					// pool.
					st.m(kungfuItem.getName());
					st.t();
					hero.comboCounter.index = 0;
					items.removeIndex(idx);
					item.clearComponents();
					item.remove();
					PoolCache.releaseComponent(item);
					break;
				}
			}
		}
	}

	/**
	 * Queues an item for act's pending-hit pass and adds it to this group, then moves the hero to
	 * the front of its own parent.
	 */
	final void addPendingItem(ComponentActor item) {
		pendingHits.add(item);
		addActor(item);
		Actor heroActor = hero.getOwner();
		if (heroActor != null) heroActor.toFront();
	}

	/**
	 * Tests a box against the hero in three steps. First comes a horizontal-only reject against
	 * the hero's HIT rectangle offset by 400, the hero's spawn x, so the hero actor's current x
	 * plays no part. Next is the head box: the headSlot attachment, which must be an attachments.e
	 * or the cast fails, is sized and placed through its bone and compared with the test box taken
	 * as unrotated. Last, an 80 by 40 body box centred on hero.bone and scaled by the bone's p()
	 * and q() is compared using the caller's origin and rotation.
	 */
	private boolean hitsHeroBody(Rectangle testAABB, float ox, float oy, float rotation, SpineComponent comp) {
		ComponentActor ce = hero.getOwner();
		if(ce == null) return false;
		
		RectHitComponent bounds = (RectHitComponent) ce.getSystemComponent(Subsystem.HIT);
		final float hx = bounds.x + 400;
		if (!(hx < testAABB.x + testAABB.width && hx + bounds.width > testAABB.x)) {
			return false;
		}

		final Rectangle hitBox = hitRect;
		final ComponentActor entity = hero.getOwner();
		SpineComponent spineComp = comp == null ? CharComponent.getRenderComponent(entity) : comp;
		final float entityX = entity.getX();
		final float entityY = entity.getY();
		f0 skeleton = spineComp.getSkeleton();
		skeleton.u();

		p0 slot = hero.headSlot;
		s bone = slot.d();
		com.esotericsoftware.spine.attachments.e region = (com.esotericsoftware.spine.attachments.e) slot.a();
		// The region's t(), u() offset is scaled by n(), p() and rotated by l() before bone.d()
		// maps it. The entity position is then added, giving the centre of the head box.
		hero.tmpPosition.set(region.t(), region.u());
		hero.tmpPosition.scl(region.n(), region.p());
		hero.tmpPosition.rotate(region.l());
		Vector2 worldPos = hero.tmpPosition;
		bone.d(worldPos);
		worldPos.add(entityX, entityY);
		float scaleX = region.n() * bone.p();
		float scaleY = region.p() * bone.q();
		float rotationAngle = region.l() + bone.o();
		hitBox.width = region.r() * scaleX;
		hitBox.height = region.f() * scaleY;
		hitBox.x = worldPos.x - hitBox.width / 2;
		hitBox.y = worldPos.y - hitBox.height / 2;
		// The hit box's origin of 0.5, 0.5 makes it rotate about its centre, which matches how x
		// and y were set to the centre minus half the size.
		if (GeomUtil.overlapsRotated(testAABB, 0, 0, 0, hitBox, 0.5f, 0.5f, rotationAngle)) {
			return true;
		}

		float bodyRotation;
		s body = hero.bone;
		hero.tmpPosition.set(0, 0);
		worldPos = hero.tmpPosition;
		body.d(worldPos);
		worldPos.add(entityX, entityY);
		bodyRotation = body.o();
		hitBox.width = 80 * body.p();
		hitBox.height = 40 * body.q();
		hitBox.x = worldPos.x - hitBox.width / 2;
		hitBox.y = worldPos.y - hitBox.height / 2;
		
		return GeomUtil.overlapsRotated(testAABB, ox, oy, rotation, hitBox, 0.5f, 0.5f, bodyRotation);
	}

	/**
	 * Damages spinning enemies that overlap bounds, using the hero's jump power and damage type 5.
	 * Enemies whose y is at or above the top of bounds are skipped before any geometry is tested.
	 */
	final void checkEnemyHits(Rectangle bounds) {
		Array<KungfuFighter> list = enemies;
		int attackPower = hero.getJumpPower();
		int i = list.size;
		while (i-- > 0) {
			KungfuFighter fighterComponent = list.get(i);
			if (!fighterComponent.isSpinning()) continue;
			final Actor fighterActor = fighterComponent.getOwner();
			if (fighterActor.getY() >= bounds.y + bounds.height) continue;
			Rectangle hitbox = hitRect.setSize(
					fighterComponent.getHitboxWidth(),
					fighterComponent.getHitboxHeight()
					);
			float fx = fighterComponent.getHitboxX();
			float fy = fighterComponent.getHitboxY();
			hitbox.setPosition(
					fighterActor.getX() + fx,
					fighterActor.getY() + fy
					);
			// The origin -fx/width, -fy/height puts the rotation pivot back on the actor position.
			// Example: fx -20 on a 40-wide box gives 0.5, the box centre, which is actorX - 20 +
			// 20. The combo counts every overlap, kill or not; a kill also drops the fighter from
			// divingEnemies.
			if (!GeomUtil.overlapsRotated(bounds, 0, 0, 0, hitbox, -fx / hitbox.width, -fy / hitbox.height, fighterActor.getRotation())) continue;
			
			if(hitEnemy(i, attackPower, 5)){
				divingEnemies.removeValue(fighterComponent, true);
			}
			combo.increment(eventHandler);
		}
	}

	/**
	 * Starts tracking a projectile aimed at the hero and adds it to this group; act tests it and
	 * later releases it.
	 */
	final void addThrownItem(ComponentActor entity) {
		thrownItems.add(entity);
		addActor(entity);
		Actor heroActor = hero.getOwner();
		if (heroActor != null) heroActor.toFront();
	}

	/**
	 * Hero hit test used by all incoming attacks. Without an EffectHolder or an active
	 * ShieldEffect it defers to hitsHeroBody. With a shield, only one point of bounds is tested:
	 * the point at originX, originY, given as fractions of the box size. That point is checked
	 * against a circle whose radius is half the shield actor's scaled width, centred 50 px above
	 * the hero's position. Example: bounds x 380, width 40 and origin 0.5 give x 400; a 200-wide
	 * shield at scale 1 catches that point if it lies within 100 px of the centre.
	 */
	private boolean checkHeroArea(Rectangle bounds, float originX, float originY, float rotationDeg, SpineComponent spineComp) {
		ComponentActor heroActor = hero.getOwner();
		EffectHolder effectHolder = heroActor.getComponent(EffectHolder.class);
		if (effectHolder == null) return hitsHeroBody(bounds, originX, originY, rotationDeg, spineComp);
		StatusEffect.ShieldEffect shieldEffect = effectHolder.findEffect(StatusEffect.ShieldEffect.class);
		if (shieldEffect == null) return hitsHeroBody(bounds, originX, originY, rotationDeg, spineComp);
		Actor shieldActor = shieldEffect.getActor();
		float shieldRadius = shieldActor.getWidth() * shieldActor.getScaleX() / 2;
		float sx = bounds.x + originX * bounds.width;
		float sy = bounds.y + originY * bounds.height;
		float dx = sx - heroActor.getX();
		float dy = sy - (heroActor.getY() + 50);
		return dx * dx + dy * dy <= shieldRadius * shieldRadius;
	}

	/**
	 * Unrotated test with the origin at the box's lower-left corner.
	 */
	private boolean hitsHero(Rectangle bounds, SpineComponent spineComp) {
		return checkHeroArea(bounds, 0, 0, 0, spineComp);
	}

	/** Sweeps the weapon in front of the hero; returns whether anything was hit. */
	final boolean swingWeapon(SpineComponent spineComp) {
		f0 skeleton = spineComp.getSkeleton();
		boolean facingLeft = skeleton.n();
		int attackPower = hero.getWeaponPower();
		Array<KungfuFighter> list = enemies;
		Array<ComponentActor> items = thrownItems;
		int i = items.size;
		boolean hitAny = false;
		// Thrown items within reach are swatted: they move to droppedItems with setPhase(3) and
		// setupEntry(), so they fall and are released later. Distance is measured from x 400, not
		// from the hero actor. Reach is half of the hero width plus 60, plus 65. For a hero 80
		// wide that is 135, so with n() true an item at x 300 (distance 100) is swatted and one at
		// 410 is not.
		while (i-- > 0) {
			ComponentActor item = items.get(i);
			float distance = 400 - item.getX();
			float reach = (hero.getWidth() + 60f) / 2f + 65;
			boolean inFront;
			if (facingLeft) {
				inFront = distance > 0 && distance < reach;
			} else {
				inFront = distance < 0 && distance > -reach;
			}
			if (!inFront) continue;
			items.removeIndex(i);
			KongfuFighter thrown = item.getComponent(KongfuFighter.class);
			thrown.setPhase(3);
			thrown.setupEntry();
			droppedItems.add(item);
			hitAny = true;
		}
		// Enemies that are not knocked back are tested in the same window, with the enemy's hitbox
		// width in place of 60. They take the weapon power as damage type 3, so survivors get a
		// near dash.
		int j = list.size;
		while (j-- > 0) {
			KungfuFighter fighterComponent = list.get(j);
			if (fighterComponent.isKnockedBack()) continue;
			float distance = 400 - fighterComponent.getOwner().getX();
			float reach = (hero.getWidth() + fighterComponent.getHitboxWidth()) / 2f + 65;
			boolean inFront;
			if (facingLeft) {
				inFront = distance > 0 && distance < reach;
			} else {
				inFront = distance < 0 && distance > -reach;
			}
			if (inFront) {
				hitEnemy(j, attackPower, 3);
				combo.increment(eventHandler);
				hitAny = true;
			}
		}
		return hitAny;
	}

	/**
	 * Melee strike on every enemy in front of the hero. Unlike swingWeapon, it measures from the
	 * hero actor's x, uses a 70 px margin, and skips spinning as well as knocked-back enemies.
	 * Entries without an owner are removed.
	 */
	final void attackNearby(SpineComponent spineComp, boolean heavyAttack) {
		f0 entry = spineComp.getSkeleton();
		Array<KungfuFighter> list = enemies;
		boolean facingLeft = entry.n();
		int attackPower = heavyAttack ? hero.getHeavyPower() : hero.getLightPower();
		float heroX = hero.getOwner().getX();
		int i = list.size;
		while (i-- > 0) {
			KungfuFighter fighterComponent = list.get(i);
			if (fighterComponent.isSpinning() || fighterComponent.isKnockedBack()) continue;
			Actor fighterActor = fighterComponent.getOwner();
			if (fighterActor == null) {
				list.removeIndex(i);
				continue;
			}
			float distance = heroX - fighterActor.getX();
			float hitRange = (hero.getWidth() + fighterComponent.getHitboxWidth()) / 2f + 70;
			boolean isFront;
			if (facingLeft) {
				isFront = distance > 0 && distance < hitRange;
			} else {
				isFront = distance < 0 && distance > -hitRange;
			}
			if (isFront) {
				// Damage type is 6 for an enemy in its active state, else 2 for a heavy attack
				// (far dash), else 1 (hit animation). Each in-range enemy sends code 19 and each
				// out-of-range one sends code 29, so one attack can send several codes.
				int hitType = 1;
				if (fighterComponent.isActiveState()) {
					hitType = 6;
				} else if (heavyAttack) {
					hitType = 2;
				}
				hitEnemy(i, attackPower, hitType);
				PlatformCalls.sendCode(19);
				combo.increment(eventHandler);
			} else {
				PlatformCalls.sendCode(29);
			}
		}
	}

	/**
	 * Resolves an enemy's attack on the hero. It stops early when the fighter has no owner, stands
	 * more than attackRadius from x 400, or the hero is missing or dead. The attack box is 60 tall
	 * from the fighter's y and attackRadius wide. It reaches right of the fighter when its
	 * skeleton's n() is false and left otherwise. Example: fx 450, radius 80 and n() true give a
	 * box from 370 to 450. On overlap, performAttack deals attackPower, and damageType picks the
	 * hit effect.
	 */
	final void tryAttack(KungfuFighter fighter, int attackPower, int damageType) {
		final ComponentActor fighterEntity = fighter.getOwner();
		if (fighterEntity == null) return;
		float fx = fighterEntity.getX();
		if (Math.abs(fx - 400) > fighter.stats.attackRadius) return;
		fighter.getCharData();
		if (hero == null || !hero.health.isAlive()) return;
		SpineComponent heroSpine = CharComponent.getRenderComponent(hero.getOwner());
		final SpineComponent fighterSpine = CharComponent.getRenderComponent(fighterEntity);
		boolean facingRight = !fighterSpine.getSkeleton().n();
		final Rectangle atkBox = tmpRect;
		atkBox.y = fighterEntity.getY();
		atkBox.height = 60;
		atkBox.x = fx;
		atkBox.width = fighter.stats.attackRadius;
		if (!facingRight) atkBox.x -= atkBox.width;
		if (hitsHero(atkBox, heroSpine)) {
			performAttack(heroSpine, fx, attackPower, damageType);
		}
	}

	/**
	 * Posts an interstitial request, then adds this level's game-over page, built from varStore,
	 * to the scene's second stage.
	 */
	final void showResult(VarStore varStore) {
		AdManager.postInterstitialShow();
		GameScene game = GameScene.current();
		GameOverScreen page = new GameOverScreen(this.levelId);
		game.getStage2().addActor(page.showAfterDelay(varStore, true));
	}

	/**
	 * Applies power as damage to enemies[index]; index must be valid. A hit effect always appears
	 * 70 px above the enemy and 15 px toward x 400, even for zero power. Returns true when the
	 * enemy died; in that case it has already been removed from enemies at that index, which is
	 * why callers loop backwards.
	 */
	private boolean hitEnemy(int index, int power, int damageType) {
		KungfuFighter fighter = enemies.get(index);
		final ComponentActor entity = fighter.getOwner();
		float enemyX = entity.getX();
		float enemyY = entity.getY() + 70;
		float effectX = enemyX < 400 ? enemyX + 15 : enemyX - 15;
		Actor effect = EffectFactory.createEffectByName("Ekongfu", "animation");
		effect.setPosition(effectX, enemyY);
		getStage().addActor(effect);
		SpineComponent spine = CharComponent.getRenderComponent(entity);
		boolean enemyDead = fighter.health.applyHpChange(-power);
		if (enemyDead) {
			// A kill restores time scale 1, undoing a freeze, and adds one to energy. When
			// getCoinValue() is positive, it also spawns the coin effect above the enemy at its
			// box height.
			entity.setTimeScale(1);
			this.energy.count++;
			int coinDrop = fighter.getCoinValue();
			if (coinDrop > 0) {
				GameScene.beginTimedEffect(coinDrop);
				GameScene game = GameScene.current();
				if (game != null) {
					game.spawnEffect(enemyX, entity.getY() + fighter.getCharData().boxHeight * entity.getScaleY(), coinDrop);
				}
			}

			enemies.removeIndex(index);
			ComponentActor corpse = fighter.getOwner();
			SpineComponent deadChar = CharComponent.getRenderComponent(corpse);
			f0 deadState = deadChar.getSkeleton();
			// The dead skeleton is placed at the corpse position before its weapon slot is turned
			// into a falling item. When such an item is made, it joins droppedItems and the
			// skeleton's e(l().b()) and s() run.
			deadState.d(corpse.getX(), corpse.getY());
			KongfuFighter ghost = KongfuActors.createActor(
					fighter.findWeaponSlot(deadState),
					corpse.getScaleX());
			if (ghost != null) {
				ghost.setPhase(3);
				ghost.setupEntry();
				ComponentActor ghostEntity = ghost.getOwner();
				droppedItems.add(ghostEntity);
				addActor(ghostEntity);
				Actor heroActor = hero.getOwner();
				if (heroActor != null) heroActor.toFront();
				deadState.e(deadState.l().b());
				deadState.s();
			}
			this.scoreCounter.increment();
			this.scoreCounter.setValue(this.enemies.size);
			fighter.playDeath(damageType == 1);
			// A spinning enemy's linked actors get time scale 1 back, so none stays frozen after
			// it dies.
			if (fighter.isSpinning()) {
				spinningCount--;
				Array<ComponentActor> linkedList = fighter.linkedActors;
				if (linkedList != null) {
					for (ComponentActor linked : linkedList) {
						linked.setTimeScale(1);
					}
				}
			} else if (fighter.isActiveState()) {
				activeCount--;
			}
			spine.getSkeleton().s();
			return true;
		}

		// Survivors react by damage type: 1 and 6 play the hit animation, 2 builds a far dash, and
		// 3 and 4 build a near dash. Type 5 pushes a far dash before the switch, and that push
		// ignores IceBlock. The dashes from types 2, 3 and 4 are skipped while the enemy holds an
		// IceBlock.
		Task behavior = null;
		if (damageType == 5) {
			fighter.pushBehavior(fighter.buildFarDash());
		}
		ComponentActor fighterEntity = fighter.getOwner();
		switch (damageType) {
			case 1:
				fighter.playHitAnimation();
				break;
			case 2:
				behavior = fighter.buildFarDash();
				break;
			case 3:
			case 4:
				behavior = fighter.buildNearDash();
				break;
			case 5:
				break;
			case 6:
				fighter.playHitAnimation();
				break;
		}
		if (behavior != null && fighterEntity.getComponent(EffectHolder.IceBlock.class) == null) {
			fighter.pushBehavior(behavior);
		}
		spine.getSkeleton().s();
		return false;
	}

	@Override
	public final boolean onMessage(int msgType, Object param) {
		Samples.Sample event = (Samples.Sample) param;
		switch (msgType) {
			// Item use, chosen by minCount: 0 bomb, 1 freeze, 2 heal, 3 shield, 4 stimulant. Each
			// known item is reported to eventHandler as event 5; an unknown one returns true with
			// no report. The hero first gets an EffectHolder if it has none.
			case 5: {
				// Read before the effects run: the heal's progress event reuses this sample.
				final int item = event.minCount;
				final ComponentActor heroActor = this.hero.getOwner();
				EffectHolder effectHolder = heroActor.getComponent(EffectHolder.class);
				if (effectHolder == null) {
					effectHolder = new EffectHolder();
					heroActor.addComponent(effectHolder);
				}

				switch (event.minCount) {
					case 0: {
						// The bomb animation plays at x 400. The e0 subclass's b() runs retreatAll
						// and returns true.
						SpineInfo info = Platform.getInstance().getGameData().getSpine("BufBomb");
						ComponentActor bomb = EffectFactory.createEffect(info, "animation");
						bomb.setPosition(400, 0);
						addActor(bomb);
						((SpineComponent) bomb.getSystemComponent(Subsystem.RENDER))
								.getAnimationState().p()
								.d(new e0(info.getParam("animation"), 0.5f, null) {
									
									@Override
									public final boolean b() {
										retreatAll();
										return true;
									}
								});
						break;
					}
					case 1: {
						// Every living enemy that has an owner gets time scale 0, and so does
						// every actor linked to a spinning one. After 0.1 s, reportEnemies wraps
						// each enemy in an ice block. Message 132 undoes the linked-actor freeze
						// and removes the blocks.
						effectHolder.addEffect(new StatusEffect.RewardEffect(ItemConfig.getEffectTime(1)));
						Array<KungfuFighter> enemies = this.enemies;
						int ei = enemies.size;
						while (ei-- > 0) {
							KungfuFighter fighter = enemies.get(ei);
							if (!fighter.health.isAlive()) continue;
							ComponentActor entity = fighter.getOwner();
							if (entity == null) {
								enemies.removeIndex(ei);
								continue;
							}
							if (fighter.isSpinning()) {
								Array<ComponentActor> thrower = fighter.linkedActors;
								if (thrower != null) {
									for (ComponentActor victim : thrower) {
										victim.setTimeScale(0);
									}
								}
							}
							entity.setTimeScale(0);
						}
						EffectHolder.spawnIceActor();
						Action delayAction = Actions.delay(0.1f, new Action() {
							@Override
							public boolean act(float delta) {
								KongfuLevel.this.reportEnemies();
								return true;
							}
						});
						addAction(delayAction);
						break;
					}
					case 2: {
						// Adds the heal effect and passes the hero's health to
						// HudFactory.updateProgress.
						effectHolder.addEffect(new StatusEffect.HpHealEffect(ItemConfig.getMaxSlots()));
						HudFactory.updateProgress(this.hero.health);
						break;
					}
					case 3: {
						// The shield's anchor follows hero.bone: update() maps the origin through
						// the bone, adds the hero position and keeps a point 60 px lower. It
						// reuses hero.tmpPosition, so the value is copied into x and y within the
						// same call.
						StatusEffect.ShieldBehaviorImpl behavior = new StatusEffect.ShieldBehaviorImpl();
						behavior.setAnchor(new StatusEffect.Anchor() {
							float x;
							float y;
							final s bone = KongfuLevel.this.hero.bone;
							final Vector2 tmp = KongfuLevel.this.hero.tmpPosition;
							final Actor anchorActor = KongfuLevel.this.hero.getOwner();
							@Override
							public final void update() {
								tmp.set(0, 0);
								bone.d(tmp);
								tmp.add(anchorActor.getX(), anchorActor.getY());
								x = tmp.x;
								y = tmp.y - 60;
							}

							@Override
							public final float getX() {
								return x;
							}

							@Override
							public final float getY() {
								return y;
							}
						});
						effectHolder.addEffect(new StatusEffect.ShieldEffect(ItemConfig.getEffectTime(3), behavior));
						break;
					}
					case 4: {
						// Uses the same anchor as the shield. The stimulant also sets the hero's
						// time scale from ItemConfig.getScale and calls scalePowers; message 133
						// resets the time scale to 1 and calls loadPowers.
						StatusEffect.StimulantBehaviorImpl behavior = new StatusEffect.StimulantBehaviorImpl();
						behavior.setAnchor(new StatusEffect.Anchor() {
							float x;
							float y;
							final s bone = KongfuLevel.this.hero.bone;
							final Vector2 tmp = KongfuLevel.this.hero.tmpPosition;
							final Actor anchorActor = KongfuLevel.this.hero.getOwner();
							@Override
							public final void update() {
								tmp.set(0, 0);
								bone.d(tmp);
								tmp.add(anchorActor.getX(), anchorActor.getY());
								x = tmp.x;
								y = tmp.y - 60;
							}

							@Override
							public final float getX() {
								return x;
							}

							@Override
							public final float getY() {
								return y;
							}
						});
						effectHolder.addEffect(new StatusEffect.StimulantEffect(ItemConfig.getEffectTime(4), behavior));
						this.hero.getOwner().setTimeScale(ItemConfig.getScale(this.levelId));
						this.hero.scalePowers();
						break;
					}
					default:
						return true;
				}
				this.eventHandler.update(5, item);
				break;
			}
			case 8: {
				this.paused = true;
				break;
			}
			case 150: {
				// Result request: a null payload or a VarStore is filled by fillResultData and put
				// back in the payload. A payload of any other type is left as it is.
				Object varObj = ((Samples.Sample) param).payload;
				if (varObj == null || varObj instanceof VarStore) {
					varObj = this.fillResultData((VarStore) varObj);
					((Samples.Sample) param).payload = varObj;
				}
				break;
			}
			case 51: {
				// minCount 0 blocks spawning. minCount 1 revives the hero, restores phase 1,
				// unpauses, unblocks spawning, sends code 32, reports event 6 and resets the
				// combo. Other values change nothing but still return true.
				switch (event.minCount) {
					case 0: {
						this.spawnBlocked = true;
						break;
					}
					case 1: {
						ComponentActor heroActor = this.hero.getOwner();
						SceneHelper.prepare(this.hero.health);
						SceneHelper.attachEffect(heroActor);
						SceneHelper.playIdleSpine(heroActor);
						this.phase = 1;
						this.paused = false;
						this.spawnBlocked = false;
						PlatformCalls.sendCode(32);
						this.eventHandler.update(6, null);
						this.combo.reset();
						break;
					}
				}
				break;
			}
			case 9: {
				this.paused = false;
				break;
			}
			case 133: {
				this.hero.getOwner().setTimeScale(1);
				this.hero.getCharData();
				this.hero.loadPowers();
				break;
			}
			case 132: {
				// Unfreezes: drops enemies without an owner, restores time scale 1 on actors
				// linked to spinning enemies, and removes each enemy's ice block. It then plays
				// the ice-break effect and clears the actors the scene tracked from reportEnemies.
				Array<KungfuFighter> enemies = this.enemies;
				int ei = enemies.size;
				while (--ei >= 0) {
					KungfuFighter fighter = enemies.get(ei);
					ComponentActor enemyEntity = fighter.getOwner();
					if (enemyEntity == null) {
						enemies.removeIndex(ei);
						continue;
					}
					if (fighter.isSpinning()) {
						Array<ComponentActor> victims = fighter.linkedActors;
						if (victims != null) {
							for (ComponentActor item : victims) {
								item.setTimeScale(1);
							}
						}
					}
					EffectHolder.removeIceBlock(enemyEntity);
				}

				EffectHolder.playIceBreak();
				GameScene game = GameScene.current();
				if (game != null) {
					game.clearTracked();
				}
				break;
			}
			default:
				return false;
		}

		return true;
	}

	/**
	 * Deals damage to the hero from an attacker at fromX. Returns true if the hero was already
	 * dead or dies from this hit, and false otherwise. Each call on a living hero sends an event
	 * of type 2 carrying hp over max hp; hp 30 of 120 sends 0.25.
	 */
	private boolean performAttack(SpineComponent spineComp, float fromX, int damage, int type) {
		final ComponentActor hero = this.hero.getOwner();
		HpComponent status = this.hero.health;
		if (!status.isAlive()) return true;
		this.hero.getCharData();
		float heroX = hero.getX();
		float heroY = hero.getY() + this.hero.getHeight() - 20;
		float effectY = heroY;
		boolean effectFlip = fromX < heroX;
		int hpBefore = status.getHp();
		boolean killed = status.applyHpChange(-damage);
		GameScene game = GameScene.current();
		if (game != null) {
			Samples.Sample event = game.obtainEvent();
			event.minValue = (float) status.getHp() / status.getMaxHp();
			game.getEventQueue().dispatch(event, 2);
		}

		// On death it resets the combo, sends code 9, reports the damage, flips the given skeleton
		// by effectFlip and disables the scene. It then plays the die animation once, clears input
		// state, the combo index and status effects, and sets phase 3. saveResult runs 1.2 s
		// later; that delay still ticks because act runs child actions before its phase check.
		if (killed) {
			this.combo.reset();
			PlatformCalls.sendCode(9);
			this.eventHandler.update(1, damage);
			spineComp.getSkeleton().f(effectFlip);
			GameScene scene = GameScene.current();
			if (scene != null) {
				scene.setEnabled(false);
			}

			f0 st = spineComp.getSkeleton();
			if (st.p() != st.l().b()) {
				st.e(st.l().b());
				st.s();
			}

			spineComp.getAnimationState().m(this.hero.getSpineData().getParam("die"), false);
			KungfuPlayer.InputHandler inputHandler = this.hero.inputHandler;
			inputHandler.currentAction = -1;
			inputHandler.pendingAction = -1;
			inputHandler.pointerMap.clear();
			this.hero.comboCounter.index = 0;
			EffectHolder dieShadow = hero.getComponent(EffectHolder.class);
			if (dieShadow != null) {
				dieShadow.clearEffects();
			}

			this.phase = 3;
			addAction(Actions.delay(1.2f, new Action() {
				@Override
				public boolean act(float delta) {
					KongfuLevel.this.saveResult();
					return true;
				}
			}));
			return true;
		}
		// Only a hit that lowered hp sends code 21, resets the combo and reports the damage.
		if (status.getHp() < hpBefore) {
			PlatformCalls.sendCode(21);
			this.combo.reset();
			this.eventHandler.update(1, damage);
		}

		// The effect sits toward the attacker's side: effectFlip is true when the attacker is left
		// of the hero, which makes the offsets negative. Types 1 to 3 use Ekongfu and type 4 uses
		// Ebeiji3, placed 20 px out when hp dropped and 40 px when it did not. Type 5 uses Ebeiji3
		// 20 px higher, at the hero's x. Example: an attacker at 300, a hero at 400 and damage
		// taken give an effect at 380. Other types show no effect.
		float effectX = heroX;
		String effectName = null;
		switch (type) {
			case 1:
			case 2:
			case 3:
			{
				effectName = "Ekongfu";
				if(hpBefore != status.getHp()){
					effectX += effectFlip ? -20 : 20;
				} else {
					effectX += effectFlip ? -40 : 40;
				}
				break;
			}
			case 4:
			{
				effectName = "Ebeiji3";
				if(hpBefore != status.getHp()){
					effectX += effectFlip ? -20 : 20;
				} else {
					effectX += effectFlip ? -40 : 40;
				}
				break;
			}
			case 5:
				effectName = "Ebeiji3";
				effectY += 20;
				break;
		}

		if (effectName != null) {
			ComponentActor effect = EffectFactory.createEffectByName(effectName, "animation");
			effect.setPosition(effectX, effectY);
			SpineComponent spine = (SpineComponent) effect.getSystemComponent(Subsystem.RENDER);
			spine.getSkeleton().f(effectFlip);
			this.effectLayer.addActor(effect);
		}
		return false;
	}

	/**
	 * Each thrown item gets a BufBomb, fades over 0.15 s and then returns to the pool. The list is
	 * cleared at once, since each runnable keeps its own item. Each enemy with x from 0 to 800
	 * takes ItemConfig.getSlotCount(levelId) damage, type 5 if spinning and 1 otherwise. Enemies
	 * outside that range are untouched, and those with no owner are dropped.
	 */
	final void retreatAll() {
		final int hitDamage = ItemConfig.getSlotCount(this.levelId);

		Array<ComponentActor> items = this.thrownItems;
		int idx = items.size;
		while (--idx >= 0) {
			final ComponentActor item = items.get(idx);
			addEffect(item.getX(), item.getY());
			item.addAction(Actions.sequence(Actions.alpha(0, 0.15f), Actions.run(new Runnable() {
				
				@Override
				public void run() {
					item.clearComponents();
					item.remove();
					PoolCache.releaseComponent(item);
				}
			})));
		}
		items.clear();
		int ei = enemies.size;
		while (--ei >= 0) {
			KungfuFighter fighter = enemies.get(ei);
			Actor entity = fighter.getOwner();
			if (entity == null) {
				enemies.removeIndex(ei);
				continue;
			}
			float ecx = entity.getX();
			if (ecx < 0 || ecx > 800) {
				continue;
			}
			addEffect(ecx, entity.getY());
			hitEnemy(ei, hitDamage, fighter.isSpinning() ? 5 : 1);
		}
	}

	/**
	 * Subscribes to message types 150, 51, 5, 132, 133, 8 and 9, then pauses the level so play
	 * waits for message 9 or a revive. It runs from the one-shot action the constructor adds,
	 * inside the first act, and the rest of that act still runs because the pause check has
	 * already passed.
	 */
	final void registerListener() {
		GameScene scene = GameScene.current();
		if (scene != null) {
			scene.getEventQueue().subscribe(this, 150, 51, 5, 132, 133, 8, 9);
		}

		this.paused = true;
	}

	/**
	 * Wraps each enemy in an ice block and hands the block to the scene's tracked actors, so
	 * message 132 can clear them. Entries with no owner are removed. Does nothing without a
	 * current scene.
	 */
	final void reportEnemies() {
		Array<KungfuFighter> list = enemies;
		GameScene scene = GameScene.current();
		if(scene == null){
			return;
		}
		int idx = list.size;
		while(--idx >= 0){
			ComponentActor fighterActor = list.get(idx).getOwner();
			if (fighterActor == null) {
				list.removeIndex(idx);
				continue;
			}
			scene.trackActor(EffectHolder.createIceBlock(fighterActor));
		}
	}

	/**
	 * Shows the score for this level from the score counter's count.
	 */
	final void saveResult() {
		LevelScreen.showScore(this.levelId, this.scoreCounter.getCount());
	}

	/**
	 * super.act runs before the phase check so delayed actions finish in phases 2 and 3. Spawning,
	 * pending hits, projectile checks, the level-clear test and the combo update run only while
	 * the hero is alive. The cleanup of far projectiles and landed items runs in phase 1 either
	 * way.
	 */
	@Override
	public final void act(float dt) {
		if (this.paused) return;

		super.act(dt);
		if (this.phase != 1) {
			return;
		}
		if (this.hero.health.isAlive()) {

			// Keeps at most 16 enemies at once; advance(dt) returns null when nothing is due.
			// Spinning arrivals also join divingEnemies.
			if (!this.spawnBlocked && this.enemies.size < MAX_ENEMIES) {
				ComponentActor spawned = this.spawner.advance(dt);
				if (spawned != null) {
					KungfuFighter fighter = spawned.getComponent(KungfuFighter.class);
					this.enemies.add(fighter);
					if (fighter.isSpinning()) {
						divingEnemies.add(fighter);
					}
					this.effectLayer.addActor(fighter.getOwner());

					Actor heroActor = this.hero.getOwner();
					if (heroActor != null) {
						heroActor.toFront();
					}
					this.scoreCounter.addValue(this.enemies.size);
				}
			}

			// Each pending item, scanned from the end, is matched against the first thrown item or
			// the first non-spinning enemy it hits. A matched item loses its KongfuFighter and
			// leaves pendingHits; unmatched ones wait for the next frame.
			Array<ComponentActor> pendingHits = this.pendingHits;
			if (pendingHits.size != 0) {
				Array<ComponentActor> throwers = this.thrownItems;
				Array<KungfuFighter> enemies = this.enemies;
				int attackPower = this.hero.getWeaponPower();
				int pi = pendingHits.size;
				while (pi-- > 0) {
					ComponentActor hitEntity = pendingHits.get(pi);
					float hitX = hitEntity.getX();
					float hitY = hitEntity.getY();
					String effectName = null;
					boolean killed = false;
					int ti = throwers.size;
					while (ti-- > 0) {
						ComponentActor projectile = throwers.get(ti);
						float dx = Math.abs(projectile.getX() - hitX);
						if (dx < 8.0f) {
							throwers.removeIndex(ti);
							KongfuFighter pf = projectile.getComponent(KongfuFighter.class);
							// A projectile within 8 px of the pending item cancels it; both get
							// their KongfuFighter faded and removed.
							pf.fadeOut();
							projectile.removeComponent(pf);
							PlatformCalls.sendCode(26);
							effectName = "Ebeiji2";
							killed = true;
							break;
						}
					}
					if (!killed) {
						int ei = enemies.size;
						while (ei-- > 0) {
							KungfuFighter fighter = enemies.get(ei);
							if (fighter.isSpinning()) continue;
							Actor fighterActor = fighter.getOwner();
							boolean wasIdle = fighter.isKnockedBack();
							float dx = Math.abs(fighter.getOwner().getX() - hitEntity.getX());
							// Enemies within half their hitbox width are hit. A knocked-back
							// enemy gets the Ebeiji2 effect; otherwise the effect moves 35 px
							// farther from the centre column.
							if (dx < fighter.getHitboxWidth() / 2f) {
								this.combo.increment(eventHandler);
								if (wasIdle) {
									PlatformCalls.sendCode(26);
									effectName = "Ebeiji2";
								} else {
									hitX += ((fighterActor.getX() < 400) ? -35 : 35);
									effectName = "Ebeiji3";
								}
								// Damage type is 6 for an active enemy, else 4, which gives
								// survivors a near dash.
								hitEnemy(ei, attackPower, fighter.isActiveState() ? 6 : 4);
								killed = true;
								break;
							}
						}
					}
					if (killed) {
						pendingHits.removeIndex(pi);
						// The effect is flipped for hits left of x 400.
						boolean flip = hitX < 400;
						ComponentActor effect = EffectFactory.createEffectByName(effectName, "animation");
						effect.setPosition(hitX, hitY);
						SpineComponent spine = (SpineComponent) effect.getSystemComponent(Subsystem.RENDER);
						spine.getSkeleton().f(flip);
						this.effectLayer.addActor(effect);
						KongfuFighter pf = hitEntity.getComponent(KongfuFighter.class);
						pf.fadeOut();
						hitEntity.removeComponent(pf);
					}
				}
			}

			// The hero animator's skeleton gets the entity scale through o().c() and then u()
			// runs, before its bones are read below.
			BoneLookup hitTest = this.hero.animator;
			f0 heroSkel = hitTest.skeleton;
			heroSkel.o().c(hitTest.entity.getScaleX(), hitTest.entity.getScaleY());
			heroSkel.u();

			Array<ComponentActor> throwers = this.thrownItems;
			Actor heroActor = this.hero.getOwner();
			int ti = throwers.size;
			while (ti-- > 0) {
				ComponentActor projectile = throwers.get(ti);
				// Entries that have lost their KongfuFighter component are released here instead of
				// tested.
				if (projectile.getComponent(KongfuFighter.class) == null) {
					projectile.clearComponents();
					projectile.remove();
					throwers.removeIndex(ti);
					PoolCache.releaseComponent(projectile);
				} else {
					RectHitComponent hitBox = (RectHitComponent) projectile.getSystemComponent(Subsystem.HIT);
					// Broad reject: a projectile farther away than the hero width plus the mean of
					// its box sides is skipped. Example: a hero 80 wide and a 30 by 50 box give
					// 120.
					float dx = projectile.getX() - heroActor.getX();
					float maxDist = this.hero.getWidth() + ((hitBox.width + hitBox.height) / 2f);
					if (Math.abs(dx) > maxDist) {
						continue;
					}
					this.projectileBox.set(projectile.getX() + hitBox.x,
							projectile.getY() + hitBox.y, hitBox.width, hitBox.height);
					Rectangle box = this.projectileBox;
					float rotation = projectile.getRotation();
					String foundBone = null;
					// Builds a centred box for each slot in hitTest.bones from its attachment,
					// either an attachments.e region or an attachments.f mesh, at the skeleton's
					// q(), r() position; other attachment types are skipped. The first slot that
					// overlaps the projectile box, both rotating about their centres, ends the
					// scan.
					for (int bi = 0, bl = hitTest.bones.length; bi < bl; bi++) {
						p0 spineSlot = hitTest.bones[bi];
						s bone = spineSlot.d();
						com.esotericsoftware.spine.attachments.a attachment = spineSlot.a();
						float boneRot = bone.o();
						float sx = bone.p();
						float sy = bone.q();
						if (attachment instanceof com.esotericsoftware.spine.attachments.e) {
							com.esotericsoftware.spine.attachments.e region = (com.esotericsoftware.spine.attachments.e) spineSlot.a();
							hitTest.tmpPosition.set(region.t(), region.u());
							hitTest.tmpPosition.scl(region.n(), region.p());
							hitTest.tmpPosition.rotate(region.l());
							Vector2 worldPos = hitTest.tmpPosition;
							bone.d(worldPos);
							worldPos.add(heroSkel.q(), heroSkel.r());
							hitTest.bounds.width = region.r() * region.n() * sx;
							hitTest.bounds.height = region.f() * region.p() * sy;
						} else if (attachment instanceof com.esotericsoftware.spine.attachments.f) {
							com.esotericsoftware.spine.attachments.f mesh = (com.esotericsoftware.spine.attachments.f) attachment;
							Vector2 worldPos = hitTest.tmpPosition.set(0, 0);
							bone.d(worldPos);
							worldPos.add(heroSkel.q(), heroSkel.r());
							hitTest.bounds.width = mesh.p() * sx;
							hitTest.bounds.height = mesh.i() * sy;
						} else {
							continue;
						}
						hitTest.bounds.x = hitTest.tmpPosition.x - (hitTest.bounds.width / 2);
						hitTest.bounds.y = hitTest.tmpPosition.y - (hitTest.bounds.height / 2);
						boolean hit = GeomUtil.overlapsRotated(box, 0.5f, 0.5f, rotation, hitTest.bounds, 0.5f, 0.5f, boneRot);
						if (hit) {
							foundBone = hitTest.boneNames[bi];
							break;
						}
					}
					if (foundBone != null) {
						// Each bone hit moves colorIndex one step through the five colours,
						// wrapping from 4 to 0, and tints the hero with that colour.
						this.colorIndex++;
						if (this.colorIndex >= this.colorPalette.length) {
							this.colorIndex = 0;
						}

						heroActor.setColor(this.colorPalette[this.colorIndex]);
					}
				}
			}

			// The post-increment makes this true once frameSkip has reached 3, so the block runs
			// on one act in four: 0, 1 and 2 fail, and 3 passes and resets.
			if (this.frameSkip++ > 2) {
				this.frameSkip = 0;
				Array<KungfuFighter> enemies = this.enemies;
				int ei = enemies.size;
				while (ei-- > 0) {
					KungfuFighter fighter = enemies.get(ei);
					// Only enemies in their active state deal contact damage. They deal normal
					// power as type 1 when their HIT box touches the hero and checkCooldown(1500)
					// allows it.
					if (!fighter.isActiveState()) continue;
					fighter = this.enemies.get(ei);
					ComponentActor entity = fighter.getOwner();
					RectHitComponent hitBox = (RectHitComponent) entity.getSystemComponent(Subsystem.HIT);
					ComponentActor heroEntity = this.hero.getOwner();
					SpineComponent body = CharComponent.getRenderComponent(heroEntity);
					Rectangle bodyBound = this.tmpRect;
					bodyBound.x = entity.getX() + hitBox.x;
					bodyBound.y = entity.getY() + hitBox.y;
					bodyBound.width = hitBox.width;
					bodyBound.height = hitBox.height;
					float x = entity.getX();
					boolean hit = hitsHero(bodyBound, body);
					if (hit && fighter.checkCooldown(1500)) {
						performAttack(body, x, fighter.getNormalPower(), 1);
					}
				}

				KungfuPlayer player = this.hero;
				if (player != null && player.health.isAlive()) {
					ComponentActor heroEntity = player.getOwner();
					SpineComponent spine = CharComponent.getRenderComponent(heroEntity);
					Array<ComponentActor> items = this.thrownItems;
					float heroX = heroEntity.getX();
					int hi = items.size;
					// A projectile overlapping the hero deals its variant as type 4 damage and is
					// released at once. One that has passed the hero, judged by the sign of
					// getElapsed(), goes to pendingHits with setPhase(1) and stays attached to
					// this group.
					while (hi-- > 0) {
						ComponentActor projectile = items.get(hi);
						KongfuFighter pf = projectile.getComponent(KongfuFighter.class);
						Rectangle hitArea = pf.fillBounds(this.tmpRect);
						if (checkHeroArea(hitArea, 0.5f, 0.5f, projectile.getRotation(), spine)) {
							performAttack(spine, projectile.getX(), pf.variant, 4);
							items.removeIndex(hi);
							projectile.clearComponents();
							projectile.remove();
							PoolCache.releaseComponent(projectile);
						} else if (pf.getElapsed() < 0 ? hitArea.x + hitArea.width < heroX : hitArea.x > heroX) {
							// the projectile has flown past the hero
							items.removeIndex(hi);
							pf.setPhase(1);
							this.pendingHits.add(projectile);
						}
					}
				}

				// Diving enemies act only while below y 400, within x 240 to 560, and with a Jou
				// part.
				Array<KungfuFighter> diving = this.divingEnemies;
				int di = diving.size;
				while (di-- > 0) {
					KungfuFighter fighter = diving.get(di);
					ComponentActor entity = fighter.getOwner();
					if (entity == null) {
						diving.removeIndex(di);
						continue;
					}
					float entityX = entity.getX();
					if (entity.getY() >= 400 || entityX < 240 || entityX > 560) {
						continue;
					}
					KungfuFighter.HitboxComponent currentLink = (KungfuFighter.HitboxComponent) entity.getPart("Jou");
					if (currentLink == null) {
						continue;
					}
					Rectangle hitBox = currentLink.updateHitbox(entity);
					ComponentActor reflector = this.hero.getOwner();
					SpineComponent heroBody = CharComponent.getRenderComponent(reflector);
					if (checkHeroArea(hitBox, 0.5f, 0.5f, entity.getRotation(), heroBody)) {
						// Uses cooldown 2000 and damage type 5. If this blow kills the hero, the
						// whole diving pass stops.
						if (fighter.checkCooldown(2000)) {
							int damage = fighter.getNormalPower();
							if (performAttack(heroBody, entity.getX(), damage, 5)) {
								break;
							}
						}
					}
					// The same part then sweeps ordinary enemies, neither spinning nor active, in
					// a 200 px window on the side its body's flipped flag selects: x 200 to under
					// 400 when flipped, above 400 to 600 otherwise. Overlapping ones get hitEnemy
					// with zero power and type 5, which pushes a far dash.
					Array<KungfuFighter> targets = this.enemies;
					int targetIdx = targets.size;
					while (targetIdx-- > 0) {
						KungfuFighter target = targets.get(targetIdx);
						if (target.isSpinning()) continue;
						if (target.isActiveState()) continue;
						Actor targetActor = target.getOwner();
						float tx = targetActor.getX();
						boolean hit;
						boolean inSwing = currentLink.getBody().flipped
								? !(tx < 200) && !(tx >= 400)
								: !(tx <= 400) && !(tx > 600);
						if (inSwing) {
							Rectangle targetBox = this.tmpRect.setSize(target.getHitboxWidth(), target.getHitboxHeight());
							targetBox.setPosition(targetActor.getX() + target.getHitboxX(),
									targetActor.getY() + target.getHitboxY());
							hit = GeomUtil.overlapsUnrotated(targetBox, currentLink.updateHitbox(currentLink.getOwner()));
						} else {
							hit = false;
						}
						if (hit) {
							hitEnemy(targetIdx, 0, 5);
						}
					}
				}
			}

			// Level clear: it fires once the spawner has no more entries and no enemy is left, and
			// setting phase 2 makes it run only once. The star count, evaluator and result data go
			// into the platform VarStore, which showResult receives 0.8 s later.
			if (this.phase == 1 && !this.spawner.hasNext() && this.enemies.size <= 0) {
				this.phase = 2;
				this.eventHandler.update(4, null);
				VarStore store = Platform.getInstance().getVarStore();
				HpComponent stats = this.hero.health;
				store.putInt("starN", this.eventHandler.countMet());
				store.putObject("starEvaluator", this.eventHandler);
				fillResultData(store);
				addAction(Actions.delay(0.8f, new Action() {
					@Override
					public boolean act(float delta) {
						KongfuLevel.this.showResult(store);
						return true;
					}
				}));
			}

			this.combo.update(dt);
		}

		// Thrown items more than 480 px from x 400, that is left of -80 or right of 880, are
		// released.
		int itemIdx = this.thrownItems.size;
		while (--itemIdx >= 0) {
			ComponentActor projectile = thrownItems.get(itemIdx);
			if (Math.abs(projectile.getX() - 400) > 480) {
				thrownItems.removeIndex(itemIdx);
				projectile.clearComponents();
				projectile.remove();
				PoolCache.releaseComponent(projectile);
			}
		}

		// Dropped items are released once their y falls to 120, the hero's starting y, leaving an
		// Ebeiji2 effect where they land.
		Array<ComponentActor> bouncers = this.droppedItems;
		int bouncerIdx = bouncers.size;
		while (--bouncerIdx >= 0) {
			ComponentActor bouncer = bouncers.get(bouncerIdx);
			float bouncerY = bouncer.getY();
			if (bouncerY > 120) {
				continue;
			}

			float bouncerX = bouncer.getX();
			bouncers.removeIndex(bouncerIdx);
			bouncer.clearComponents();
			bouncer.remove();
			PoolCache.releaseComponent(bouncer);
			Actor effect = EffectFactory.createEffectByName("Ebeiji2", "animation");
			effect.setPosition(bouncerX, bouncerY);
			this.effectLayer.addActor(effect);
		}
	}

	/**
	 * Index into colorPalette for the hero tint in act's bone check.
	 */
	int colorIndex;
	final Color[] colorPalette = { Color.RED, Color.GREEN, Color.BLUE, Color.PINK, Color.DARK_GRAY };

	/**
	 * Only queues a one-shot action, which returns true so it runs once. loadLevel must still be
	 * called before the first act.
	 */
	KongfuLevel() {
		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				KongfuLevel.this.registerListener();
				return true;
			}
		});
	}
}
