/*
 * Drives an enemy robot character. init reads speeds, power, HP, time scale and slot names from
 * the Config. It also wires a listener and a fire trigger into the animation state, and queues an
 * action that calls startAttack on the entity's first act. startAttack builds a RobotBehavior
 * task, which update then ticks. Hit checks go through the parent RobotBattle, whose shared
 * sourceInfo and targetInfo rectangles each check overwrites, and a positive check dispatches an
 * event through GameScene's queue. init must run before update or any hit check, because those
 * read the fields and components it creates.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.k;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.o;
import com.esotericsoftware.spine.p;
import com.esotericsoftware.spine.p0;
import com.esotericsoftware.spine.u;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpBarComponent;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.tree.core.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Enemy robot: reads its stats from the Config given to the constructor, hooks animation
 * callbacks in init, and starts attacking only when its first queued action runs.
 */
public final class RobotEnemy extends CharComponent {

    // Animation keys of the robot
    private static final String[] ANIMATIONS = { "idle", "die", "lift", "fire", "move", "rush", "hit" };

    // Slots looked up by name on the skeleton
    p0 gunBone;
    p0 injectorBone;
    p0 headBone;
    p0 eyeBone;
    p0 shieldBone;
    p0 fireBone;
    final Vector2 headOffset = new Vector2();
    final Array<p0> shieldBones = new Array<>();
    /**
     * Value per looked-up slot, read by callers through getBoneDamage; if the head and injector
     * names resolve to the same object, the later put (1000) replaces the earlier one.
     */
    final Map<p0, Integer> boneDamage = new HashMap<>();
    /**
     * Null until startAttack runs on the entity's first act, so getCurrentAttack returns null
     * before then.
     */
    RobotBehavior currentAttack;

    /**
     * Configuration values of this robot.
     */
    Config context;

    /**
     * Only keeps the Config and hands its character data to the superclass; stats, slots and
     * components are set up later by init.
     */
    public RobotEnemy(Config context) {
        super(context.getCharacterData());
        this.context = context;
    }

    int moveSpeed;
    int rushSpeed; // defaults to moveSpeed * 4

    // Runtime damage tracking
    long hitPoints;
    /**
     * Starts at 0; on score-capped levels each HP delta is subtracted from hitPoints and hpText is
     * rewritten in place, so the same builder object stays referenced by the HUD.
     */
    int scale = 1000;
    final StringBuilder hpText = new StringBuilder("0");
    /**
     * Sent as minCount with the event that checkHit dispatches.
     */
    int power;
    // Behavior state machine
    Array<Task> behaviors = new Array<Task>(2);
    HpComponent gameState;

    // Scales a value by a factor given in thousandths
    static int scaleBy(int value, int permille) {
        // The product is computed in int before the float division, so it must fit in an int; e.g.
        // value 250 and permille 1500 give 375000 / 1000 = 375.
        return (int) (value * permille / 1000.0F);
    }

    /**
     * Listener on the robot's animation state; owner supplies the animation names used in the
     * comparisons, and track is the state that entries are read from.
     */
    final class RobotEnemyListener extends m {
        SpineInfo owner;
        p track;

        @Override
        public final void a(int trackIdx) {
            k entry = this.getTrackEntry(trackIdx);
            // Sends command 34 when the rush animation is the entry on track 0.
            if (entry != null && entry.f().equals(owner.getParam("rush"))) {
                PlatformCalls.sendCommandE(34);
            }
        }

        @Override
        public final void a(int trackIdx, int loopCount) {
            k entry = this.getTrackEntry(trackIdx);
            // When the die animation on track 0 reports this two-argument callback, onDie shows
            // the result.
            if (entry != null && entry.f().equals(owner.getParam("die"))) {
                onDie();
            }
        }

        @Override
        public final void a(u e) {
            // Branches on the event's name: steps and robotFire each send their own code, and all
            // other names send nothing.
            String eventName = e.a().a();
            if (eventName.equals("steps")) {
                PlatformCalls.sendCode(50);
            } else if (eventName.equals("hitFloor")) {
            } else if (eventName.equals("robotFire")) {
                PlatformCalls.sendCode(33);
            }
        }

        /**
         * Only track 0 is inspected; any other index, or an empty track, gives null, and callers
         * then return without acting.
         */
        private k getTrackEntry(int trackIdx) {
            k entry = null;
            if (trackIdx == 0) {
                o trackEntry = track.i(trackIdx);
                if (trackEntry != null) {
                    entry = trackEntry.a();
                }
            }
            return entry;
        }

        @Override
        public final void b(int trackIdx) {
            k entry = this.getTrackEntry(trackIdx);
            if (entry == null) {
                return;
            }
            // Code 34 is also sent from this callback when rush is the track-0 entry.
            if (entry.f().equals(owner.getParam("rush"))) {
                PlatformCalls.sendCode(34);
                return;
            }
            entry.f().equals(owner.getParam("die"));
        }
    }

    /**
     * Call once after construction. levelId is captured by the HP component so that damage on
     * score-capped levels is diverted. It returns this for chaining, as RobotLevel does.
     */
    public final RobotEnemy init(int levelId) {
        this.power = this.context.getInt("power", 1);
        // moveSpeed defaults to 1 and rushSpeed to four times moveSpeed; e.g. moveSpeed 3 with no
        // rushSpeed key gives 12.
        int defaultSpeed = this.moveSpeed = this.context.getInt("moveSpeed", 1);
        this.rushSpeed = this.context.getInt("rushSpeed", defaultSpeed * 4);
        // Setup entity and configure animation
        ComponentActor entity = setupEntity();
        HudFactory.applyHitScale(this, context);
        entity.setTouchable(Touchable.disabled);
        // timeScale is in thousandths: the default 1000 gives 1.0, and 500 would give 0.5.
        entity.setTimeScale(this.context.getInt("timeScale", 1000) / 1000.0F);
        SpineComponent render = CharComponent.getRenderComponent(entity);
        f0 skeleton = render.getSkeleton();
        render.getAnimationState().o().b();
        skeleton.f(true);

        // Look up named slots from the config
        String headSlot = this.context.getString("headSlot", "jiqirentou1");
        String eyeSlot = this.context.getString("eyeSlot", "jiqirenyan");
        String injectorSlot = this.context.getString("injectorSlot", "jiqirenpensheqi4");
        String shieldSlot = this.context.getString("shieldSlot", "jiqirendunpai");
        String fireSlot = this.context.getString("fireSlot", "jiqirentx18");

        shieldBone = skeleton.i(shieldSlot);
        // Unlike the other slots, the gun slot name is fixed and can't be overridden from the
        // config.
        gunBone = skeleton.i("jiqirenqiang2");
        headBone = skeleton.i(headSlot);
        injectorBone = skeleton.i(injectorSlot);
        eyeBone = skeleton.i(eyeSlot);
        fireBone = skeleton.i(fireSlot);

        // Holds only the shield entry; callers read it through getShieldBones.
        shieldBones.add(shieldBone);

        boneDamage.put(headBone, 2000);
        boneDamage.put(injectorBone, 1000);

        ComponentActor owner = getOwner();
        SpineInfo info = getSpineData();
        p state = CharComponent.getRenderComponent(owner).getAnimationState();

        RobotEnemyListener listener = new RobotEnemyListener();
        listener.track = state;
        listener.owner = getSpineData();
        state.f(listener);
        // Registers a callback tied to the fire animation name; each time its b() is invoked it
        // runs the fire-slot hit check and returns false.
        state.p().d(new e0(info.getParam("fire"), 0.7F, null) {
            @Override
            public final boolean b() {
                checkFireHit();
                return false;
            }
        });

        // On score-capped levels every change is intercepted: the delta is subtracted from
        // hitPoints, hpText is rebuilt, and false is returned without calling the superclass.
        // Example: deltas 5 then 3 leave hitPoints at -8 and hpText as "-8".
        gameState = new HpComponent(context.getInt("hp", 1)) {
            @Override
            public final boolean applyHpChange(int delta) {
                if (LevelRules.isScoreCapped(levelId)) {
                    hitPoints = hitPoints - delta;
                    hpText.setLength(0);
                    hpText.append(hitPoints);
                    return false;
                }
                return super.applyHpChange(delta);
            }
        };
        entity.addComponent(gameState);
        // Returns true, so the action finishes after one call; attack setup is thus deferred until
        // the entity first acts on the stage.
        entity.addAction(new Action() {
            @Override
            public final boolean act(float delta) {
                startAttack();
                return true;
            }
        });

        return this;
    }

    @Override
    public final void update(float delta) {
        // Before startAttack adds a task the list is empty and nothing ticks; after that, only the
        // most recently added task ticks.
        if (behaviors.size > 0) {
            behaviors.peek().tick(delta);
        }
    }

    /**
     * Checks the shield and gun slots against the shooter's hit box.
     * The shooter also counts as hit once its box reaches past the robot's hit box.
     */
    final void checkHit(RobotActor shooter) {
        // Only the shield and gun slots are tested, in that order, and the loop stops at the first
        // overlap.
        p0[] slots = new p0[] { this.shieldBone, this.gunBone };
        boolean hit = false;
        RobotBattle battle = getGameStage();

        if (shooter != null && shooter.getOwner() != null) {
            ComponentActor target = shooter.getOwner();
            RobotBattle.HitInfo hitInfo = battle.sourceInfo;
            RectHitComponent targetHit = (RectHitComponent) target.getSystemComponent(Subsystem.HIT);
            Rectangle targetRect = battle.targetInfo.bounds;
            float bw = targetHit.x;

            // The shooter's hit box is moved into stage coordinates by its actor position and
            // written into the battle's shared targetInfo rectangle, which checkFireHit also
            // overwrites.
            targetRect.set(bw + target.getX(), targetHit.y + target.getY(), targetHit.width, targetHit.height);
            ComponentActor owner = getOwner();

            if (owner != null) {
                RectHitComponent ownHit = (RectHitComponent) owner.getSystemComponent(Subsystem.HIT);
                float ownLeft = owner.getX() + ownHit.x;

                // A shooter whose box reaches past the robot's hit-box left edge counts as hit
                // without any slot test; e.g. own left 500 and a shooter box at x 420 with width
                // 100 gives 520 > 500.
                if (targetRect.x + targetRect.width > ownLeft) {
                    hit = true;
                } else {
                    for (int i = 0; i < 2; i++) {
                        // computeAttachmentBox fills the shared sourceInfo for this slot; a false
                        // result skips the slot.
                        if (RobotBattle.computeAttachmentBox(hitInfo, slots[i], this)) {
                            if (GeomUtil.overlapsRotated(hitInfo.bounds, hitInfo.originX, hitInfo.originY,
                                    hitInfo.rotation, targetRect, 0.0F, 0.0F, 0.0F)) {
                                hit = true;
                                break;
                            }
                        }
                    }
                }
            }

        }

        // Event 63 carries power as its minCount.
        if (hit) {
            int eventId = 63;
            GameScene scene = GameScene.current();
            Samples.Sample sample = scene.obtainEvent();
            sample.minCount = this.power;
            scene.getEventQueue().dispatch(sample, eventId);
        }

    }

    /**
     * Called from the fire animation trigger; checks the fire slot against the shooter.
     */
    final void checkFireHit() {
        // Returns early when the battle has no shooter or the shooter has no actor.
        RobotBattle battle = getGameStage();
        RobotActor shooter = battle.shooter;

        if (shooter == null) {
            return;
        }

        Actor shooterActor = shooter.getOwner();

        if (shooterActor == null) {
            return;
        }

        RobotBattle.HitInfo hitInfo = battle.sourceInfo;

        if (RobotBattle.computeAttachmentBox(hitInfo, fireBone, this)) {
            Rectangle targetRect = battle.targetInfo.bounds;
            // The shooter box comes from its character data scaled by the actor: the x and y
            // offsets and the height are scaled, and the width comes from getScaledWidth. E.g.
            // boxX 20 at scaleX 1.5 with the actor at x 300 gives x 330.
            float offsetX = shooter.getCharData().boxX;
            float x;

            if (shooterActor != null) {
                x = offsetX * shooterActor.getScaleX();
            } else {
                x = offsetX;
            }

            x += shooterActor.getX();

            float y = shooter.getCharData().boxY;

            if (shooterActor != null) {
                y *= shooterActor.getScaleY();
            }

            y += shooterActor.getY();
            float width = shooter.getScaledWidth();
            float height = shooter.getCharData().boxHeight;

            if (shooterActor != null) {
                height *= shooterActor.getScaleY();
            }

            targetRect.set(x, y, width, height);

            if (GeomUtil.overlapsRotated(hitInfo.bounds, hitInfo.originX, hitInfo.originY, hitInfo.rotation,
                    targetRect, 0.0F, 0.0F, 0.0F)) {
                // A fire hit sends event 60 with a fixed minCount of 10, not the power used by
                // checkHit.
                int eventId = 60;
                GameScene scene = GameScene.current();
                Samples.Sample sample = scene.obtainEvent();
                sample.minCount = 10;
                scene.getEventQueue().dispatch(sample, eventId);
            }
        }

    }

    final Array<p0> getShieldBones() {
        return this.shieldBones;
    }

    /**
     * Box height scaled by the actor's Y scale, e.g. 200 at 0.5 gives 100; with no owner the
     * unscaled height is returned.
     */
    final float getHeadOffsetY() {
        float hh = this.getCharData().boxHeight;
        Actor owner = this.getOwner();

        return owner != null ? hh * owner.getScaleY() : hh;
    }

    public final RobotBehavior getCurrentAttack() {
        return this.currentAttack;
    }

    final Map<p0, Integer> getBoneDamage() {
        return this.boneDamage;
    }

    final int getMoveSpeed() {
        return this.moveSpeed;
    }

    /**
     * Shows the star result through the battle stage, then adds an action that completes on its
     * first act.
     */
    final void onDie() {
        Actor ownerActor = getOwner();

        getGameStage().showStarResult();

        ownerActor.addAction(new Action() {
            @Override
            public final boolean act(float delta) {
                return true;
            }
        });

    }

    /**
     * Resets the entity's time scale to 1, overriding the timeScale set in init, before the die
     * animation name is passed to the animation state.
     */
    final void playDieAnimation() {
        ComponentActor entity = this.getOwner();
        entity.setTimeScale(1.0F);
        SpineComponent render = CharComponent.getRenderComponent(entity);
        p state = render.getAnimationState();

        state.m(getSpineData().getParam("die"), false);

        render.getSkeleton().s();
    }

    final void startAttack() {
        // Levels that are not score-capped get an HP bar bound to gameState; capped levels instead
        // show hpText through RobotLevel's HUD.
        if (!LevelRules.isScoreCapped(this.getGameStage().levelId)) {
            ComponentActor entity = this.getOwner();
            HpBarComponent hpBar = new HpBarComponent();
            hpBar.setup(gameState, context);
            entity.addComponent(hpBar);
        }

        RobotBehavior behavior = new RobotBehavior();
        behavior.self = this;
        behavior.animationNames = this.getSpineData();
        behavior.config = this.context;
        behavior.components = CharComponent.getRenderComponent(this.getOwner());

        // If present, distSeg must be exactly four comma-separated numbers, e.g.
        // "100,200,300,400". Any other count throws IllegalArgumentException, and a non-number
        // throws NumberFormatException from Float.valueOf.
        String dist = behavior.config.getString("distSeg", (String) null);

        if (dist != null) {
            String[] ranges = dist.split(",");

            if (ranges != null && ranges.length == 4) {
                for (int i = 0; i < ranges.length; i++) {
                    behavior.distanceThresholds[i] = Float.valueOf(ranges[i]);
                }
            } else {
                throw new IllegalArgumentException("distSeg needs 4 ints in string map");
            }
        }

        behavior.self.getCharData();
        behavior.config.getInt("scale", 100);
        RobotBehavior.Timing timing = behavior.timing;
        float width = behavior.self.getCharData().boxX;
        Actor selfActor = behavior.self.getOwner();

        if (selfActor != null) {
            width *= selfActor.getScaleX();
        }

        timing.end = width - 80.0F;

        behavior.timing.interval = behavior.self.getHeadOffsetY() + 60.0F;
        // detectPeriod is in milliseconds: default 100 gives 0.1; end and interval finish at 60
        // and 90 whatever the lines above set.
        behavior.timing.start = (float) behavior.config.getInt("detectPeriod", 100) / 1000.0F;
        behavior.timing.end = 60.0F;
        behavior.timing.interval = 90.0F;
        // The target is whatever shooter the battle holds at the first act; RobotLevel sets it
        // before the enemy is created.
        behavior.target = getGameStage().shooter;

        Task restrict = behavior.build();

        // The built task is appended and becomes the one that update ticks.
        behaviors.add(restrict);
        currentAttack = behavior;
    }

    final int getRushSpeed() {
        return this.rushSpeed;
    }

    static int getAttackRange() {
        return 80;
    }

    /**
     * Returns null when there is no owner; otherwise the owner's parent must be a RobotBattle, or
     * the cast throws ClassCastException.
     */
    private RobotBattle getGameStage() {
        Actor ownerActor = this.getOwner();
        return ownerActor == null ? null : (RobotBattle) ownerActor.getParent();
    }
}
