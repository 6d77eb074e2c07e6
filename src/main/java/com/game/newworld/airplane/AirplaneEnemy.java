/*
 * An enemy character component whose behaviour is a behaviour-tree Task built by createFlyIn,
 * createFall, createParachuteDrop or createAttack and stored with setRootAction, which update then
 * ticks every frame. init must run before any builder, because it reads the Config settings into
 * PlaneStats, attaches the HpComponent and resolves the emit slot that the builders and firing
 * methods read. Each builder returns a Selector with a death check first, so once health reports
 * dead the death animation starts once and a listener calls removeSelf. Bullets are made by
 * spawnEmitter at the emit slot, given a MotionComponent by aimAndFire or fireBomb, and handed to
 * the parent AirplaneLevel.
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.n;
import com.esotericsoftware.spine.o;
import com.esotericsoftware.spine.p;
import com.esotericsoftware.spine.p0;
import com.esotericsoftware.spine.attachments.e;
import com.esotericsoftware.spine.s;
import com.alralor.scene.HudFactory;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Cooldown2;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.LinearMotion;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.SpriteDef;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.tree.core.RandomWait;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;
import com.alralor.scene.tree.core.Wait;
import com.alralor.scene.tree.core.composites.Parallel;
import com.alralor.scene.tree.core.composites.Selector;
import com.alralor.scene.tree.core.composites.ShortResumableSequence;
import com.alralor.scene.tree.core.decorators.RandomTimeout;
import com.game.data.GameData;
import com.game.data.PoolCache;

public class AirplaneEnemy extends CharComponent {
    /**
     * Returns Success while the actor's y is at or below 110 (y 110 succeeds, y 110.5 fails), so
     * as the first child of a Selector it stops the paired falling task from being ticked once
     * that height is reached.
     */
    static final class LowAltitudeCondition implements Task {
        Actor actor;

        public LowAltitudeCondition(Actor a) {
            this.actor = a;
        }

        @Override
        public final Status tick(float delta) {
            return actor.getY() <= 110 ? Status.Success : Status.Failure;
        }
    }

    /**
     * Fails while health is alive, so the enclosing Selector falls through to the behaviour task;
     * once dead it returns Success on every tick, and stateCount makes the death animation start
     * only on the first dead tick.
     */
    class DeathAction implements Task {
        int stateCount;

        public DeathAction() {
            stateCount = 0;
        }

        /**
         * Key passed to playDeathAnim, which looks it up with getSpineData().getParam;
         * FallDeathAction and ParachuteDeathAction override it.
         */
        String deathAnimName() {
            return "die";
        }

        @Override
        public final Status tick(float delta) {
            if (health.isAlive()) {
                return Status.Failure;
            }
            if (stateCount == 0) {
                playDeathAnim(deathAnimName());
                stateCount++;
            }
            return Status.Success;
        }
    }

    /**
     * Shared by all instances; createAttack's listener takes the next value for bulletGroupId with
     * a post-increment, so the first id handed out is 1.
     */
    static int nextId = 1;
    /**
     * Turns the owner actor to a chosen angle, then holds, once per entry in aimHeights; phase
     * counts the steps, so with three heights it goes 0,1,2,3,4,5 and returns Success when it
     * reaches 6, resetting to 0 for the next run.
     */
    final class TurretAim implements Task {
        /** Even values: rotating toward a target; odd values: holding after a shot. */
        int phase = 0;

        String shootAnim;
        String idleAnim;

        /**
         * Seconds; createAttack overwrites it from the shootDelay setting in milliseconds.
         */
        float holdTime = 1.5f;
        float rotateSpeed = 40f; // degrees per second

        /**
         * Candidate y values for an aim point at x 800.
         */
        int[] aimHeights = {200, 320, 480};
        Vector2 aimPoint = new Vector2();
        /**
         * NaN means no angle has been chosen yet; it is reset to NaN after each hold so the next
         * rotation picks a new one.
         */
        float targetAngle = Float.NaN;
        p0 barrelSlot;
        p0 pivotSlot;
        f0 animState;
        p track;
        float elapsed;
        float lastAngle = -1;

        /**
         * Reads the owner's render component when the task is built, so the owner must already
         * carry its SpineComponent.
         */
        TurretAim() {
            SpineComponent renderComp = getRenderComponent(getOwner());
            animState = renderComp.getSkeleton();
            track = renderComp.getAnimationState();
            barrelSlot = animState.i("tankpao1");
            pivotSlot = animState.i("tankpao3");
        }

        @Override
        public final Status tick(float delta) {
            if (phase % 2 == 0) {
                // ROTATING mode — find target angle if unset
                if (Float.isNaN(targetAngle)) {
                    // Each pass decrements i and picks an index in 0..i, so with three heights
                    // there are at most three tries (ranges 0..2, 0..1, 0..0) and an index can
                    // repeat; if no try gives an angle within 0..40, a random angle between 9 and
                    // 20 is used.
                    for (int i = aimHeights.length;;) {
                        if (--i < 0) {
                            targetAngle = MathUtils.random(9.0f, 20.0f);
                            break;
                        }
                        int hIdx = MathUtils.random(0, i);
                        aimPoint.set(800, aimHeights[hIdx]);
                        Vector2 aimPos = aimPoint;
                        Actor act = getOwner();
                        float targetX = aimPos.x;
                        float targetY = aimPos.y;
                        s slot = barrelSlot.d();
                        // aimPos is the same object as aimPoint, so the target coordinates are
                        // copied into targetX and targetY before the vector is zeroed, filled by
                        // slot.d and offset by the actor's position.
                        Vector2 pos = aimPos.set(0.0f, 0.0f);
                        slot.d(pos);
                        pos.add(act.getX(), act.getY());
                        float dx = targetX - pos.x;
                        float dy = targetY - pos.y;
                        // Degrees from the computed position to the aim point; for example a
                        // position of (300, 70) and target (800, 320) gives dx 500, dy 250 and
                        // about 26.57.
                        float alignment = (float) (Math.atan2(dy, dx) * 180.0 / Math.PI);
                        s boneRef = barrelSlot.d();
                        boneRef.b(AirplaneEnemy.this.getOwner().getRotation());
                        animState.u();
                        float boneRot = pivotSlot.d().o();
                        float attRot = ((e) pivotSlot.a()).l();
                        // The two rotation values read from the pivot slot are subtracted and the
                        // barrel bone's j() value is added; the result is kept only when it lies
                        // within 0..40.
                        float desiredRot = alignment - (boneRot + attRot);
                        float angle = desiredRot + boneRef.j();
                        if (angle >= 0.0f && angle <= 40.0f) {
                            targetAngle = angle;
                            break;
                        }
                    }
                }

                // Rotate actor toward target
                Actor act = getOwner();
                float currentAngle = act.getRotation();
                float speed = rotateSpeed * delta;
                // Moves at most rotateSpeed * delta toward the target and clamps so it never
                // overshoots; at 40 degrees per second and delta 0.016 that is 0.64 per tick,
                // about 32 ticks from 0 to 20.
                if (currentAngle > targetAngle) {
                    currentAngle = Math.max(targetAngle, currentAngle - speed);
                } else {
                    currentAngle = Math.min(targetAngle, currentAngle + speed);
                }
                act.setRotation(currentAngle);

                // Because of the clamp the angle ends exactly on the target, so the small
                // tolerance only covers float error.
                if (Math.abs(currentAngle - targetAngle) < 0.005f) {
                    // Arrived — start shooting animation
                    phase++;
                    elapsed = 0;
                    track.m(shootAnim, false);
                    track.h(idleAnim, true);
                }
                return Status.Running;
            }

            // SHOOTING/HOLD mode
            elapsed += delta;
            // After holdTime the phase turns even again and the NaN angle forces a new pick; phase
            // equal to twice the number of heights means every aim and hold cycle is done.
            if (elapsed >= holdTime) {
                phase++;
                targetAngle = Float.NaN;
                if (phase == aimHeights.length * 2) {
                    phase = 0;
                    return Status.Success;
                }
            }
            return Status.Running;
        }
    }

    private static final Vector2 tmpVector = new Vector2();
    /**
     * Null until setRootAction is called; update does nothing while it is null.
     */
    Task rootAction;
    SpriteDef config;
    PlaneStats stats;
    p0 emitSlot;
    HpComponent health;
    /**
     * Assigned in createAttack's animation listener and sent with codes 53 and the stop call.
     */
    int bulletGroupId;
    final n animListener;
    Config context;

    /**
     * Keeps the Config as context; init and every builder read their settings from it.
     */
    public AirplaneEnemy(Config characterData) {
        super(characterData.getCharacterData());
        animListener = new m(){
            @Override
            public final void a(int trackIndex, int loopCount) {
                removeSelf();
            }
        };
        context = characterData;
    }

    /**
     * Falls at fallSpeed (defaulting to the move speed), optionally firing while falling, until y
     * reaches 110, then runs the landing action once and moves horizontally at speed. The
     * parachute flag is attached under the tag "parachute" and the actor is named "para", both of
     * which releaseParachute checks.
     */
    final Task createParachuteDrop(final boolean withShooting) {
        final PlaneStats data = stats;
        ComponentActor actor = getOwner();
        final f0 skeleton = getRenderComponent(actor).getSkeleton();
        final SpineInfo spineData = getSpineData();
        final p animState = getAnimationState();

        final FlagComponent parachute = new FlagComponent();
        parachute.setTag("parachute");

        Task action = new Task(){
            @Override
            public final Status tick(float delta) {
                // Landing clears active, which makes ParachuteDeathAction and releaseParachute
                // choose their ground variants; the move animation depends on whether the
                // parachute is still visible.
                parachute.active = false;
                if (parachute.visible) {
                    animState.m(spineData.getParam("move1"), true);
                } else {
                    animState.m(spineData.getParam("move2"), true);
                }
                skeleton.s();
                return Status.Success;
            }
        };

         // Horizontal movement
        LinearMotion horizontalMove = new LinearMotion(actor).setVelocity(data.speed, 0);

        // Fall movement — optionally parallel with shooting
        int fallSpeed = context.getInt("fallSpeed", data.speed);
        Task fallMove = new LinearMotion(actor).setVelocity(0, -fallSpeed);
        Task fallingPhase;

        if (withShooting) {
            // The interval is attackInterval in milliseconds, so 1000 gives one second between
            // shots.
            final Cooldown2 cooldown = new Cooldown2((float)data.cost / 1000.0f).setFlag(true);

            final String shootAirAnim1 = spineData.getParam("shootair1");
            final String shootAirAnim2 = spineData.getParam("shootair2");

            final String fallAnim1 = spineData.getParam("fall1");
            final String fallAnim2 = spineData.getParam("fall2");

            // Returns Running until the cooldown triggers and Success on that tick; the air-shoot
            // and fall animations are chosen by parachute visibility.
            Task shootWhileFall = new Task() {
                @Override
                public final Status tick(float delta) {
                    cooldown.add(delta);
                    if (cooldown.tryTrigger()) {
                        String airAnimName = parachute.visible ? shootAirAnim1 : shootAirAnim2;
                        animState.m(airAnimName, false);
                        String fallAnimName = parachute.visible ? fallAnim1 : fallAnim2;
                        animState.h(fallAnimName, true);
                        return Status.Success;
                    }
                    return Status.Running;
                }
            };

            Task parallel = new Parallel(fallMove, shootWhileFall);
            // One object is registered for each air-shoot animation name, with 0.2f; each
            // overrides b() to call aimAndFire and return false.
            animState.p().d(new e0(shootAirAnim1, 0.2f, this) {
                @Override
                public final boolean b() {
                    aimAndFire();
                    return false;
                }
            });
            animState.p().d(new e0(shootAirAnim2, 0.2f, this) {
                @Override
                public final boolean b() {
                    aimAndFire();
                    return false;
                }
            });
            fallingPhase = parallel;
        } else {
            fallingPhase = fallMove;
        }

        // Falling until LowAltitudeCondition, then horizontal
        Task fallingCheck = new Selector(new LowAltitudeCondition(actor), fallingPhase);
        ShortResumableSequence fallingSeq = new ShortResumableSequence(fallingCheck, action, horizontalMove);

        // Wrap in death check
        DeathAction deathCheck = new ParachuteDeathAction(this, parachute);

        // Set before the first tick so the actor shows the fall animation from the moment it
        // spawns.
        animState.m(spineData.getParam("fall1"), true);

        actor.addComponent((Component) parachute);
        actor.setName("para");

        return new Selector(deathCheck, fallingSeq);

    }

    /**
     * The returned status is ignored, so a finished tree keeps being ticked each frame.
     */
    @Override
    public final void update(float delta) {
        Task action = this.rootAction;
        if (action != null) {
            action.tick(delta);
        }
    }

    public final void setRootAction(Task t) {
        this.rootAction = t;
    }

    /**
     * Moves horizontally at the configured speed with a plain DeathAction using the "die" key.
     */
    final Task createFlyIn() {
        LinearMotion horizontalMove = new LinearMotion(getOwner()).setVelocity(stats.speed, 0);
        DeathAction deathCheck = new DeathAction();

        p animState = getAnimationState();
        animState.m(getSpineData().getParam("move"), true);
        return new Selector(deathCheck, horizontalMove);
    }

    /**
     * Resets the time scale to 1 so the death animation is not slowed or sped up, and registers a
     * listener whose a(int, int) calls removeSelf.
     */
    final void playDeathAnim(String animKey) {
        ComponentActor actor = getOwner();
        actor.setTimeScale(1.0f);
        SpineComponent render = getRenderComponent(actor);
        p track = render.getAnimationState();
        track.m(getSpineData().getParam(animKey), false);
        render.getSkeleton().s();
        track.f(new m(){
            @Override
            public final void a(int trackIndex, int loopCount) {
                removeSelf();
            }
        });
    }

    final PlaneStats getStats() {
        return this.stats;
    }

    public final HpComponent getHealth() {
        return this.health;
    }

    /**
     * Same shape as the parachute drop without the flag or shooting: the "fall" animation plays
     * while dropping to y 110, then "move" with horizontal motion; FallDeathAction picks the death
     * key by height.
     */
    final Task createFall() {
        final PlaneStats data = stats;
        ComponentActor actor = getOwner();
        final f0 skeleton = getRenderComponent(actor).getSkeleton();
        final SpineInfo spineData = getSpineData();
        final p animState = getAnimationState();

        Task action = new Task(){
            @Override
            public final Status tick(float delta) {
                animState.m(spineData.getParam("move"), true);
                skeleton.s();
                return Status.Success;
            }
        };

        // Fall movement
        LinearMotion horizontalMove = new LinearMotion(actor).setVelocity(data.speed, 0);
        int fallSpeed = context.getInt("fallSpeed", data.speed);
        Task fallMove = new LinearMotion(actor).setVelocity(0, -fallSpeed);

        // Falling until LowAltitudeCondition, then horizontal
        Task fallingCheck = new Selector(new LowAltitudeCondition(actor), fallMove);
        ShortResumableSequence fallingSeq = new ShortResumableSequence(fallingCheck, action, horizontalMove);

        // Wrap in death check
        DeathAction deathCheck = new FallDeathAction(this, actor);

        animState.m(spineData.getParam("fall"), true);

        return new Selector(deathCheck, fallingSeq);
    }

    /**
     * Returns null when the owner has no render component.
     */
    private p getAnimationState() {
        SpineComponent render = (SpineComponent)getOwner().getSystemComponent(Subsystem.RENDER);
        if (render == null) {
            return null;
        }
        return render.getAnimationState();
    }

    /**
     * Steps over an ActorLayer wrapper; the cast expects the resulting parent to be an
     * AirplaneLevel, otherwise it throws ClassCastException.
     */
    private AirplaneLevel getParentLayer() {
        Actor actor = getOwner();
        if (actor == null) {
            return null;
        }
        Actor parent = actor.getParent();
        if (parent instanceof ActorLayer) {
            parent = parent.getParent();
        }
        return parent != null ? (AirplaneLevel)parent : null;
    }

    /**
     * Returns null when there is no emit slot or the slot's attachment is null; otherwise builds a
     * pooled actor at the emit point carrying a Block and, by kind, an image or a Spine renderer.
     */
    private ComponentActor spawnEmitter() {
        p0 slot = this.emitSlot;
        if (slot == null) {
            return null;
        }
        Actor actor = getOwner();

        f0 animState = slot.g();
        s bone = slot.d();

        float sX = actor.getScaleX();
        float sY = actor.getScaleY();
        animState.o().c(sX, sY);

        animState.u();
        e erupt = (e)slot.a();
        if (erupt == null) {
            return null;
        }
        Vector2 tmp = ItemConfig.tmpVector;
        PlaneStats data = stats;
        // The offsets are emitOffx and emitOffy from init (0 when no emit slot was configured);
        // they are shifted by the attachment values, scaled, rotated, passed through bone.d and
        // finally offset by the actor position.
        tmp.set(data.kills, data.damage).add(erupt.t(), erupt.u());
        tmp.scl(erupt.n(), erupt.p()).rotate(erupt.l());
        bone.d(tmp);
        tmp.add(actor.getX(), actor.getY());

        // ItemConfig.tmpVector is shared, so x and y are copied out before anything else can reuse it.
        float x = tmp.x;
        float y = tmp.y;

        SpriteDef def = this.config;
        ComponentActor result = PoolCache.obtainComponent();
        SpriteDef.RenderKind kind = def.getKind();

        // Kinds other than Image and Spine get no renderer.
        if (kind == SpriteDef.RenderKind.Image) {
            String animName = def.getAnimName();
            result.addComponent(SpriteDef.loadImage(animName));
        } else if (kind == SpriteDef.RenderKind.Spine) {
            String animName = def.getAnimName();
            SpineComponent spine = SpriteDef.loadSpine(animName);
            result.addComponent(spine);
            // Lets the bullet's skeleton receive the bullet actor's rotation on each update.
            spine.setListener(new BoneRotationListener(this, result));
            f0 skeletonTransform = getRenderComponent(getOwner()).getSkeleton();
            spine.getSkeleton().f(skeletonTransform.n());
            // The animation name is expected as "skeleton:animation"; without a colon parts[1]
            // throws.
            String[] parts = animName.split(":");
            SpineInfo spineInfo = Platform.getInstance().getGameData().getSpine(parts[0]);
            spine.getAnimationState().m(spineInfo.getParam(parts[1]), true);
        }
        result.setPosition(x, y);
        Block block = PoolCache.obtain(Block.class);
        block.withDef(def);
        block.setCombo(2);
        block.setPoints(stats.score);
        result.addComponent(block);
        // The "scale" setting is a percentage: 100 gives 1.0, 150 gives 1.5.
        float scale = (float)(stats.maxHealth) / 100.0f;
        HudFactory.applyScale(result, block, scale);
        return result;
    }

    /**
     * Removal is wrapped in an action so it runs when the actor next processes its actions rather
     * than in the middle of the current tick; the actor is then returned to the pool.
     */
    final void removeSelf() {
        final ComponentActor actor = getOwner();
        actor.addAction(Actions.run(new Runnable(){
            @Override
            public final void run() {
                actor.clearComponents();
                actor.remove();
                PoolCache.releaseComponent(actor);
            }
        }));
    }

    /**
     * Must be called once before any builder or firing method, since they read stats, health and
     * emitSlot.
     */
    public final AirplaneEnemy init() {
        // Phase 1: setup
        setupEntity().setTouchable(Touchable.disabled);
        getCharData();
        GameData gameData = Platform.getInstance().getGameData();
        HudFactory.applyHitScale(this, context);

        // Phase 2: read stats from context
        config = gameData.getBullet(context.getString("config", ""));
        final ComponentActor actor = getOwner();
        PlaneStats s = new PlaneStats();
        s.health = context.getInt("hp", 1);
        s.score = context.getInt("power", 1);
        s.maxHealth = context.getInt("scale", 100);
        s.shotCount = context.getInt("coinValue", 1);
        s.speed = context.getInt("moveSpeed", 100);
        s.cost = context.getInt("attackInterval", 1000);
        s.level = context.getInt("bulletSpeed", 100);
        s.type = context.getString("bullet", null);
        s.name = context.getString("emitSlot", null);
        // Offsets are read only when an emit slot is named; otherwise they stay 0.
        if (s.name != null) {
            s.kills = context.getInt("emitOffx", 0);
            s.damage = context.getInt("emitOffy", 0);
        }

        // Phase 3: health component
        this.health = PoolCache.obtain(HpComponent.class);
        this.health.setMaxHp(s.health);
        actor.addComponent((Component) this.health);

        // Phase 4: emit slot
        f0 emitSkeleton = getRenderComponent(actor).getSkeleton();
        String emitSlotName = s.name;
        if (emitSlotName != null) {
            this.emitSlot = emitSkeleton.i(emitSlotName);
            // A named slot that the skeleton lacks is a configuration error and aborts init.
            if (this.emitSlot == null) {
                throw new RuntimeException("emit slot not found=" + s.name);
            }
        }

        // Stats are assigned last, so a throw above leaves them null.
        this.stats = s;
        return this;
    }

    /**
     * Aims at the level's target, 20 units above its y; for example dx 300 and dy 0 give 0 degrees
     * and, with bulletSpeed 100, a velocity of (100, 0). It does nothing when there is no target
     * or no bullet.
     */
    final void aimAndFire() {
        ComponentActor bullet = spawnEmitter();
        f0 skeleton = getRenderComponent(getOwner()).getSkeleton();
        AirplaneLevel parent = getParentLayer();
        Actor target = parent == null ? null : parent.getTarget();
        if (target == null || bullet == null) {
            return;
        }

        float targetX = target.getX() - bullet.getX();
        float targetY = target.getY() + 20 - bullet.getY();
        float angle = (float)(Math.atan2(targetY, targetX) * 180.0 / Math.PI);

        // When skeleton.n() is true the angle is mirrored as 180 minus the angle.
        if (skeleton.n()) {
            angle = 180.0f - angle;
        }

        int speed = this.stats.level;
        MotionComponent motion = PoolCache.obtain(MotionComponent.class);
        motion.velocityX = MathUtils.cosDeg(angle) * speed;
        motion.velocityY = MathUtils.sinDeg(angle) * speed;
        bullet.addComponent(motion);
        getParentLayer().addBullet(bullet);
        PlatformCalls.sendCode(31);
    }

    /**
     * Fires along the emit slot's own angle rather than at a target; it needs emitSlot and
     * spawnEmitter to be non-null.
     */
    final ComponentActor fireBomb() {
        p0 slot = this.emitSlot;
        f0 animState = slot.g();
        SpineComponent render = getRenderComponent(getOwner());
        SpineComponent.SkeletonListener listener = render.getListener();
        // In createAttack's setup this listener passes the actor's rotation to the barrel bone
        // before the skeleton call, so the angle read below matches the turret's current turn.
        if (listener != null) {
            listener.onSkeletonUpdate(animState);
        }
        animState.u();
        ComponentActor bullet = spawnEmitter();
        float boneRot = slot.d().o();
        float attRot = ((e)slot.a()).l();
        float angle = boneRot + attRot;
        if (animState.n()) {
            angle = 180.0f - angle;
        }
        int speed = this.stats.level;
        MotionComponent motion = PoolCache.obtain(MotionComponent.class);
        motion.velocityX = MathUtils.cosDeg(angle) * speed;
        motion.velocityY = MathUtils.sinDeg(angle) * speed;
        bullet.addComponent(motion);
        getParentLayer().addBullet(bullet);
        PlatformCalls.sendCode(52);
        return bullet;
    }

    /**
     * Acts only on an actor named "para" whose parachute is still visible, and returns true when
     * it hides it; it picks "fall2" while still airborne (active) and "move2" after landing.
     */
    final boolean releaseParachute() {
        ComponentActor actor = getOwner();
        String name = actor.getName();
        if (name == null || !name.equals("para")) {
            return false;
        }
        FlagComponent parachute = (FlagComponent)actor.getPart("parachute");
        if (parachute == null || !parachute.visible) {
            return false;
        }
        parachute.visible = false;
        SpineInfo spineData = getSpineData();
        SpineComponent render = getRenderComponent(actor);
        p animState = render.getAnimationState();
        f0 skeleton = render.getSkeleton();
        String animKey = parachute.active ? "fall2" : "move2";
        animState.m(spineData.getParam(animKey), true);
        skeleton.s();
        return true;
    }

    /**
     * Builds a loop of moving horizontally for a random time, then idling, waiting shootPreDelay,
     * running TurretAim through all aim heights and waiting shootPostDelay; the death task comes
     * first and sends code 51 once.
     */
    final Task createAttack() {
        String moveAnimName;
        final PlaneStats data = stats;
        final ComponentActor actor = getOwner();
        SpineInfo spineData = getSpineData();

        final SpineComponent spineComp = getRenderComponent(actor);
        final f0 skeleton = spineComp.getSkeleton();
        final p animState = spineComp.getAnimationState();

        final String idleAnim = spineData.getParam("idle");
        moveAnimName = spineData.getParam("move");
        final String shootAnim = spineData.getParam("shoot");

        Task action = new Task() {
            @Override
            public final Status tick(float delta) {
                spineComp.getSkeleton().s();
                spineComp.getAnimationState().m(moveAnimName, true);
                return Status.Success;
            }
        };

        LinearMotion horizontalMove = new LinearMotion(actor).setVelocity(data.speed, 0);
        final int moveTime1 = context.getInt("moveTime1", 1000);
        int moveTime2Key = context.getInt("moveTime2", -1);
        float moveTime1Sec = (float)moveTime1 / 1000.0f;
        // With moveTime1 1000 and no moveTime2 both bounds are 1.0 second; moveTime2 2500 gives a
        // range of 1.0 to 2.5 seconds.
        float moveTime2Sec = moveTime2Key == -1 ? moveTime1Sec : (float)moveTime2Key / 1000.0f;

        Task shortMove = new RandomTimeout(new ShortResumableSequence(action, horizontalMove), moveTime1Sec, moveTime2Sec);

        Task idleAction = new Task() {
            @Override
            public final Status tick(float delta) {
                spineComp.getSkeleton().s();
                spineComp.getAnimationState().m(idleAnim, true);
                return Status.Success;
            }
        };

        skeleton.t();
        final s barrelBone = skeleton.c("tankpao1");
        float initialRot = barrelBone.j();

        // The actor starts at the barrel bone's j() value, so TurretAim's first rotation begins
        // from it.
        actor.setRotation(initialRot);

        // Passes the actor's rotation to the barrel bone on every skeleton update, which is how
        // TurretAim's rotation of the actor reaches the barrel.
        spineComp.setListener(new SpineComponent.SkeletonListener(){
            @Override
            public final void onSkeletonUpdate(f0 skeleton) {
                Actor act = actor;
                float rot = act.getRotation();
                barrelBone.b(rot);
            }
        });

        final Task shootFinishTask = new Task(){
            @Override
            public final Status tick(float delta) {
                animState.m(shootAnim, false);
                animState.h(idleAnim, true);
                return Status.Success;
            }
        };

        // Turret aiming task
        TurretAim turretAim = new TurretAim();
        turretAim.shootAnim = shootAnim;
        turretAim.idleAnim = idleAnim;
        int shootDelay = context.getInt("shootDelay", 1500);
        turretAim.holdTime = (float)shootDelay / 1000.0f;
        int rotateSpeedInt = context.getInt("rotateSpeed", 40);
        turretAim.rotateSpeed = rotateSpeedInt;

        // Interleaved wait durations from data keys
        int preDelayMs = context.getInt("shootPreDelay", 1000);
        int postDelayMs = context.getInt("shootPostDelay", 1000);
        float preDelay = (float)preDelayMs / 1000.0f;
        float postDelay = (float)postDelayMs / 1000.0f;

        Task[] interleaveChildren = new Task[]{
            idleAction,
            new Wait(preDelay),
            turretAim,
            new RandomWait(postDelay, postDelay)
        };
        ShortResumableSequence interleave = new ShortResumableSequence(interleaveChildren);

        // Combine: shortMove, then the aiming sequence
        Task[] waitAll = new Task[]{shortMove, interleave};
        ShortResumableSequence attack = new ShortResumableSequence(waitAll);

        // Registers DelayedFireListener on the shoot animation, which calls fireBomb.
        animState.p().d(new DelayedFireListener(this, shootAnim, this));

        Task death = new Task() {
            int playState = 0;

            @Override
            public final Status tick(float delta) {
                if (health.isAlive()) {
                    return Status.Failure;
                }
                if (this.playState == 0) {
                    this.playState = this.playState + 1;
                    playDeathAnim("die");
                    PlatformCalls.sendCode(51);
                }
                return Status.Success;
            }
        };

        // Watches the move animation: b(int) takes a new bulletGroupId and sends it with code 53,
        // a(int) sends the stop call for it, and a(int, int) sends code 53 again when holder.b()
        // is true.
        animState.f(new m(){
            @Override
            public final void a(int trackIndex) {
                o holder = animState.i(trackIndex);
                if (holder.a().f().equals(moveAnimName)) {
                    PlatformCalls.sendStop(bulletGroupId);
                }
            }
            @Override
            public final void a(int trackIndex, int loopCount) {
                o holder = animState.i(trackIndex);
                if (holder.a().f().equals(moveAnimName) && holder.b()) {
                    PlatformCalls.sendPair(53, bulletGroupId);
                }
            }
            @Override
            public final void b(int trackIndex) {
                o holder = animState.i(trackIndex);
                if (holder.a().f().equals(moveAnimName)) {
                    bulletGroupId = nextId++;
                    PlatformCalls.sendPair(53, bulletGroupId);
                }
            }
        });

        // Death wraps the attack
        return new Selector(death, attack);
    }
}
