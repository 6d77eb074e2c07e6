/*
 * Drives one enemy tower actor on the battlefield by choosing one of several behaviour-tree
 * builders, each of which wires Spine animation callbacks and returns a root task for update to
 * tick every frame. The caller constructs the tower, calls initialize (which creates the HP
 * component, resolves the emit slot and registers listeners), builds a tree, and hands it to
 * setBehavior. Every tree puts a death check first, then walking toward or patrolling around x
 * 400, then timed attack animations whose callbacks spawn pooled bullets or spend the
 * battlefield's HP. The state field records which builder ran; reportState and playAnim read it to
 * pick platform codes.
 */
package com.game.newworld.tower;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.i0;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.o;
import com.esotericsoftware.spine.p;
import com.esotericsoftware.spine.p0;
import com.esotericsoftware.spine.s;
import com.esotericsoftware.spine.u;
import com.esotericsoftware.spine.attachments.e;
import com.alralor.scene.HudFactory;
import com.alralor.scene.SkeletonActor;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.EventHandler;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.CharData;
import com.vellalio.smafdz.newworld.Cooldown2;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.EffectFactory;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.LinearMotion;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineFactory;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.SpriteDef;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.tree.core.BaseTask;
import com.alralor.scene.tree.core.Resettable;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;
import com.alralor.scene.tree.core.composites.Parallel;
import com.alralor.scene.tree.core.composites.Selector;
import com.alralor.scene.tree.core.composites.ShortResumableSequence;
import com.alralor.scene.tree.core.decorators.Repeat;

/**
 * 角色定义相关信息
 * 泛化的攻击角色的定义所有内容
 */

public class Tower extends CharComponent {
	/**
	 * Created from the pool in initialize; every death node reads it, so initialize must run
	 * before any tree is ticked.
	 */
	HpComponent health;
	Config config;
	/**
	 * Set to 1 to 6 by the tree builders (attack 1, dual shoot 2, shoot 3, quick attack 4, patrol
	 * 5, melee 6); 0 until one runs, and reportState and playAnim then send nothing.
	 */
	int state;
	/**
	 * Resolved from the configured emitSlot name in initialize; stays null when none is
	 * configured, which disables spawnEmitBullet.
	 */
	p0 emitSlot;
	/**
	 * Root task ticked by update and reset by onHit when drawBack is set; null until setBehavior
	 * is called.
	 */
	Task behavior;
    
    /**
     * The actor from setupEntity is made non-touchable, so input events pass through it.
     */
    public Tower(Config config) {
    	super(config.getCharacterData());
    	this.config = config;
    	Actor entity = setupEntity();
    	entity.setTouchable(Touchable.disabled);
	}
    
	/**
	 * In milliseconds; the builders divide by 1000, so the default 1000 gives a one-second timer.
	 */
	private int getAttackInterval() {
		return getConfigInt("attackInterval", 1000);
	}
	private int getBulletSpeed() {
		return getConfigInt("bulletSpeed", 220);
	}
	private int getPower() {
		return config.getInt("power", 1);
	}
	private int getMoveSpeed() {
		return getConfigInt("moveSpeed", 10);
	}
	private int getConfigInt(String key, int defaultValue) {
		return config.getInt(key, defaultValue);
	}
	
	/**
	 * Assumes the owner's RENDER subsystem component is a SpineComponent; any other type throws
	 * ClassCastException.
	 */
	private static p getAnimState(Tower tower) {
		return ((SpineComponent) tower.getOwner().getSystemComponent(Subsystem.RENDER)).getAnimationState();
	}
	/**
	 * Reuses buildCoreTree and only adds the damage hook: the e0 built from the attack animation
	 * param and 0.6f is passed to ar.p().d, and its b() calls emitPower, so each attack the
	 * animation reports spends battlefield HP.
	 */
	final Task buildAttackTree(final Tower tower) {
		state = 1;
		final p ar = getAnimState(tower);
		final SpineInfo conf = getSpineData();
		ar.p().d(new e0(conf.getParam("attack"), 0.6f, null) {
			@Override
			public final boolean b() {
				emitPower();
				return false;
			}
		});
		return buildCoreTree(tower);
	}

	/**
	 * Walks toward x 400 until within attackR, then loops a timed shoot; the shoot animation's
	 * hook fires bullets from the emit slot, and the listener below reports move-animation events
	 * to the platform.
	 */
	public final Task buildShootTree(final Tower tower) {
		state = 3;
		ComponentActor entity = tower.getOwner();
		final f0 my = getRenderComponent(entity).getSkeleton();
		final p ar = getAnimState(tower);
		final SpineInfo conf = getSpineData();
		final String moveAnim = conf.getParam("move");

		Task dieTask = createDieNode();
		// On first arrival inside the range, the idle animation param is passed to ar.m once; the
		// task's done counter blocks repeats until reset.
		Task moveTask = new RangeCheckTask(tower, getConfigInt("attackR", 0)) {
			@Override protected void onReached() {
				ar.m(conf.getParam("idle"), true);
			}
		};
		// Towers starting right of 400 walk left: a moveSpeed of 10 at x 600 gives velocity -10,
		// and my.f(true) is called.
		int speed = getMoveSpeed();
		float startX = entity.getX();
		if (startX > 400) {
			speed = -speed;
			my.f(true);
		}
		
		Task walkTask = new LinearMotion(entity).setVelocity(speed, 0);
		Selector moveOrStopTask = new Selector(moveTask, walkTask);
		
		// For example an attackInterval of 1500 gives 1.5, used as both the cooldown length and
		// its fill ratio.
		final float spinInterval = getAttackInterval()/1000f;
		Task spinThenIdleTask = new TimedTask(new Cooldown2(spinInterval).setFlag(true).setFillRatio(spinInterval)) {
			@Override
			public void onComplete() {
				ar.m(conf.getParam("shoot"), false);
				ar.h(conf.getParam("idle"), true);
			}
		};

		// The walk-or-stop selector must succeed (range reached) before the repeated shoot timer
		// starts.
		Task moveOrShootTask = new ShortResumableSequence(moveOrStopTask, new Repeat(spinThenIdleTask));
		
		final String winAnim = "idle";
		// Fails while the battlefield is not lost so the selector falls through to moving and
		// shooting; once lost it plays the win idle a single time and keeps succeeding.
		Task winnerTask = new BaseTask() {
			int done = 0;
			@Override
			public Status tick(float delta) {
				if (!getBattlefield().isLost()) {
					return Status.Failure;
				}
				// 攻击者取胜
				if (done == 0) {
					done++;
					ar.m(conf.getParam(winAnim), true);
				}
				return Status.Success;
			}
			@Override
			public void reset() {
				done = 0;
			}
		};
		
		// Order matters: death wins over victory, and victory stops any further moving or
		// shooting.
		Task d = new Selector(dieTask, winnerTask, moveOrShootTask);
		final String hitName = "shoot";
		ar.m(conf.getParam("move"), true);
		
		// At 0.5f into the shoot animation's hook, b() fires a bullet along the emit slot's angle.
		ar.p().d(new e0(conf.getParam(hitName), 0.5f, null) {
			@Override
			public final boolean b() {
				fireUpward();
				return false;
			}
		});
		
		// Only events on the move animation are handled. Callback b takes a fresh id from the
		// static nextId, which all towers share, so each run of the move animation reports under
		// its own id; the other two callbacks reuse that eventId.
		ar.f(new m() {
			@Override
			public final void a(int trackIndex) {
				o trackState = ar.i(trackIndex);
				String name = trackState.a().f();
				if (name.equals(moveAnim)) {
					PlatformCalls.sendStop(eventId);
				}
			}
			// The pair message is sent here only when trackState.b() is true for that track.
			@Override
			public final void a(int trackIndex, int loopCount) {
				o trackState = ar.i(trackIndex);
				String name = trackState.a().f();
				if (name.equals(moveAnim)) {
					boolean end = trackState.b();
					if (end) {
						PlatformCalls.sendPair(53, eventId);
					}
				}
			}
			@Override
			public final void b(int trackIndex) {
				o trackState = ar.i(trackIndex);
				String name = trackState.a().f();
				if (name.equals(moveAnim)) {
					eventId = nextId++;
					PlatformCalls.sendPair(53, eventId);
				}
			}
		});
		
		return d;
	}
	
	/**
	 * Defaults to 0 when coinValue is missing.
	 */
	public final int getCoinValue() {
		return config.getInt("coinValue", 0);
	}
	
	/**
	 * Static counter shared by every Tower; eventId holds this instance's current value.
	 */
	static int nextId = 1;
	int eventId;
	/**
	 * Builds the visual for a bullet on the given pooled actor, or on a freshly obtained one when
	 * vis is null. Image kinds add an image component; Spine kinds load the named skeleton and
	 * start its loop. Other kinds get no visual, but every path applies the configured scale: the
	 * default 100 gives 1.0, and 150 gives 1.5.
	 */
	private ComponentActor setupVisual(ComponentActor vis, SpriteDef spr) {
		if (vis == null) vis = PoolCache.obtainComponent();
		
		SpriteDef.RenderKind k = spr.getKind();
		if (k == SpriteDef.RenderKind.Image) {
			vis.addComponent(SpriteDef.loadImage(spr.getAnimName()));
		} 
		else if (k == SpriteDef.RenderKind.Spine) {
			String spineDef = spr.getAnimName();
			String container = spineDef;
			
			SpineComponent c = SpriteDef.loadSpine(container);
			vis.addComponent(c);
			
			final ComponentActor owner = vis;
			c.setListener(new SpineComponent.SkeletonListener() {
				@Override
				public final void onSkeletonUpdate(f0 skeleton) {
					// sync owner.rotation with bone.orient
					float rotDeg = owner.getRotation();
					skeleton.o().b(rotDeg);
				}
			});
			
			// Copies the tower skeleton's n() result into the bullet skeleton via f, tying the
			// bullet to the tower's current n() state.
			f0 skeleton = getRenderComponent(getOwner()).getSkeleton();
			c.getSkeleton().f(skeleton.n());
			// The anim name must have the form spine:param; without a colon parts[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] parts = spineDef.split(":");
			SpineInfo cc = Platform.getInstance().getGameData().getSpine(parts[0]);
			c.getAnimationState().m(cc.getParam(parts[1]), true);
		}
		
		int scale = config.getInt("scale", 100);
		vis.setScale(scale / 100f);
		return vis;
	}
	
	static void reset3() {
		
	}
	
	/**
	 * Shared by the attack and quick-attack trees: walk toward x 400 until within attackR, then
	 * repeat a timed attack animation. Damage comes only from the animation hook the caller
	 * registers, not from this tree.
	 */
	private Task buildCoreTree(Tower tower) {
		final ComponentActor entity = tower.getOwner();
		final f0 my = getRenderComponent(entity).getSkeleton();
		final p ar = getAnimState(tower);
		final SpineInfo conf = getSpineData();

		Task dieTask = createDieNode();
		// Unlike the shoot tree, reaching range here triggers no animation change.
		Task moveTask = new RangeCheckTask(tower, getConfigInt("attackR", 0));
		int speed = getMoveSpeed();
		float startX = entity.getX();
		if (startX > 400) {
			speed = -speed;
			my.f(true);
		}
		
		Task walkTask = new LinearMotion(entity).setVelocity(speed, 0);
		
		Selector moveOrStopTask = new Selector(moveTask, walkTask);
		
		final float spinInterval = getAttackInterval()/1000f;
		// Each completion passes the attack animation param to ar.m (non-looping) and then the
		// idle param to ar.h (looping).
		Task spinTask = new TimedTask(new Cooldown2(spinInterval).setFlag(true).setFillRatio(spinInterval)) {
			@Override
			public void onComplete() {
				String attack = conf.getParam("attack");
				ar.m(attack, false);
				ar.h(conf.getParam("idle"), true);
			}
		};
		
		Task moveOrShootTask = new ShortResumableSequence(moveOrStopTask, new Repeat(spinTask));
		
		// The die node is checked first each tick, so a dead tower stops moving and attacking.
		Task root = new Selector(dieTask, moveOrShootTask);
		ar.m(conf.getParam("move"), true);
		return root;
	}
	
	/**
	 * Maps three named animation events to platform codes (58, 57, 52); any other event name is
	 * ignored.
	 */
	static final class AnimationEventListener extends m {
		@Override
		public final void a(u event) {
			String eventName = event.a().a();
			
			if (eventName.equals("sawTower")) {
				PlatformCalls.sendCode(58);
			} else if (eventName.equals("chopTower")) {
				PlatformCalls.sendCode(57);
			} else if (eventName.equals("tankShoot")) {
				PlatformCalls.sendCode(52);
			}
		}
	}
	/**
	 * Reacts to being hit: an optional hit animation, an optional blood effect that tracks the
	 * tower, an optional hurt effect near the bullet, and an optional knockback that also resets
	 * the behaviour tree. Returns early when the tower has no owner actor.
	 */
	final void onHit(ComponentActor bulletActor) {
		ComponentActor entity = getOwner();
		if (entity == null) return;
		
		SpineComponent c = getRenderComponent(entity);
		f0 skeleton = c.getSkeleton();
		p animationState = c.getAnimationState();
		final SpineInfo conf = getSpineData();
		String hitAnimName = conf.getParam("hited");

		boolean update = false;
		// my.s() runs before the hit animation param is passed to ar.m, matching the order used in
		// playAnim.
		if (hitAnimName != null) {
			skeleton.s();
			animationState.m(conf.getParam("hited"), false);
		}
		
		// Blood is on by default; bloodShow 0 turns it off.
		int showBlood = config.getInt("bloodShow", 1);
		if (showBlood != 0) {
			// draw blood
			int bloodX = config.getInt("bloodOx", 0);
			int bloodY = config.getInt("bloodOy", 0);
			boolean flip = c.getSkeleton().n();
			if (flip) bloodX = -bloodX;
			float bloodScale = config.getInt("bloodScale", 100)/100f;
			String name = "Ejianxue";
			SpineInfo spi = Platform.getInstance().getGameData().getSpine(name);
			i0 spine = SpineFactory.loadSpine(spi);
			
			final ComponentActor back = entity;
			final int bloodPosX = bloodX;
			final int bloodPosY = bloodY;
			
			// Repositions on each draw, so the blood stays at the same offset from the tower while
			// it moves.
			final SkeletonActor effect = new SkeletonActor(spine) {
				@Override
				public final void draw(SpriteBatch batch, float parentAlpha) {
					setPosition(back.getX()+bloodPosX, back.getY()+bloodPosY);
					super.draw(batch, parentAlpha);
				}
			};
			
			effect.setScale(bloodScale);
			effect.setPosition(back.getX()+bloodPosX, back.getY()+bloodPosY);
			effect.getState().f(!flip);
			
			back.getParent().addActor(effect);
			effect.getSkeleton().m(spi.getParam("animation"), false);
			// The effect removes itself from its parent in this callback, so no extra cleanup is
			// needed.
			effect.getSkeleton().f(new m() {
				@Override
				public final void a(int trackIndex, int loopCount) {
					effect.remove();
				}
				
			});
		}
		
		if (bulletActor != null) {
			String name = config.getString("hurtAnimation", null);
			if (name != null) {
				String frame = config.getString("hurtName", null);
				if (frame != null) {
					float x = bulletActor.getX();
					float y = bulletActor.getY();
					// The hurt effect sits 20 units from the bullet along the tower's rotation: at
					// 0 degrees it is 20 right of the bullet, at 90 degrees 20 above.
					float r = getOwner().getRotation();
					x += MathUtils.cosDeg(r)*20;
					y += MathUtils.sinDeg(r)*20;
					Actor spr = EffectFactory.createEffectByName(name, frame);
					spr.setPosition(x, y);
					spr.setRotation(bulletActor.getRotation());
					getBattlefield().addActor(spr);
				}
			}
		}
		int drawBack = config.getInt("drawBack", 0);
		if (drawBack != 0) {
			if (entity.getTimeScale() > 0.5f) {
				float x = entity.getX();
				// Pushes the entity away from x 400: a drawBack of 30 moves x 500 to 530 and x 300
				// to 270. The move happens only while the time scale is above 0.5.
				x = x > 400 ? x+drawBack : x - drawBack;
				entity.setX(x);
			}
			// The tree is reset even when the slowed time scale skips the push, so any drawBack
			// value restarts the behaviour.
			update = true;
		}
		if (update) {
			if (behavior instanceof Resettable) {
				((Resettable) behavior).reset();
			}
		}
	}
	
	/**
	 * Deducts this tower's power (default 1) from the battlefield's HP through spendHp.
	 */
	final void emitPower() {
		TowerGroup group = getBattlefield();
		int power = getPower();
		group.spendHp(power);
	}
	
	
	/**
	 * Patrols between the screen edges, turning at each limit and, while within 240 of x 400,
	 * shooting on roughly one tick in ten. The first leg heads away from the side the tower starts
	 * on.
	 */
	final Task buildPatrolTree(final Tower tower) {
		state = 5;
		final ComponentActor entity = tower.getOwner();
		final SpineComponent render = getRenderComponent(entity);
		final f0 my = render.getSkeleton();
		final p ar = render.getAnimationState();
		final SpineInfo conf = getSpineData();
		int moveSpeed = getMoveSpeed();
		Task dieTask = createDieNode();
		/*  如果到达一定的位置 发射远程攻击 */
		final String moveAnim = "move";

		// Succeeds only on the ticks that fire: for x from 160 to 640 each tick has a 10% chance,
		// and outside that range it never fires.
		Task shootTask = new Task() {
			@Override
			public Status tick(float delta) {
				float screenMid = 400;
				float dst = Math.abs(entity.getX()-screenMid);
				boolean closeToMid = dst <= 240;
				boolean isShootTurn = closeToMid && MathUtils.randomBoolean(0.1f);
				if (isShootTurn) {
					// 发射子弹
					fireBullet(my);
					return Status.Success;
				} else {
					return Status.Failure;
				}
			}
		};

		LinearMotion right = new LinearMotion(entity).setVelocity(moveSpeed, 0);
		LinearMotion left = new LinearMotion(entity).setVelocity(-moveSpeed, 0);
		
		float texWidth = tower.getCharData().boxWidth;
		// Keeps the half width inside 0..800: a getCharData().boxWidth of 100 at scale 0.5 gives
		// limits of 25 and 775.
		float halfWidth = texWidth * entity.getScaleX()/2;
		float leftLimit = halfWidth;
		float rightLimit = 800 - halfWidth;
		// Succeeds once x reaches the left limit and then calls my.f(false); the right bound
		// mirrors this with my.f(true).
		Task leftBound = new Task() {
			@Override
			public Status tick(float delta) {
				boolean backOnLeft = entity.getX() <= leftLimit;
				if (backOnLeft) {
					my.f(false);
				}
				return backOnLeft ? Status.Success:Status.Failure;
			}
		};
		Task rightBound = new Task() {
			@Override
			public Status tick(float delta) {
				boolean backOnRight = entity.getX() >= rightLimit;
				if (backOnRight) {
					my.f(true);
				}
				return backOnRight ? Status.Success:Status.Failure;
			}
		};
		// Each step either shoots or moves left, then moves left again, so a shot does not cost a
		// movement step.
		Task leftMover = new ShortResumableSequence(new Selector(shootTask, left), left);
		Task rightMover = new ShortResumableSequence(new Selector(shootTask, right), right);
		ShortResumableSequence moveTask;
		
		// 后面两配路径是无限循环的
		float startX = entity.getX();
		// Each leg's selector is reset right after it succeeds, so its bound check and mover start
		// fresh the next time the sequence reaches it.
		if (startX > 400) {
			my.f(true);
			// 左, 右, 左, 右, ...
			Selector m2 = new Selector(leftBound, leftMover);
			Selector m1 = new Selector(rightBound, rightMover);
			
			Task[] list = new Task[] { m2, new Task() {
						@Override public Status tick(float delta) { 
							m2.reset(); 
							return Status.Success; 
						}
			}, m1, new Task() {
				@Override public Status tick(float delta) { 
					m1.reset(); 
					return Status.Success; 
				}
			} };
			moveTask = new ShortResumableSequence(list);
		} else {
			my.f(false);
			// 右, 左, 右, 左, ...
			Selector m1 = new Selector(rightBound, rightMover);
			Selector m2 = new Selector(leftBound, leftMover);
			Task[] list = new Task[] { m1, new Task() {
				@Override public Status tick(float delta) { 
					m1.reset(); 
					return Status.Success; 
				}
			}, m2, new Task() {
				@Override public Status tick(float delta) {
					m2.reset(); 
					return Status.Success; 
				}
			}};
			moveTask = new ShortResumableSequence(list);
		}

		ar.m(conf.getParam(moveAnim), true);
		// With offset 0 on the move animation, the hook's b() sends platform code 14.
		ar.p().d(new e0(conf.getParam(moveAnim), 0, null) {
			@Override
			public final boolean b() {
				PlatformCalls.sendCode(14);
				return false;
			}
		});
		
		float fp = 1.0397052f;
		ar.c(fp);
		
		return new Selector(dieTask, moveTask);
	}

	/**
	 * Advances the behaviour tree by delta each frame; does nothing until setBehavior has been
	 * called.
	 */
	@Override
	public final void update(float delta) {
		Task task = behavior;
		if (task != null) {
			task.tick(delta);
		}
	}

	/**
	 * Fires a pooled bullet from the tower's own position rather than the emit slot, using the
	 * bullet definition named by the character data's config entry. It flies horizontally and
	 * falls under gravity.
	 */
	final void fireBullet(f0 my) {
		Actor entity = getOwner();
		CharData cd = getCharData();
		
		ComponentActor bulletActor = PoolCache.obtainComponent();
		SpriteDef spr = Platform.getInstance().getGameData().getBullet(cd.getString("config", null));
		setupVisual(bulletActor, spr);
		float x = entity.getX();
		float y = entity.getY();
		bulletActor.setPosition(x, y);
		
		Block bc = PoolCache.obtain(Block.class);
		bc.withDef(spr);
		bc.setCombo(2);
		bc.setPoints(getPower());
		bulletActor.addComponent(bc);
		float scz = config.getInt("scale", 100) / 100f;
		HudFactory.applyScale(bulletActor, bc, scz);
		
		MotionComponent bm = PoolCache.obtain(MotionComponent.class);
		float dirX = getBulletSpeed();
		// The bullet moves toward negative x when my.n() is true: with the default speed 220 the
		// velocity becomes -220, otherwise +220.
		int dir = my.n() ? -1 : +1;
		dirX *= dir;
		bm.velocityX = dirX;
		bm.velocityY = 0;
		bm.accelX = 0;
		// Constant downward acceleration gives the shot an arc starting from a flat launch.
		bm.accelY = -300;
		bm.timeScale = 1;
		bulletActor.addComponent(bm);
		
		getBattlefield().addShot(bulletActor);
		PlatformCalls.sendCode(13);
	}
	
	/**
	 * Sends 17 for states 1, 2 and 4, 18 for 3 and 5, and 2 for 6; any other state, including the
	 * unset 0, sends nothing.
	 */
	final void reportState() {
		int code;
		switch (state) {
			case 1:
			case 2:
			case 4:
				code = 17;
				break;
				
			case 3:
			case 5:
				code = 18;
				break;
				
			case 6:
				code = 2;
				break;
				
			default:
				return;
		}
		PlatformCalls.sendCode(code);
	}
	
	/**
	 * The clear, remove and pool release run from the actor's action queue on a later act step,
	 * not inside the caller. After the release the actor belongs to the pool and must not be used
	 * by this tower again.
	 */
	final void removeAndRecycle() {
		final ComponentActor entity = getOwner();
		entity.addAction(Actions.run(new Runnable() {
			@Override
			public final void run() {
				entity.clearComponents();
				entity.remove();
				PoolCache.releaseComponent(entity);
			}
		}));
	}
	
	
	/**
	 * Plays a one-shot animation at normal time scale and recycles the tower when the listener's
	 * loop callback fires. It returns early if there is no owner, and sends code 51 for the shoot
	 * state and 13 for the patrol state only.
	 */
	final void playAnim(String name) {
		ComponentActor entity = getOwner();
		if (entity == null) return;
		entity.setTimeScale(1);
		SpineComponent c = getRenderComponent(entity);
		p ar = c.getAnimationState();
		SpineInfo cfg = getSpineData();

		f0 my = c.getSkeleton();
		my.s();
		ar.m(cfg.getParam(name), false);
		//death on animation end
		ar.f(new m() {
			@Override
			public final void a(int trackIndex, int loopCount) {
				removeAndRecycle();
			}
		});
		
		int code = 0;
		switch (state) {
			case 3:
				code = 51;
				break;
			case 5:
				code = 13;
				break;
			default:
				return;
		}
		
		PlatformCalls.sendCode(code);
	}
	
	/**
	 * Spawns a bullet at the emit slot and aims it at the hero, or at the fixed point (400, 250)
	 * when there is none. Returns null, firing nothing, when spawnEmitBullet fails.
	 */
	final ComponentActor fireAtEnemy() {
		ComponentActor bulletActor = spawnEmitBullet();
		if (bulletActor == null) return null;
		
		float speed = getBulletSpeed();
		float x = bulletActor.getX();
		float y = bulletActor.getY();
		
		MotionComponent mc = PoolCache.obtain(MotionComponent.class);
		mc.accelX = 0;
		mc.accelY = -200;
		float enemyX;
		float enemyY;
		TowerGroup grp = getBattlefield();
		Actor target = grp.heroActor;
		// Example with no hero: a bullet at (100, 250) gives a vector of (300, 0), an angle of 0
		// and a velocity of (220, 0) at the default speed.
		if (target == null) {
			// auto
			enemyX = 400 - x;
			enemyY = 250 - y;
		} else {
			enemyX = target.getX() - x;
			float tx = MathUtils.random(40, 80);
			// Aims 40 to 80 units below the hero's y, chosen at random per shot.
			enemyY = target.getY() - tx - y;
		}
		float rot = (float) Math.atan2(enemyY, enemyX);
		float vx = MathUtils.cos(rot)*speed;
		float vy = MathUtils.sin(rot)*speed;

		mc.velocityX = vx;
		mc.velocityY = vy;
		// slow down Y force
		mc.accelY = -10;
		
		bulletActor.addComponent(mc);
		
		getBattlefield().addShot(bulletActor);
		PlatformCalls.sendCode(31);
		return bulletActor;
	}

	/**
	 * Launches a bullet along the emit slot's combined bone and attachment angle with a random
	 * downward pull.
	 */
	final ComponentActor fireUpward() {
		// Without a configured emitSlot, spawnEmitBullet returns null and nothing is fired.
		p0 slot = emitSlot;
		ComponentActor bulletActor = spawnEmitBullet();
		if (bulletActor == null) return null;
		f0 skeleton = slot.g();
		
		s bone = slot.d();
		float boneRotation = bone.o();
		float attachmentRotation = ((e) slot.a()).l();
		
		// When skeleton.n() is true the angle is mirrored: 30 degrees becomes 150.
		float rot = boneRotation + attachmentRotation;
		if (skeleton.n()) {
			rot = 180 - rot;
		}
		float speed = getBulletSpeed();
		
		float x = bulletActor.getX();
		float y = bulletActor.getY();
		
		MotionComponent mc = PoolCache.obtain(MotionComponent.class);
		mc.accelX = 0;
		// MathUtils.random(int, int) is inclusive, and after the 0.8 scale below the pull ranges
		// from -480 to -320.
		mc.accelY = MathUtils.random(-600, -400);

		float vx = MathUtils.cosDeg(rot)*speed;
		float vy = MathUtils.sinDeg(rot)*speed;

		mc.velocityX = vx;
		mc.velocityY = vy;
		mc.accelY *= 0.8f;
		
		bulletActor.addComponent(mc);
		
		getBattlefield().addShot(bulletActor);
		PlatformCalls.sendCode(52);
		return bulletActor;
	}
	
	/**
	 * Scratch vector shared by all towers; its x and y are copied out before spawnEmitBullet
	 * returns.
	 */
	private static final Vector2 tmp = new Vector2();
	/**
	 * Computes the emit-slot world position and builds a pooled bullet there carrying a Block with
	 * combo 2 and this tower's power. Returns null when there is no emit slot or the slot has no
	 * attachment.
	 */
	private ComponentActor spawnEmitBullet() {
		if (emitSlot != null) {
			Actor entity = getOwner();
			p0 slot = emitSlot;
			f0 my = slot.g();
			s bone = slot.d();
			float scalex = entity.getScaleX();
			float scaley = entity.getScaleY();
			// The entity's X and Y scale go to my.o().c and my.u() is called before any position
			// is read, so the math below works from the skeleton as left by those calls.
			my.o().c(scalex, scaley);
			my.u();
			
			float x = 0;
			float y = 0;
			e attach = (e) slot.a();
			if (attach == null) {
				return null;
			}
			// calc pos
			{
				// attach part tranform
				tmp.set(config.getInt("emitOffx", 0), config.getInt("emitOffy", 0));
				tmp.scl(attach.n(), attach.p());
				tmp.rotate(attach.l());
				// part sticks to bone
				bone.d(tmp);
				// slot part sticks to current entity
				tmp.add(entity.getX(), entity.getY());
				x = tmp.x;
				y = tmp.y;
			}
			String name = config.getString("config", null);
			SpriteDef spr = Platform.getInstance().getGameData().getBullet(name);
			
			ComponentActor bulletActor = setupVisual(null, spr);
			bulletActor.setPosition(x, y);
			Block bc = PoolCache.obtain(Block.class);
			bc.withDef(spr);
			bc.setCombo(2);
			bc.setPoints(getPower());
			bulletActor.addComponent(bc);
			return bulletActor;
		}
		return null;
	}
	
	/**
	 * Returns Failure while alive so siblings run; once dead it calls playAnim("die") a single
	 * time and then always succeeds. It has no reset, so the death animation cannot replay.
	 */
	private Task createDieNode() {
		return new Task() {
			int done = 0;
			@Override
			public Status tick(float delta) {
				if (!health.isAlive()) {
					if (done == 0) {
						done++;
						playAnim("die");
					}
					return Status.Success;
				}
				return Status.Failure;
			}
		};
	}
	
	final void applyAttackPower() {
		TowerGroup group = getBattlefield();
		int power = getPower();
		group.spendHp(power);
	}
	/**
	 * Requires the owner actor to sit two levels below a TowerGroup; otherwise this throws
	 * ClassCastException or NullPointerException.
	 */
	final TowerGroup getBattlefield() {
		return (TowerGroup) getOwner().getParent().getParent();
	}

	/**
	 * Succeeds when the owner's x is within range of 400: with range 150, x 520 (distance 120)
	 * succeeds and x 600 (distance 200) fails. With the default attackR of 0, only x exactly 400
	 * counts.
	 */
	static class RangeCheckTask extends BaseTask {
		int targetX;
		int done = 0;
		int range;
		Tower tower;
		
		@Override
		public final Status tick(float delta) {
			if (Math.abs(tower.getOwner().getX()-targetX) > range) {
				return Status.Failure;
			}
			// onReached runs on the first successful tick only, until reset clears done.
			if (done == 0) {
				done++;
				onReached();
			}
			return Status.Success;
		}

		@Override
		public final void reset() {
			done = 0;
		}

		protected void onReached() {
		}
		
		public RangeCheckTask(Tower tower, int range) {
			this.tower = tower;
			this.targetX = 400;
			this.range = range;
		}
	}
	
	/**
	 * Wraps a Cooldown2: each tick adds delta and returns Running until tryTrigger succeeds, then
	 * calls onComplete and returns Success.
	 */
	static class TimedTask implements Task {
		Cooldown2 timer;
		
		public TimedTask(Cooldown2 timer) {
			this.timer = timer;
		}

		Status runningResult = Status.Running;
		Status doneResult = Status.Success;
		
		@Override
		public final Status tick(float delta) {
			timer.add(delta);
			boolean tooLittle = !timer.tryTrigger();
			if (tooLittle) {
				return runningResult;
			}
			onComplete();
			return doneResult;
		}

		public void onComplete() {
		}
	}

	
	/**
	 * Switches the animation to idle2 (looping) and returns null, so its result cannot be used as
	 * a task.
	 */
	final Task playIdle2() {
		SpineInfo conf = getSpineData();
		p ar = getAnimState(this);
		ar.m(conf.getParam("idle2"), true);
		return null;
	}
	
	/**
	 * Descends vertically while shooting on the upper animation set. Once y is at or below 100 it
	 * switches to the lower set and repeats lower shots until the battlefield is lost. Both shoot
	 * hooks aim at the enemy through fireAtEnemy.
	 */
	final Task buildDualShootTree(Tower tower) {
		state = 2;
		
		final ComponentActor entity = tower.getOwner();
		p ar = getAnimState(tower);
		f0 my = getRenderComponent(entity).getSkeleton();
		final SpineInfo cc = tower.getSpineData();

		final String FA = "idle";
		
		// Picks die1 when dying above y 100 and die2 at or below it, matching which animation set
		// is active.
		Task dieTask = new Task() {
			int done = 0;
			@Override
			public Status tick(float delta) {
				if (!health.isAlive()) {
					if (done == 0) {
						done++;
						float startY = entity.getY();
						String name = startY > 100 ? "die1" : "die2";
						playAnim(name);
					}
					return Status.Success;
				}
				return Status.Failure;
			}
		};
		// Once y drops to 100 or lower it succeeds, ending the descent; the idle2 switch happens
		// only on the first such tick.
		Task idleTask = new Task() {
			int done = 0;
			@Override
			public Status tick(float delta) {
				float startY = entity.getY();
				boolean switchToIdle2 = startY <= 100;
				if (!switchToIdle2) {
					return Status.Failure;
				}
				if (done == 0) {
					done++;
					// 切换到低层次的攻击
					ar.m(cc.getParam(FA+2), true);
				}
				return Status.Success;
			}
		};
		
		float startX = entity.getX();
		if (startX > 400) {
			my.f(true);
		}
		// The velocity is (0, -moveSpeed), so this tower moves straight down, not sideways.
		Task moveTask = new LinearMotion(entity).setVelocity(0, -getMoveSpeed());
		
		float spinInterval = getAttackInterval()/1000f;
		final Cooldown2 spin1Timer = new Cooldown2(spinInterval);
		spin1Timer.setFlag(true);
		Task upTask = new TimedTask(spin1Timer) {
			@Override
			public void onComplete() {
				String name = FA + 1;
				ar.m(cc.getParam("shoot"+1), false);
				ar.h(cc.getParam(name), true);
			}
		};
		
		// While above y 100 the parallel runs descent and upper shots together; the selector ends
		// that phase once idleTask succeeds.
		Task dec = new Selector(idleTask, new Parallel(moveTask, upTask));

		final Cooldown2 spin2Timer = new Cooldown2(spinInterval);
		spin2Timer.setFlag(true);
		Task downTask = new TimedTask(spin2Timer) {
			@Override
			public void onComplete() {
				String name = FA + 2;
				ar.m(cc.getParam("shoot"+2), false);
				ar.h(cc.getParam(name), true);
			}
		};
		
		// Fails until the battlefield is lost so downTask keeps shooting; afterwards it plays
		// idle2 once and the repeat no longer reaches downTask.
		Task task = new Task() {
			int done = 0;
			@Override
			public Status tick(float delta) {
				if (!getBattlefield().isLost()) {
					return Status.Failure;
				}
				if (done == 0) {
					done++;
					// 切换到待机2
					playIdle2();
				}
				return Status.Success;
			}
			 
		};
		Task c = new ShortResumableSequence(dec, new Repeat(new Selector(task, downTask)));
		Task root = new Selector(dieTask, c);
		
		ar.m(cc.getParam("idle1"), true);
		ar.p().d(new e0(cc.getParam("shoot1"), 0.5f, null) {
			@Override public final boolean b() {
				fireAtEnemy();
				return false;
			}
		});
		ar.p().d(new e0(cc.getParam("shoot2"), 0.5f, null) {
			@Override public final boolean b() {
				fireAtEnemy();
				return false;
			}
		});
		
		return root;
	}

	/**
	 * Walks toward x 400 and, once within attackR, spends its own HP and the battlefield's in one
	 * step and leaves the enemy list. Code 2 is sent on the attack; reportState would also send 2
	 * for this state.
	 */
	final Task buildMeleeTree(final Tower tower) {
		state = 6;

		final ComponentActor entity = tower.getOwner();
		final f0 my = getRenderComponent(entity).getSkeleton();
		final p ar = getAnimState(tower);
		final SpineInfo conf = getSpineData();
		
		Task dieTask = createDieNode();

		Task attackTask = new RangeCheckTask(tower, getConfigInt("attackR", 0)) {
			@Override
			protected void onReached() {
				super.onReached();
			}
		};
		
		int speed = getMoveSpeed();
		float startX = entity.getX();
		if (startX > 400) {
			speed = -speed;
			my.f(true);
		}
		Task moveTask = new LinearMotion(entity).setVelocity(speed, 0);
		Task meleeAttackTask = new Task() {
			@Override
			public Status tick(float delta) {
				String attack = conf.getParam("attack");
				ar.m(attack, false);
				// Subtracts the full max HP, so the die node sees the tower as dead on a later
				// tick.
				health.applyHpChange(-health.getMaxHp());
				applyAttackPower();
				PlatformCalls.sendCode(2);

				TowerGroup grp = getBattlefield();
				grp.comboMeter.increment();
				grp.removeEnemy(entity);
				grp.refreshEnemyCount();
				return Status.Success;
			}
		};
		
		Task moveOrAt = new Selector(attackTask, moveTask);
		Task root = new Selector(dieTask, new ShortResumableSequence(moveOrAt, meleeAttackTask));
		
		ar.m(conf.getParam("move"), true);
		return root;
	}

	/**
	 * Same as the attack tree except the attack hook fires at 0.3f, earlier than the 0.6f there,
	 * and state is 4.
	 */
	final Task buildQuickAttackTree(Tower tower) {
		state = 4;
		p ar = getAnimState(tower);
		final SpineInfo conf = getSpineData();
		ar.p().d(new e0(conf.getParam("attack"), 0.3f, null) {
			@Override
			public final boolean b() {
				emitPower();
				return false;
			}
		});
		
		return buildCoreTree(tower);
	}
	
	public final HpComponent getHealth() {
		return health;
	}

	public final void setBehavior(Task task) {
		this.behavior = task;
	}
	/**
	 * Must run once before any tree builder, since every death node uses health. It throws
	 * RuntimeException when a configured emitSlot name is not found on the skeleton.
	 */
	public final Tower initialize() {
		Platform.getInstance().getGameData();
		ComponentActor entity = getOwner();
		getCharData();
		HudFactory.applyHitScale(this, config);
		health = PoolCache.obtain(HpComponent.class);
		health.setMaxHp(config.getInt("hp", 1));
		entity.addComponent((Component) health);
		
		SpineComponent render = getRenderComponent(entity);
		f0 skeleton = render.getSkeleton();
		String em = config.getString("emitSlot", null);
		if (em != null) {
			emitSlot = skeleton.i(em);
			if (emitSlot == null) {
				throw new RuntimeException("emit slot not found="+em);
			}
		}
		
		// Consumes messages 1 and 2 by calling reset3 and returning true; every other message
		// returns false.
		this.getOwner().addEventHandler(new EventHandler() {
			@Override
			public final boolean handle(int message) {
				if (message != 1 && message != 2) {
					return false;
				}
				reset3();
				return true;
			}
			@Override
			public final int getPriority() {
				return 0;
			}
		});
		
		p ar = render.getAnimationState();
		// Hooks the named-event mapper for saw, chop and tank-shoot sound codes onto this tower's
		// animation state.
		ar.f(new AnimationEventListener());
		
		return this;
	}
}
