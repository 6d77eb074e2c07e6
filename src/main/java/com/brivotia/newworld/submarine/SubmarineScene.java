/*
 * Runs one submarine level. It spawns enemy submarines from a per-level CSV, moves the player's
 * shots and enemy bullets, and resolves their collisions each frame in act(). A destroyed
 * submarine starts a chain through propagateChain, which scores and destroys the enemies within 60
 * units once each die animation reaches a timed event. LevelRules.isScoreCapped(mode) picks one of
 * two rule sets: either the player has hit points, or a countdown runs and a target score ends the
 * level. initLevel must run before act(), since it creates the spawner, timer and player that
 * act() reads; targetReached is the shared latch that ends scoring and most per-frame work.
 */
package com.brivotia.newworld.submarine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.k;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.n;
import com.esotericsoftware.spine.p;
import com.ralvora.pipi.AdManager;
import com.alralor.scene.ChannelDispatcher;
import com.alralor.scene.HudFactory;
import com.app.scene.actor.BitmapTextActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.HitComponent;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.LevelConfig;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.BulletLayer;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Cooldown;
import com.vellalio.smafdz.newworld.EffectFactory;
import com.vellalio.smafdz.newworld.EffectHolder;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.vellalio.smafdz.newworld.MissionTracker;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SceneHelper;
import com.vellalio.smafdz.newworld.SpawnEntry;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.StatusEffect;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;

import java.util.List;

/**
 * Scene layer for a submarine level; it also receives the event-queue ids it subscribes to in
 * initLevel through onMessage.
 */
public final class SubmarineScene extends BulletLayer
	implements ChannelDispatcher.ChannelListener
{
	/**
	 * Receives progress updates as (code, value) pairs: 8 with chain or bomb counts, 2 with each
	 * frame's delta, 4 on reaching the target, 5 with an item id, 6 on revive; countMet() supplies
	 * the star count.
	 */
	MissionTracker bus;
	
	/**
	 * Level countdown built in initLevel; act() advances it only when the mode is not
	 * score-capped, and its onFinish ends the level.
	 */
	Cooldown timer;

	/**
	 * Running score; addScore stops changing it once targetReached is set.
	 */
	int score;

	/**
	 * esub生成器
	 */
	SubmarineSpawner spawner;

	/**
	 * End-of-level latch, set by the timer, by reaching the target score or by the player's death;
	 * only message 51 with minCount 1 clears it again.
	 */
	boolean targetReached;

	/**
	 * Level index passed to initLevel; it selects the level data and, through LevelRules, the rule
	 * set.
	 */
	int mode;

	LevelConfig levelData;

	/**
	 * Rows loaded from the level CSV; row 0 also supplies the player's context.
	 */
	List<SpawnEntry> configs;

	/**
	 * 冰冻效果标识
	 */
	boolean bonusActive;
	
	/**
	 * Becomes true on the player actor's first act (see initLevel), so the scene idles until
	 * message 9 or a revive clears it.
	 */
	boolean paused;

	/**
	 * Records every submarine destroyed or escaped; act() copies its count into lastChain.
	 */
	NameTracker combo = new NameTracker();
	
	SubmarinePlayer player;
	
	/**
	 * Layer drawn with the platform polygon batch; it holds the player, the submarines and the
	 * spine-rendered bullets.
	 */
	final ActorLayer backdrop = new ActorLayer();
	
	public final SubmarinePlayer getPlayer() {
		return player;
	}
	
	/**
	 * Bomb item effect: fades out every enemy bullet, destroys every enemy submarine whose x lies
	 * in 0..800, drops other items at once, reports the kill count under code 8, then schedules
	 * decorative explosions on a grid.
	 */
	final void bombAll() {
		Array<ComponentActor> all = getType2Bullets();
		for(int i=all.size; --i>=0; ) {
			final ComponentActor target = all.get(i);
			spawnExplosion(target.getX(), target.getY());
			target.addAction(Actions.sequence(
					Actions.alpha(0f, 0.15f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							target.clearComponents();
							target.remove();
						}
					})));
		}
		// The bullet array is emptied at once so the collision loops no longer see bullets that
		// are still fading out.
		all.clear();
		all = super.getItems();
		// Targets are gathered first because destroyTarget removes them from the same items array
		// this loop indexes.
		Array<ComponentActor> removal = new Array<>();
		int count = 0;
		for(int i=all.size; --i>=0; ) {
			final ComponentActor target = all.get(i);
			final float tx = target.getX();
			if(tx<0) {
				continue;
			}
			if(tx>800) {
				continue;
			}
			EnemySubmarine ec = target.getComponent(EnemySubmarine.class);
			if(ec==null) {
				all.removeIndex(i);
				target.clearComponents();
				target.remove();
				continue;
			}
			final float ty = target.getY();
			spawnExplosion(tx, ty);
			removal.add(target);
			count++;
		}// end of for i
		for(final ComponentActor t : removal) {
			destroyTarget(t);
		}
		bus.update(8, count);
		// The grid skips the centre band: (800+60)/2 is 430, so x must be at most 400 or at least
		// 460, which drops x=420 and leaves 13 columns of 0..780 by 5 rows of 80..440, or 65
		// explosions, each delayed 0–2 s.
		for(int x=0; x<=800; x+=60) {
			if(x<=(800+60)/2-30 || x>=(800+60)/2+30) {
				// Loop counters change, so they are copied into finals for the anonymous Runnable
				// to capture.
				final float temp = x;
				for(int y=80; y<480; y+=90) {
					final float rowY = y;
					addAction(Actions.delay(MathUtils.random(0f, 2f), Actions.run(new Runnable() {
						@Override
						public void run() {
							final float columnX = temp;
							Actor e = spawnExplosion(columnX, rowY+MathUtils.random(-10f, 10f));
							e.setScale(MathUtils.random(0.5f, 2f));
						}
					})));
				}
			}
		}
	}
	
	/**
	 * Adds the explosion to this layer rather than the backdrop and returns it so callers can
	 * rescale it.
	 */
	final Actor spawnExplosion(float x, float y) {
		Actor e = EffectFactory.createEffectByName("eSubQiantingbaozha", "animation");
		e.setPosition(x, y);
		addActor(e);
		return e;
	}

	/**
	 * Runs through animListener; it does nothing while the player lives, then ends the level once,
	 * sending command 37 and submitting the score after 0.5 s.
	 */
	final void checkGameOver() {
		if(player.healthComp.isAlive()) {
			return;
		}
		// The scene is disabled even on repeat calls; only the steps after the latch are guarded.
		GameScene.current().setEnabled(false);
		if(targetReached) {
			return;
		}
		targetReached = true;
		PlatformCalls.sendCommandE(37);
		GameScene.current().setEnabled(false);
		addAction(Actions.delay(0.5f, new Action() {
			@Override
			public boolean act(float delta) {
				submitScore();
				return true;
			}
		}));
	}

	/**
	 * Wraps each item in an ice block and has the current GameScene track it, so message 132 can
	 * clear the blocks through clearTracked.
	 */
	final void notifyHud() {
		Array<ComponentActor> all = super.getItems();
		GameScene bc = GameScene.current();
		if(bc==null){
			return;
		}
		for(int i=all.size; --i>=0; ) {
			bc.trackActor(EffectHolder.createIceBlock(all.get(i)));
		}
	}

	/**
	 * With hit points, each hit shows debris and, when applyHpChange reports true, runs the death
	 * sequence whose animListener later calls checkGameOver; in the timed mode, an unshielded hit
	 * feeds 15 into the same timer that act() advances by each frame's delta.
	 */
	private void damagePlayer(int damage) {
		if(LevelRules.isScoreCapped(mode)) {
			HpComponent health = player.healthComp;
			if(!health.isAlive())
				return;
			spawnDebris(player.getOwner());
			if(health.applyHpChange(-damage)) {
				PlatformCalls.sendCode(36);
				GameScene.current().setEnabled(false);
				ComponentActor playerActor = player.getOwner();
				playerActor.addAction(
					Actions.alpha(0, 0.15f));
				SpineInfo config = player.getSpineData();
				p ts = CharComponent.getRenderComponent(playerActor).getAnimationState();
				// The die animation name comes from the player's spine parameters; animListener is
				// registered right after so checkGameOver follows it.
				ts.m(config.getParam("die"), false);
				ts.f(animListener);
			}
		}else {
			if(!player.healthComp.isShielded()) {
				timer.update(15);
			}
			spawnDebris(player.getOwner());
			PlatformCalls.sendCode(2);
			PlatformCalls.sendCode(60);
		}
	}

	/**
	 * Only the upper edge is tested: a bullet at y=560 with a 40 by 30 block gives 560-70=490,
	 * which is not below 480, so it counts as offscreen; an actor with no HIT block counts as
	 * offscreen too.
	 */
	private static boolean isOffscreen(ComponentActor actor) {
		Block m4 = (Block) actor.getSystemComponent(Subsystem.HIT)
		;
		if (m4 == null) {
			return true;
		} else if (actor.getY() - (m4.getHeight() + m4.getWidth())
			< 480) {
				return false;
		}
		return true;
	}

	@Override
	public final Array<ComponentActor> getItems() {
		return super.getItems();
	}
	
	/**
	 * The order matters: configs must load before the spawner and the player that read them, and
	 * the timer must exist before act() updates it.
	 */
	public final SubmarineScene initLevel(int m) {
		mode = m;
		levelData = Platform.getInstance().getGameData().getLevel(m);
		// 背景
		backdrop.setBatch(Platform.getInstance().getPolygonBatch());
		addActor(backdrop);
		// The CSV path comes from the level's count, so a count of 3 loads cs/lvS3.csv.
		configs = HudFactory.loadCsv(SpawnEntry.class,
			"cs/lvS"+levelData.getCount()+".csv");
		spawner = new SubmarineSpawner();
		spawner.start(m, true, configs);
		SubmarineFactory.spawnWeeds(backdrop);
		// The trigger is divided by 1000, so a value of 60000 gives the Cooldown a duration of 60.
		final int ti = levelData.getTriggerInt("time", 1000);
		this.timer = new Cooldown(ti/1000f) {
			// Same end path as death, but the score is submitted at once with no delay; the latch
			// keeps a second ending from running.
			@Override
			public final void onFinish() {
				if(!targetReached) {
					targetReached = true;
					PlatformCalls.sendCommandE(37);
					GameScene.current().setEnabled(false);
					submitScore();
				}
			}
		};
		timer.start();
		// setup target
		ComponentActor tank = (player = new SubmarinePlayer(
			configs.get(0).createContext()).init()).getOwner();
		setTarget(tank);
		backdrop.addActor(tank);
		tank.addAction(
		new Action() {
			@Override
			public boolean act(float delta) {
				GameScene bc = GameScene.current();
				if(bc!=null) {
					bc.getEventQueue().subscribe(SubmarineScene.this,
							150,
							51,
							5,
							132,
							8, // 暂停
							9 // 恢复
							);
				}
				paused = true;
				return true;
			}
		});
		tank.setPosition(500, 360);
		tank.addComponent(
			new SubmarineFactory.BubbleSpawner());
		return this;
	}
	
	/**
	 * Creates a store when given null. The capped mode writes the score as text; otherwise
	 * getRemaining() is scaled by the duration, so a duration of 60 with 0.25 remaining stores
	 * current 15 and max 60.
	 */
	private VarStore fillResult(VarStore store) {
		if(store==null){
			store = Platform.getInstance().createVarStore();
		}
		if(LevelRules.isScoreCapped(mode)) {
			store.putString("eScore", "" + score);
		}else {
			final float maxTime = this.timer.getDuration();
			final float currentTime = this.timer.getRemaining()*maxTime;
			store.putString("icon", "iTimer");
			store.putInt("current", (int) currentTime);
			store.putInt("max", (int) maxTime);
		}
		return store;
	}
	
	/**
	 * Removes the target from items by identity first, so a propagateChain call started from it
	 * cannot match it. For an enemy it spawns coins, sets the die animation, opens a Chain at the
	 * target's position and schedules both the chain's spread and the actor's removal.
	 */
	public final void destroyTarget(final ComponentActor target) {
		target.setTimeScale(1);
		Array<ComponentActor> all = super.getItems();
		all.removeValue(target, true);
		final EnemySubmarine enemy = target.getComponent(EnemySubmarine.class);
		if(enemy==null) {
			return;
		}
		final String bonusArea = "coinValue";
		int bonus = enemy.params.getInt(bonusArea, 0);
		if (bonus > 0) { // 有金币
			GameScene bc = GameScene.current();
			if (bc != null) {
				bc.spawnEffect(target.getX(), target.getY(), bonus);
				GameScene.beginTimedEffect(bonus);
			}
		}
		// 爆炸动画消失
		SpineComponent sc = (SpineComponent) target.getSystemComponent(Subsystem.RENDER);
		if(sc == null) {
			return;
		}
		p ts = sc.getAnimationState();
		SpineInfo data = enemy.getSpineData();
		final String animName = data.getParam("die");
		// Returns early when the skeleton data has no animation under the die name.
		k animation = ts.o().a().a(animName
		);
		if(animation==null)
			return;
		ts.a(animation, false);
		combo.record(enemy);
		// The new chain holds this enemy as its first member, with count 1 and remaining 0.
		final Chain chain = new Chain(target.getX(), target.getY());
		int factor = levelData.getTriggerInt("chainFactor", 1);
		chain.factor = factor;
		chain.value = enemy.getScore();
		chain.accumulate(enemy.getScore());
		addScore(enemy.getScore());
		// The override of b() runs propagateChain from this target and shows the first enemy's
		// score at the chain's average position.
		e0 explosionEndListener = new e0(animName, 0.7f, null) {
			@Override
			public final boolean b() {
				final int v = chain.value;
				final float x = chain.averageX();
				final float y = chain.averageY();
				propagateChain(chain, target);
				showFloatingText("+"+v, x, y);
				return true;
			}
		};
		ts.p().d(
		explosionEndListener);
		// Removal is queued as an action on the target rather than done inside the callback.
		ts.f(new m() {
			@Override
			public final void a(int trackIndex, int loopCount) {
				target.addAction(new Action() {
					@Override
					public boolean act(float delta) {
						target.clearComponents();
						target.remove();
						return true;
					}
				});
			}
		});
		playBonusSound(enemy);
	}
	
	/**
	 * Hands the mode and the final score to LevelScreen.
	 */
	final void submitScore() {
		LevelScreen.showScore(mode, score);
	}

	/**
	 * Builds the result screen from the star count, the tracker and fillResult's values and adds
	 * it to the scene's second stage; without a current GameScene nothing is shown.
	 */
	final void showResult() {
		final int starN = bus.countMet();
		GameScene scene = GameScene.current();
		if(scene==null)
			return;
		AdManager.postInterstitialShow();
		GameOverScreen result = new GameOverScreen(mode);
		VarStore store = Platform.getInstance().createVarStore();
		store.putInt("starN", starN);
		store.putObject("starEvaluator", bus);
		fillResult(store);
		result.showAfterDelay(store, true);
		scene.getStage2().addActor(result);
	}

	/**
	 * 添加物品
	 * @param item
	 */
	@Override
	public final void addItem(ComponentActor item) {
		super.getItems().add(item);
		backdrop.addActor(item);
	}
	
	@Override
	public final void addBullet(ComponentActor instance) {
		super.addBullet(instance);
		if(instance.getSystemComponent(Subsystem.RENDER) instanceof SpineComponent) {
			backdrop.addActor(instance);
		}else {
			this.addActor(instance);
		}
	}

	/**
	 * 主角与目标水平距离过近时受到伤害
	 */
	final void checkPlayerHit(ComponentActor target) {
		if(targetReached) {
			return;
		}
		final SubmarinePlayer player = this.player;
		if(!player.healthComp.isAlive()) {
			return;
		}
		Actor actor = player.getOwner();
		float dx = target.getX() - actor.getX();
		float halfWidth = actor.getScaleX() * player.getCharData().boxWidth / 2f;
		if(Math.abs(dx) < halfWidth + 24) {
			damagePlayer(5);
		}
	}

	public SubmarineScene(OrthographicCamera camera) {
		super(camera);
	}

	/**
	 * Sends code 16 when the enemy's bonus parameter is nonzero and code 2 otherwise.
	 */
	private static void playBonusSound(EnemySubmarine enemyData) {
		if (enemyData == null) {
			return;
		}
		int bonusType = enemyData.params.getInt("bonus", 0);
		if(bonusType != 0) {
			PlatformCalls.sendCode(16);
		}else {
			PlatformCalls.sendCode(2);
		}
	}
	
	/**
	 * Destroys every enemy whose position lies within 60 units of the centre of the source's hit
	 * box, compared as squared distances against 3600. A source with neither a Block nor a
	 * RectHitComponent reaches nothing.
	 */
	public final void propagateChain(final Chain chain, final ComponentActor source) {
		Array<ComponentActor> all = super.getItems();
		int found = 0;
		for(int i=all.size; --i>=0; ) {
			final ComponentActor target = all.get(i);
			HitComponent sourceHit = (HitComponent) source.
				getSystemComponent(Subsystem.HIT);
			boolean reached = false;
			if(sourceHit instanceof Block) {
				Block box = (Block) sourceHit;
				final float left1 = source.getX()+box.getOffsetX();
				final float x1 = left1 + box.getWidth()/2;
				final float bot1 = source.getY()+box.getOffsetY();
				final float y1 = bot1 + box.getHeight()/2;
				final float x2 = x1-target.getX();
				final float y2 = y1-target.getY();
				final float d = x2*x2+y2*y2;
				reached = (d < 60*60);
			}else if(sourceHit instanceof RectHitComponent) {
				RectHitComponent box = (RectHitComponent) sourceHit;
				final float left1 = source.getX()+box.x;
				final float x1 = left1 + box.width/2;
				final float bot1 = source.getY()+box.y;
				final float y1 = bot1 + box.height/2;
				final float x2 = x1-target.getX();
				final float y2 = y1-target.getY();
				final float d = x2*x2+y2*y2;
				reached = (d < 60*60);
			}
			if(reached && target.getComponent(EnemySubmarine.class)!=null)
			{
				++found;
				// The enemy leaves items at once, so later scans in the same chain cannot pick it
				// up twice.
				all.removeIndex(i);
				spawnDebris(target); 
				
				target.setTimeScale(1);
				
				final EnemySubmarine enemy = target.getComponent(EnemySubmarine.class);
				enemy.healthComponent.setHp(-1);
				
				playBonusSound(enemy);
				final String bonusArea = "coinValue";
				int bonus = enemy.params.getInt(bonusArea, 0);
				if (bonus > 0) { // 有金币
					GameScene bc = GameScene.current();
					if (bc != null) {
						float top = target.getY()+enemy.getScaledTop();
						bc.spawnEffect(target.getX(), top, bonus);
						GameScene.beginTimedEffect(bonus);
					}
				}
				
				SpineComponent sc = (SpineComponent) target.getSystemComponent(Subsystem.RENDER);
				p ts = sc.getAnimationState();
				SpineInfo data = enemy.getSpineData();
				final String animName = data.getParam("die");
				ts.m(animName, false);
				// Each hit enemy's own event, with 0.31f, adds its position and score to the chain
				// and calls propagateChain again from that enemy.
				ts.p().d(
				new e0(animName, 0.31f,
						chain){
					@Override
					public final boolean b() {
						combo.record(enemy);
						chain.sumX += target.getX();
						chain.sumY += target.getY();
						chain.count++;
						chain.accumulate(enemy.getScore());
						addScore(enemy.getScore());
						propagateChain(chain, target);
						showFloatingText("+"+enemy.getScore(), target.getX(), target.getY());
						return true;
					}
				});
				ts.f(new m() {
					@Override
					public final void a(int trackIndex, int loopCount) {
						target.addAction(new Action() {
							@Override
							public boolean act(float delta) {
								target.clearComponents();
								target.remove();
								PoolCache.releaseComponent(target);
								return true;
							}
						});
					}
				});
			}
		}
		// remaining counts the calls the chain still owes: each call adds what it found and uses
		// up itself. A source that finds 2 enemies leaves 1; when each of them finds none, it
		// drops to 0 and then -1, and the chain closes with count 3 and a bonus of 2 times factor.
		chain.remaining += (found-1);
		if(chain.remaining<0) {
			final int count = chain.count;
			// A player's shot opens its chain with count 0, so a shot that reaches nothing closes
			// at once with no bonus.
			addScore(count<2?0:(count-1)*chain.factor);
			if(chain.count>=2) {
				chain.averageX();
				chain.averageY();
			}
			bus.update(8, chain.count);
		}
	}

	/**
	 * Publishes the score through the shared samplesI under id 4. In the timed mode, reaching the
	 * target trigger ends the level: enemy bullets burst after 0.01–0.4 s, on-screen submarines
	 * are destroyed after 0.01–0.5 s, and the result shows after 0.4 s.
	 */
	final void addScore(int value) {
		if(targetReached)
			return;
		score += value;
		samplesI.minCount = score;
		GameScene instance = GameScene.current();
		if(instance!=null) {
			instance.getEventQueue().dispatch(samplesI, 
				4);
		}
		if(LevelRules.isScoreCapped(mode))
			return;
		final int targetScore = levelData.getTriggerInt("target", 1);
		if(score>=targetScore && !targetReached) {
			// The latch is set before the destroyTarget calls below run, so those kills add
			// nothing to the score.
			targetReached = true;
			PlatformCalls.sendCommandE(37);
			Array<ComponentActor> all = getType2Bullets();
			for(int i=all.size; --i>=0; ) {
				final ComponentActor tL2 = all.get(i);
				addAction(Actions.delay(
					MathUtils.random(0.01f, 0.4f), new Action(){
						@Override
						public boolean act(float delta) {
							spawnExplosion(tL2.getX(), tL2.getY());
							AlphaAction fade = Actions.alpha(0f, 0.15f);
							RunnableAction removal = Actions.run(new Runnable() {
								@Override
								public void run() {
									tL2.clearComponents();
									tL2.remove();
									PoolCache.releaseComponent(tL2);
								}
							});
							tL2.addAction(Actions.sequence(
								fade, removal));
							return true;
						}
				}));
			}
			all.clear();
			all = super.getItems();
			for(int i=all.size; --i>=0; ) {
				final ComponentActor target = all.get(i);
				final float tx = target.getX();
				CharComponent charV = target.getComponent(EnemySubmarine.class);
				if(charV==null) {
					all.removeIndex(i);
					target.clearComponents();
					target.remove();
					continue;
				}
				// The on-screen margin is the enemy's box width: with boxWidth 100, x from -100 to
				// 900 is destroyed.
				float vx = charV.getCharData().boxWidth;
				if(tx<-vx) {
					continue;
				}
				if(tx>800+vx) {
					continue;
				}
				addAction(Actions.delay(
					MathUtils.random(0.01f, 0.5f),
					new Action() {
						@Override
						public boolean act(float delta) {
							spawnExplosion(target.getX(), target.getY());
							destroyTarget(target);
							return true;
						}
					}));
			}
			bus.update(4, null);
			GameScene.current().setEnabled(false);
			addAction(Actions.delay(0.4f, new Action() {
				@Override
				public boolean act(float delta) {
					showResult();
					return true;
				}
			}));
			
		}
	}

	/**
	 * The text rises 80 units while fading over 0.4 s, then removes itself.
	 */
	final void showFloatingText(CharSequence chars, float tx, float ty) {
		Platform pf = Platform.getInstance();
		BitmapTextActor instance = new BitmapTextActor(Platform.loadFont("font.fnt"), chars);
		instance.addAction(Actions.sequence(Actions.parallel(
				Actions.moveBy(0, 80, 0.4f),
				Actions.alpha(0, 0.4f)),
				Actions.removeActor()));
		addActor(instance);
		instance.setPosition(tx, ty);
	}

	/**
	 * lastChain mirrors combo.count; frameCount spaces out those checks.
	 */
	int lastChain = 0;
	int frameCount = 0;
	
	/**
	 * Pausing freezes everything, including child actions. After the end latch only the actors and
	 * bullet effects advance; otherwise the timer (timed mode), the spawner (unless frozen),
	 * collisions and the offscreen cleanup run in that order.
	 */
	@Override
	public final void act(float delta) {
		if(paused)
			return;
		super.act(delta);
		getBulletEffects().update(delta);
		if(targetReached)
			return;
		if(!LevelRules.isScoreCapped(mode)) {
			timer.update(delta);
		}
		if(!bonusActive) {
			ComponentActor sub = spawner.advance(delta);
			if(sub!=null) {
				addItem(sub);
			}
		}
		Array<ComponentActor> esubs = super.getItems();
		Array<ComponentActor> eBullets = getType2Bullets();
		final Array<ComponentActor> weapons = getType1Bullets();
		final ComponentActor me = getTarget();
		if(me != null) {
			// esub碰撞检测
			for(int u = weapons.size; --u>=0; ) {
				final ComponentActor target = weapons.get(u);
				Block block2 = target.getComponent(Block.class);
				final float by2 = target.getY();
				// A shot is recycled once its y plus half its block height falls below 0.
				if(by2+block2.getHeight()/2 < 0) {
					weapons.removeIndex(u);
					target.clearComponents();
					target.remove();
					PoolCache.releaseComponent(target);
					continue;
				}
				boolean collided = false;
				// 与敌方子弹碰撞
				int found2 = 1;
				boolean b2 = false;
				float sumX = target.getX();
				float sumY = target.getY();
				for(int s = eBullets.size; --s>=0;) { 
					final ComponentActor tL2 = eBullets.get(s);
					Block block1 = tL2.getComponent(Block.class);
					b2 = false;
					if(block1!=null){
						Actor actor = block1.getOwner();
						Actor actor2 = block2.getOwner();
						if(actor!=null && actor2!=null) {
							float left1 = actor.getX()+block1.getOffsetX();
							float left2 = actor2.getX()+block2.getOffsetX();
							float bot1 = actor.getY()+block1.getOffsetY();
							float bot2 = actor2.getY()+block2.getOffsetY();
							// Axis-aligned overlap of the two offset boxes; every enemy bullet the
							// shot touches is removed.
							b2 = (left1 < left2+block2.getWidth() && left2 < left1
								+block1.getWidth() && bot1 < bot2+block2.getHeight()
								&& bot2 < bot1+block1.getHeight());
						}
					}
					if(b2) {
						++found2;
						sumX += tL2.getX();
						sumY += tL2.getY();
						eBullets.removeIndex(s);
						collided = true;
						tL2.clearComponents();
						tL2.remove();
						PoolCache.releaseComponent(tL2);
					}
				}// end of for s
				if(collided) {
					weapons.removeIndex(u);
					target.clearComponents();
					target.remove();
					// The explosion sits at the average of the shot and the bullets it hit: a shot
					// at (100,200) hitting one bullet at (110,220) averages (105,210) and explodes
					// at (105,195).
					float d = found2;
					sumX /= d;
					sumY /= d;
					spawnExplosion(sumX, sumY-15);
					final int chainFactor = levelData.getTriggerInt("chainFactor", 1);
					Chain chain = new Chain(target.getX(), target.getY());
					chain.count = 0;
					chain.factor = chainFactor;
					// The shot itself is the chain's source, so submarines within 60 units of its
					// box centre are also destroyed.
					propagateChain(chain, target);
					PlatformCalls.sendCode(2);
					continue;
				}
				sumX = target.getX();
				sumY = target.getY();
				for(int v = esubs.size; --v>=0; ) {
					final ComponentActor tL2 = esubs.get(v);
					final EnemySubmarine subC = tL2.getComponent(EnemySubmarine.class);
					Actor actor = block2.getOwner();
					b2 = false;
					if(actor!=null && subC!=null){
						Actor actor2 = subC.getOwner();
						subC.getCharData();
						// The submarine's box starts at x+getScaledRight() and
						// y+getScaledBottom(), with getScaledLeft() and getScaledTop() used as its
						// width and height.
						float spx2 = actor2.getX()+subC.getScaledRight();
						float spy2 = actor2.getY()+subC.getScaledBottom();
						float left2 = spx2;
						float left1 = actor.getX()+block2.getOffsetX();
						float bot2 = spy2;
						float bot1 = actor.getY()+block2.getOffsetY();
						b2 = (left2 < left1+block2.getWidth()
								&& left1 < left2 + subC.getScaledLeft()
								&& bot2 < bot1+block2.getHeight()
								&& bot1 < bot2+subC.getScaledTop());
					}
					if(b2) { // 命中esub
						collided = true;
						subC.healthComponent.setHp(-1);
						destroyTarget(tL2);
						// Only the first submarine hit is destroyed by a given shot.
						break;
					}
				}// end of for v
				if(collided) {
					weapons.removeIndex(u);
					target.clearComponents();
					target.remove();
					float d = 1;
					sumX /= d;
					sumY /= d;
					spawnExplosion(sumX, sumY-15);
				}
			}// end of for u
			// 敌方子弹与主角碰撞
			for(int j=eBullets.size; --j>=0;) {
				final ComponentActor target = eBullets.get(j);
				Block block2 = target.getComponent(Block.class);
				if(!isOffscreen(target)) {
					// 碰撞检测1
					Actor actor = block2.getOwner();
					ComponentActor leviathan = getTarget();
					boolean b2 = false;
					if(leviathan!=null){
						RectHitComponent body2 = (RectHitComponent) leviathan
							.getSystemComponent(Subsystem.HIT);
						float left2 = leviathan.getX()+body2.x;
						float bot2 = leviathan.getY()+body2.y;
						float left1 = actor.getX()+block2.getOffsetX();
						float bot1 = actor.getY()+block2.getOffsetY();
						b2 = (left1 < left2+body2.width && left2 < left1
							+block2.getWidth() && bot1 < bot2+body2.height
							&& bot2 < bot1+block2.getHeight());
					}
					if(!b2) {
						continue;
					}
					damagePlayer(block2.getPoints());
				}
				eBullets.removeIndex(j);
				target.clearComponents();
				target.remove();
				PoolCache.releaseComponent(target);
			}// end of for j
		}
		// 移除越界子弹和越界esub
		esubs = super.getItems();
		eBullets = getType2Bullets();
		// This cleanup also runs when there is no player target.
		for(int i=eBullets.size; --i>=0; ) {
			final ComponentActor target = eBullets.get(i);
			if (!isOffscreen(target)) {
				continue;
			}
			target.clearComponents();
			eBullets.removeIndex(i);
			target.remove();
		}
		// 越界esub处理, 是否计入“连击”指标
		for(int j=esubs.size; --j>=0;) {
			final ComponentActor target = esubs.get(j);
			SpineComponent sc = (SpineComponent) target.getSystemComponent(Subsystem.RENDER);
			if(sc == null) {
				continue;
			}
			f0 skeleton = sc.getSkeleton();
			final float tx = target.getX();
			boolean b = false;
			// Submarines are dropped 120 units past an edge, left or right depending on
			// skeleton.n(). Escaped submarines are still passed to combo.record.
			b = skeleton.n()?tx+120<0:tx-120>=800;
			if(!b)
				continue;
			EnemySubmarine enemy = target.getComponent(EnemySubmarine.class);
			this.combo.record(enemy);
			esubs.removeIndex(j);
			target.clearComponents();
			target.remove();
		}
		if(!targetReached) {
			// The first check comes on the 12th frame; after that frameCount restarts at 2, so
			// checks follow every 10 frames.
			if(frameCount++>10) {
				frameCount -= 10;
				final int lastChain = this.lastChain;
				if(lastChain!=combo.count) {
					this.lastChain = combo.count;
				}
			}
		}
		bus.update(2, delta);
	}
	
	/**
	 * Does nothing without a RectHitComponent. Otherwise it places one explosion scaled 1–2.5 at
	 * the box's vertical centre minus 15, then 2–4 smaller ones at a random angle and a radius
	 * from a quarter to two thirds of the box width (15–40 for width 60), added 0.02 s apart.
	 */
	private final void spawnDebris(ComponentActor target) {
		final float x = target.getX();
		final float y = target.getY();
		RectHitComponent body = target.getComponent(RectHitComponent.class);
		if(body==null) {
			return;
		}
		final float top = y+body.height/2;
		Actor e = spawnExplosion(x, top-15);
		e.setScale(MathUtils.random(1f, 2.5f));
		int n = MathUtils.random(2, 4);
		for(int i=0; i<n; ++i) {
			final float r = MathUtils.random(body.width/4f, body.width*2f/3f);
			final float px, py;
			int angle = MathUtils.random(0, 360);
			px = x+r*MathUtils.cosDeg(angle);
			py = (top+r*MathUtils.sinDeg(angle))-15;
			final Actor debris = EffectFactory.createEffectByName("eSubQiantingbaozha", "animation");
			debris.setPosition(px, py);
			Action task = new Action(){
				@Override
				public boolean act(float delta) {
					addActor(debris);
					return true;
				}
			};
			debris.setScale(MathUtils.random(0.8f, 1.2f));
			addAction(Actions.delay(0.02f*i, task));
		}
	}
	
	/**
	 * Registered on the player's animation state both at death and at revive; its a() runs
	 * checkGameOver, which does nothing while the player is alive.
	 */
	final n animListener = new m() {
		@Override
		public final void a(int trackIndex,
				int loopCount) {
			checkGameOver();
		}
	};
	
	final StringBuilder textBuilder = new StringBuilder();
	
	/**
	 * param is read as a Samples.Sample for every id. Handles 8 and 9 for pause and resume, 5 for
	 * items, 150 for result values, 132 for the end of a freeze and 51 for pause or revive; it
	 * returns false for any other id.
	 */
	@Override
	public final boolean onMessage(int msgId, Object param) {
		Samples.Sample dataI = (Samples.Sample) param;
		switch(msgId) {
		case 8: {
			paused = true;
			PlatformCalls.sendCommandE(37);
		} break;
		case 9: {
			paused = false;
		} break;
		case 5: {
			ComponentActor me = getTarget();
			EffectHolder sc = me.getComponent(EffectHolder.class);
			if(sc==null) {
				sc = new EffectHolder();
				me.addComponent(sc);
			}
			// minCount picks the item: 1 freeze, 0 bomb, 5 portal, 2 heal, 3 shield; an unknown
			// item returns true without a tracker update.
			switch(dataI.minCount) {
			case 1: {
				sc.addEffect(new StatusEffect.RewardEffect(ItemConfig
					.getEffectTime(1)));
			}
			{
				Array<ComponentActor> all = super.getItems();
				for(int i=all.size; --i>=0; ) {
					ComponentActor e = all.get(i);
					HpComponent hp = (HpComponent) e.getPart("hp");
					if(hp!=null && hp.isAlive()) {
						// Living enemies stop by time scale 0, and bonusActive halts the spawner
						// until message 132.
						e.setTimeScale(0);
					}
				}
				EffectHolder.spawnIceActor();
				addAction(Actions.delay(0.1f, new Action() {
					@Override
					public boolean act(float delta) {
						notifyHud();
						return true;
					}
				}));
			} // 冻结场上的敌人
				bonusActive = true;
				break;
			case 0: {
				final ComponentActor sa;
				final SpineInfo config = Platform.getInstance().getGameData().getSpine("BufBomb");
				sa = EffectFactory.createEffect(
					config, "animation");
				// The bomb effect sits at (400,0), and bombAll runs when its 0.5f event fires.
				sa.setPosition(800/2, 0);
				addActor(sa);
				p ts = ((SpineComponent) sa.getSystemComponent(Subsystem.RENDER)).getAnimationState();
				ts.p().d(
				new e0(
					config.getParam("animation"), 0.5f, null)
				{
					@Override
					public final boolean b() {
						bombAll();
						return true;
					}
				});
			} break;
			case 5: {
				sc.addEffect(new StatusEffect.ShieldEffect(1.5f));
				String text = "BufPortal";
				String tag = "animation";
				Actor actor;
				final ComponentActor e = getTarget();
				final float tx0 = e.getX(), ty0 = e.getY();
				actor = (Actor) EffectFactory.createEffectByName(text, tag);
				actor.setPosition(tx0, ty0);
				addActor(actor);
				e.setVisible(false); // 隐藏主角
				// The portal jumps 400 units toward the other half: x=500 goes to 100. The second
				// portal shows after 0.25 s, and the player reappears there 0.15 s later.
				final float tx1 = tx0<400?tx0+400:tx0-400, ty1 = ty0;
				final Actor actor2;
				actor2 = (Actor) EffectFactory.createEffectByName(text, tag);
				actor2.setPosition(tx1, ty1);
				DelayAction delay0 = Actions.delay(0.25f);
				DelayAction delay1 = Actions.delay(0.15f);
				Action wrap = new Action() {
					@Override
					public boolean act(float delta) {
						e.setPosition(tx1, ty1);
						e.setVisible(true);
						return true;
					}
				};
				addAction(Actions.sequence(delay0,
						new Action() {
					@Override
					public boolean act(float delta) {
						addActor(actor2);
						return true;
					}
				}, delay1, wrap));
			}
			break;
			case 2: {
				sc.addEffect(new StatusEffect.HpHealEffect(ItemConfig.getMaxSlots()));
			} break;
			case 3: {
				sc.addEffect(new StatusEffect.ShieldEffect(ItemConfig.getEffectTime(3)));
			} break;
			default:
				return true;
			}
			bus.update(5, dataI.minCount);
		} break;
		case 150: {
			Object payload = dataI.payload;
			// The result values are written back into the payload, so the sender reads them from
			// the same Sample.
			if(payload==null || payload instanceof VarStore) {
				dataI.payload = fillResult((VarStore) payload);
			}
		} break;
		case 132: {
			Array<ComponentActor> all = super.getItems();
			for(int i=all.size; --i>=0; ) {
				EffectHolder.removeIceBlock(all.get(i));
			}
			EffectHolder.playIceBreak();
			GameScene bc = GameScene.current();
			if(bc!=null) {
				bc.clearTracked();
			}
			// Lets act() resume spawning submarines.
			bonusActive = false;
		} break;
		case 51:
			// minCount 0 pauses. 1 revives: it restores health, registers animListener again,
			// resets the timer and clears the end latch so scoring and collisions resume.
			if(dataI.minCount==0) {
				paused = true;
			}else if(dataI.minCount==1) {
				// continue playing //
				ComponentActor playerActor = player.getOwner();
				final HpComponent health = player.healthComp;
				SceneHelper.prepare(health);
				// 显示复活效果
				SceneHelper.attachEffect(playerActor);
				SceneHelper.playIdleSpine(playerActor).getAnimationState().l(animListener);
				timer.reset();
				targetReached = false;
				paused = false;
				PlatformCalls.sendCode(32);
				bus.update(6,
						null);
			}
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * Running state of one chain reaction, shared by every event it schedules until remaining
	 * falls below 0.
	 */
	static final class Chain {
		/** 分数叠加因子 */
		int factor = 1;
		/** 
		 * 爆炸连坐的总点数
		 * */
		int total;
		/** 爆炸连坐数量 */
		int count;
		/**
		 * 爆炸连坐位置之和
		 */
		float sumX, sumY;
		
		/**
		 * Both averages divide by count, which a shot's chain sets to 0.
		 */
		final float averageX() {
			return sumX / count;
		}
		
		final float averageY() {
			return sumY / count;
		}
		
		/** 加分 */
		final int accumulate(int value) {
			total += value;
			if(count<2) {
				return total;
			}
			int delta = (count-1)*factor;
			return delta + total;
		}
		
		/**
		 * value is the first enemy's score, shown when its event fires; remaining holds the
		 * pending propagateChain calls.
		 */
		int value;
		int remaining;
		
		Chain(float x, float y) {
			sumX = x; sumY = y;
			count = 1;
			remaining = 0;
		}
	}
	
	/**
	 * A single Sample reused for each score dispatch; addScore overwrites its minCount before each
	 * send.
	 */
	final Samples.Sample samplesI = new Samples.Sample();
	
}
