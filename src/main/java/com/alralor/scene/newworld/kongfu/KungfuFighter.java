/*
 * Drives one fighter character in a side-view level centred on x = 400. It builds behavior trees
 * for patrolling, chasing, weapon strikes, throwing, dashes and a spin attack on a separate body.
 * configure must run first: it reads power, speed, radius, coin value and hit points from the
 * Config and attaches the HpComponent that each behavior's exit task polls. Behaviors live on
 * behaviorStack: update ticks only the top task, resetBehavior replaces the whole stack,
 * pushBehavior stacks a task over the current one, and some tasks pop themselves. Animation-event
 * hooks call dealDamage or throwProjectile, which reach the KongfuLevel found through
 * getBattleLayer, while PlatformCalls receives the fight ids.
 */
package com.alralor.scene.newworld.kongfu;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p;
import com.esotericsoftware.spine.p0;
import com.alralor.scene.HudFactory;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.TaggedPart;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.ArcMotion;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.EffectHolder;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.LinearMotion;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.newworld.utils.SetAnimationAction;
import com.alralor.scene.tree.core.RandomWait;
import com.alralor.scene.tree.core.Resettable;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;
import com.alralor.scene.tree.core.Wait;
import com.alralor.scene.tree.core.composites.Selector;
import com.alralor.scene.tree.core.composites.Sequence;
import com.alralor.scene.tree.core.composites.ResumableSequence;
import com.alralor.scene.tree.core.composites.ShortResumableSequence;
import com.alralor.scene.tree.core.decorators.Repeat;
import com.alralor.scene.tree.core.decorators.Timeout;

import java.util.ArrayList;

public class KungfuFighter extends CharComponent {

    /**
     * Created in configure. The approach steps of the chase, weapon and throw builders read it, so
     * those builders need configure to have run first.
     */
    FighterStats stats;

    public final int getCoinValue() {
        return coinValue;
    }

    /**
     * Read from the "coinValue" config key in configure, defaulting to 1.
     */
    private int coinValue;

    public final int getNormalPower() {
        return normalPower;
    }

    /**
     * Power that dealDamage sends for any damage code other than 3; configure falls back to
     * "power" when this key is 0 or absent.
     */
    private int normalPower;
    /**
     * Power sent for damage code 3, and the variant handed to each projectile spawned by
     * throwProjectile.
     */
    private int weaponPower;
    int level;

    /**
     * gameContext is assigned before setupEntity runs, so the config is already in place during
     * setup.
     */
    public KungfuFighter(Config gameData) {
        super(gameData.getCharacterData());
        gameContext=gameData;
        setupEntity();
    }

    /**
     * Id reported to PlatformCalls. The spin attack and the patrol attack hook take a fresh value
     * from nextId; playHitSound and the stop callbacks send whatever value is current.
     */
    int fightId;

    /**
     * Starts at 0, so the first checkCooldown compares the wall-clock time against zero and
     * succeeds for any realistic interval.
     */
    long lastActionTime;

    /**
     * Static, so ids keep increasing across every fighter instance rather than per fighter.
     */
    static int nextId = 1;

    /**
     * Passes the "weaponSlot" config name, or an empty string when unset, to state.i;
     * throwProjectile hands the result to KongfuActors.createActor.
     */
    p0 findWeaponSlot(f0 state) {
        return state.i(gameContext.getString("weaponSlot", ""));
    }

    /**
     * Must run before any build method, because it creates stats and health; it returns this for
     * chaining.
     */
    KungfuFighter configure(int levelId) {
        level = levelId;
        getCharData();
        ComponentActor actor = getOwner();

        HudFactory.applyHitScale(this, gameContext);
        int power = gameContext.getInt("power", 1);

        normalPower = gameContext.getInt("normalPower", 0);
        // A configured 0 counts as unset. Example: with power 5 and no normalPower key, getInt
        // returns 0 and normalPower becomes 5. The same fallback applies to weaponPower below.
        if (normalPower == 0) {
            normalPower = power;
        }
        weaponPower = gameContext.getInt("weaponPower", 0);
        if (weaponPower == 0) {
            weaponPower = power;
        }
        stats = new FighterStats();

        stats.moveSpeed = gameContext.getInt("moveSpeed", 100);
        stats.attackRadius = gameContext.getInt("attackRadius", 90);

        coinValue = gameContext.getInt("coinValue", 1);
        // Hit points default to 1, so a fighter with no "hp" key has a single hit point.
        int maxHp = gameContext.getInt("hp", 1);
        // health comes from PoolCache and is added to the owner actor; every behavior's exit task
        // polls health.isAlive().
        health = PoolCache.obtain(HpComponent.class);
        health.setMaxHp(maxHp);
        actor.addComponent(health);
        return this;
    }

    Config gameContext;

    @Override
    public void update(float deltaTime) {
        // Only the top task ticks, so tasks below it stay paused. A null status pops the top task,
        // while Success or Failure leave it in place for the next frame. Example: with the stack
        // [patrol, dash], only dash advances.
        int depthLimit = behaviorStack.size();
        if (depthLimit != 0) {
            Task root = behaviorStack.get(depthLimit - 1);
            Status status = root.tick(deltaTime);
            if (status == null) {
                behaviorStack.remove(depthLimit - 1);
            }
        }
    }

    ArrayList<Task> behaviorStack = new ArrayList<>();

    void dealDamage(int damage) {
        // When the owner is not under a level, the hit is dropped without any call.
        KongfuLevel gameInstance = getBattleLayer();
        if (gameInstance == null) {
            return;
        }
        int power;
        // Damage code 3 selects weaponPower and any other code selects normalPower. Example: the
        // weapon hook passes 3 and the chase hook passes 1.
        power = 3 == damage ? weaponPower : normalPower;
        gameInstance.tryAttack(this, power, damage);
    }

    /**
     * Written by the builders: buildPatrolBehavior sets 0x10, buildWeaponAttack and
     * buildChaseAttack set 0x20, and buildSpinAttack sets 0x30. Patrol's inRound and outRound
     * toggle bit 0x01 around each rush.
     */
    private int stateFlags;

    /**
     * Sets the active behavior by rebuilding the phase stack.
     * Clears all previous routines and replaces them with a single new root task.
     *
     * @param task The new root task to execute (or null to clear stack).
     */

    void resetBehavior(Task task) {
        // The old tasks are dropped without being reset; clearing the stack ends the running tree,
        // so a task that calls this removes itself as well.
        behaviorStack.clear();
        if (task != null) {
            behaviorStack.add(task);
        }
    }

    /**
     * Pushes a task on top of the behavior stack, resetting the task it covers.
     */
    void pushBehavior(Task task) {
        int depth = behaviorStack.size();
        // On an empty stack nothing is reset and the task simply becomes the root.
        if (depth > 0) {
            Task current = behaviorStack.get(depth - 1);
            if (current instanceof Resettable) {
                ((Resettable) current).reset();
            }
        }
        behaviorStack.add(task);
    }

    /**
     * Returns true and restarts the timer if at least {@code intervalMs} milliseconds passed since the last success.
     */
    boolean checkCooldown(long intervalMs) {
        long now = System.currentTimeMillis();
        // Example: with lastActionTime 1000 and an interval of 500, a call at 1400 returns false
        // and leaves the timer alone; a call at 1500 returns true and stores 1500.
        if (now - lastActionTime >= intervalMs) {
            lastActionTime = now;
            return true;
        }
        return false;
    }

    boolean isSpinning() {
        // Holds from buildSpinAttack until another builder overwrites stateFlags.
        return stateFlags == 0x30;
    }

    boolean isKnockedBack() {
        // stateFlags reaches 0x11 when patrol has set 0x10 and its inRound step has added 0x01,
        // that is, during a patrol rush.
        return stateFlags == 0x11;
    }

    boolean isActiveState() {
        // Masks off the low four bits, so both 0x10 and 0x11 give true, while 0x20 and 0x30 give
        // false.
        return ((stateFlags & 0xF0) == 0x10);
    }

    /**
     * Set by buildSpinAttack to a fresh array holding the fighter's owner and the spinning body's
     * owner.
     */
    Array<ComponentActor> linkedActors;

    Task buildSpinAttack(final boolean flipped) {
        // The result is a Selector of finish followed by a Sequence of the pinning task and the
        // spin sequence; the pinning task keeps the fighter on the SpinningDog body while the body
        // rotates.
        stateFlags = 0x30;
        // Initial angle of ±30 for the body, with the sign following flipped; HitboxComponent
        // builds its SpinningDog from this angle and the flag.
        float startAngle = flipped ? -30 : 30;
        final HitboxComponent comp = new HitboxComponent(startAngle, flipped);
        final ComponentActor actor = getOwner();
        linkedActors = new Array<>(1);
        linkedActors.add(actor);
        actor.addComponent(comp);
        final SpineComponent animHelper = getRenderComponent(actor);
        f0 skel = animHelper.getSkeleton();
        SpineInfo assets = getSpineData();
        final p divine = animHelper.getAnimationState();
        final String idle = assets.getParam("idle");
        skel.f(flipped);
        fightId = nextId++;
        // In both a(int) and b(int), the name of the animation on the callback's track is compared
        // with idle: a(int) sends a stop for fightId, and b(int) plays the hit sound. The
        // two-argument a forwards to b.
        divine.f(new com.esotericsoftware.spine.m() {
            @Override
            public void a(int trackIndex) {
                if (divine.i(trackIndex).a().f().equals(idle)) {
                    PlatformCalls.sendStop(fightId);
                }
            }

            @Override
            public void a(int trackIndex, int loopCount) {
                b(trackIndex);
            }

            @Override
            public void b(int trackIndex) {
                if (divine.i(trackIndex).a().f().equals(idle)) {
                    playHitSound();
                }
            }
        });
        // idle is set without looping, followed by a random pause of 2 to 3.
        Task spin = new SetAnimationAction(divine, idle, false);
        Task wait = new RandomWait(2, 3);

        Task sequence = new ShortResumableSequence(spin, wait);
        final SpinningDog automaton = comp.body;
        linkedActors.add(automaton.getOwner());
        // Keeps the fighter attached to the spinning body
        Task task = new Task() {
            @Override
            public Status tick(float delta) {
                if (!health.isAlive()) {
                    return Status.Failure;
                }
                Actor anchor = automaton.getOwner();
                // Pins the fighter at originY - 20 along the body, at 90 degrees back from the
                // anchor's rotation. Example: originY 100, scaleX 1 and rotation 0 give preAng -90
                // and preDis 80, so x equals the anchor x and y is anchor y + 100 - 80, which is
                // 20 above it.
                float prePos = automaton.originY - 20;
                float preDis = anchor.getScaleX() * prePos;
                float preAng = anchor.getRotation() - 90;
                float xPos = anchor.getX() + MathUtils.cosDeg(preAng) * preDis;
                float yPos = anchor.getY() + automaton.originY + MathUtils.sinDeg(preAng) * preDis;
                actor.setPosition(xPos, yPos);
                actor.setRotation(anchor.getRotation());
                return Status.Running;
            }
        };

        // On each skeleton update while alive, the body's rotation is mirrored when flipped and
        // passed to skeleton.o().b. Example: a rotation of 45 gives 45, or -45 when flipped.
        animHelper.setListener(new SpineComponent.SkeletonListener() {
            @Override
            public void onSkeletonUpdate(f0 skeleton) {
                if (health.isAlive()) {
                    Actor another = automaton.getOwner();
                    if (another != null) {
                        float rotation = another.getRotation();
                        float desire = flipped ? -rotation : rotation;
                        skeleton.o().b(desire);
                    }
                }
            }
        });

        // Fails while alive. After death it clears the whole stack, sends command 20, detaches the
        // skeleton listener and removes the hitbox component, whose onRemoved marks the body with
        // removeWhenBehind.
        Task finish = new Task() {
            @Override
            public Status tick(float delta) {
                if (health.isAlive()) {
                    return Status.Failure;
                }
                resetBehavior(null);
                PlatformCalls.sendCommandE(20);
                animHelper.setListener((SpineComponent.SkeletonListener) null);
                actor.removeComponent(comp);
                return Status.Success;
            }
        };

        // Runs on the owner's next act and returns true, so the body's owner is added to the
        // battle layer a single time.
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                getBattleLayer().addActor(automaton.getOwner());
                return true;
            }
        });

        automaton.getOwner().setRotation(-180);
        Task parallel = new Sequence(task, sequence);
        Task[] children = new Task[]{finish, parallel};

        // finish is the first child, so the death check comes before the pinning branch on every
        // tick.
        return new Selector(children);
    }

    /**
     * Builds the approach-and-throw behavior.
     */

    Task buildThrowAttack(String throwAnim) {
        final ComponentActor actor = getOwner();
        final SpineComponent animHelper = getRenderComponent(actor);
        final f0 skel = animHelper.getSkeleton();
        final p divine = animHelper.getAnimationState();
        final SpineInfo assets = getSpineData();

        skel.m(throwAnim);
        skel.t();
        // An actor right of centre faces via skel.f(true) and walks left. Example: with x 700 and
        // moveSpeed 100, dx is -100; with x 300, dx is 100.
        boolean right = actor.getX() > 400;
        final int dx = (int) (stats.moveSpeed * (right ? -1 : 1));
        skel.f(right);
        Task approach = new SetAnimationAction(divine, assets.getParam("move"), true);
        Task moveToTarget = new LinearMotion(actor).setVelocity(dx, 0);
        moveToTarget = new Selector(new Task() {
            @Override
            public Status tick(float delta) {

                // Walking stops within 300 of the centre. Example: at x 50 the distance is 350, so
                // walking continues; at x 150 it is 250, so idle is set and the step succeeds.
                if (Math.abs(400 - actor.getX()) > 300) {
                    return Status.Failure;
                } else {
                    divine.m(assets.getParam("idle"), true);
                    skel.s();
                }
                return Status.Success;
            }
        }, moveToTarget);
        Task wait = new RandomWait(0.6f, 1.0f);
        // Passes the throw animation name once with false, then idle with true to h.
        Task beginThrow = new Task() {
            @Override
            public Status tick(float delta) {
                divine.m(assets.getParam("throw"), false);
                divine.h(assets.getParam("idle"), true);

                return Status.Success;
            }
        };

        // 等待投掷动画播放完成
        String throwTrackName = assets.getParam("throw");
        // Read once at build time from the skeleton data for the throw name; the pause after
        // beginThrow is random between this value and this value plus 0.5.
        float throwDuration = skel.l().a(throwTrackName).a();
        Task finishThrow = new Task() {
            @Override
            public Status tick(float delta) {
                // Pops the top of the stack, which is this throw tree when it is the running task.
                // Unlike the dash end step, it does not reset the task below.
                int depth = behaviorStack.size();

                if (depth > 0) {
                    behaviorStack.remove(depth - 1);
                }
                skel.e(skel.l().b());
                skel.s();
                return Status.Success;
            }
        };

        Task[] approachData = new Task[]{approach, moveToTarget, wait, beginThrow, new RandomWait(throwDuration, 0.5f + throwDuration),
                finishThrow};
        Task throwPhase = new ResumableSequence(approachData);
        // Succeeds only after death and, unlike the other exit steps, does not clear the stack.
        Task finishPhase = new Task() {
            @Override
            public Status tick(float delta) {
                if (health.isAlive()) {
                    return Status.Failure;
                }
                return Status.Success;
            }
        };

        // The hook on the throw animation at 10/25 = 0.4f spawns the projectile through
        // throwProjectile; it is the only hook here whose b() returns true.
        divine.p().d(new e0(throwTrackName, 10 / 25f, this) {
            @Override
            public boolean b() {
                throwProjectile();
                return true;
            }
        });
        return new Selector(finishPhase, throwPhase);
    }

    /**
     * Builds the approach-and-strike behavior with the weapon attack animation.
     */
    Task buildWeaponAttack(String skinName) {
        // Uses the same 0x20 flag as buildChaseAttack, so isActiveState is false during it.
        stateFlags = 0x20;
        final ComponentActor actor = getOwner();
        final SpineComponent animHelper = getRenderComponent(actor);
        final f0 skel = animHelper.getSkeleton();
        final p divine = animHelper.getAnimationState();
        final SpineInfo assets = getSpineData();

        final String idle = assets.getParam("idle");
        final String weaponAttack = assets.getParam("attackW");
        boolean right = actor.getX() > 400;
        skel.f(right);
        skel.m(skinName);
        skel.s();

        // Same direction rule as the throw approach: moveSpeed is negated when the actor is right
        // of x 400.
        final int dx = (int) (stats.moveSpeed * (right ? -1 : 1));
        Task approach = new SetAnimationAction(divine, assets.getParam("move"), true);
        Task moveToTarget = new LinearMotion(actor).setVelocity(dx, 0);
        moveToTarget = new Selector(new Task() {
            @Override
            public Status tick(float delta) {
                // Stops once within stats.attackRadius, which defaults to 90. Example: at x 480
                // the distance is 80, so idle is set and the approach succeeds.
                if (Math.abs(400 - actor.getX()) <= stats.attackRadius) {
                    divine.m(idle, true);
                    return Status.Success;
                }
                return Status.Failure;
            }
        }, moveToTarget);

        Task wait = new RandomWait(0.2f, 0.8f);

        Task attackLoop = new Task() {
            @Override
            public Status tick(float delta) {
                divine.m(weaponAttack, false);
                // MathUtils.random(0, 2) includes both ends, so attackW is queued 0 to 2 extra
                // times after the first, giving 1 to 3 strikes. Example: a roll of 2 gives three
                // strikes before idle.
                int repeats = MathUtils.random(0, 2);
                while (repeats-- > 0) {
                    divine.h(weaponAttack, false);
                }
                divine.h(idle, true);
                return Status.Success;
            }
        };
        // After the approach and a 0.2 to 0.8 pause, the strike burst and a fixed Wait(2) repeat
        // inside Repeat.
        Task[] items = new Task[]{approach, moveToTarget, wait,
                new Repeat(new ShortResumableSequence(new Task[]{attackLoop, new Wait(2)}))};
        Task phaseData = new ShortResumableSequence(items);
        // Fails while alive; once dead it empties the stack, so this tree stops being ticked.
        Task phaseExit = new Task() {
            @Override
            public Status tick(float delta) {
                if (health.isAlive()) {
                    return Status.Failure;
                }
                resetBehavior(null);
                return Status.Success;
            }
        };
        // The hook on attackW at 0.6f calls dealDamage(3), so weapon strikes use weaponPower.
        divine.p().d(new e0(weaponAttack, 0.6f, this) {
            @Override
            public boolean b() {
                dealDamage(3);
                return false;
            }
        });
        return new Selector(phaseExit, phaseData);
    }

    HpComponent health;

    void playDeath(boolean isDeadLeft) {
        ComponentActor actor = getOwner();
        // Any IceBlock effect is removed before the death animation is set.
        EffectHolder.IceBlock comp = actor.getComponent(EffectHolder.IceBlock.class);
        if (comp != null) {
            actor.removeComponent(comp);
        }
        SpineComponent animHelper = getRenderComponent(actor);
        f0 skel = animHelper.getSkeleton();
        p divine = animHelper.getAnimationState();
        // isDeadLeft picks the "die1" param, otherwise "die2", and the chosen animation is set
        // without looping.
        String animId = isDeadLeft ? "die1" : "die2";
        divine.m(getSpineData().getParam(animId), false);
        skel.s();
        // The two-argument callback a(int, int) triggers fadeOutAndRemove.
        divine.f(new com.esotericsoftware.spine.m() {
            @Override
            public void a(int trackIndex, int loopCount) {
                fadeOutAndRemove();
            }
        });
    }

    /**
     * Plays the hit animation once, then resumes the animation that was playing on track 0.
     */
    void playHitAnimation() {
        SpineComponent animHelper = getRenderComponent(getOwner());
        SpineInfo assets = getSpineData();
        p divine = animHelper.getAnimationState();
        com.esotericsoftware.spine.o current = divine.i(0);
        String resumeAnim;
        boolean loop;
        // When track 0 is empty, it resumes idle looping; otherwise it reuses the current entry's
        // animation name and its b() flag.
        if (current == null) {
            resumeAnim = assets.getParam("idle");
            loop = true;
        } else {
            resumeAnim = current.a().f();
            loop = current.b();
        }
        divine.m(assets.getParam("hit"), false);
        divine.h(resumeAnim, loop);
    }

    void playHitSound() {
        ComponentActor owner = getOwner();
        Actor prime = owner;

        if (prime == null) {
            return;
        }
        // No pair is sent when the owner is missing or stands above y 500. Example: at y 520 the
        // call returns early; at y 480 it sends (20, fightId).
        float yLimit = 500;
        float pos = prime.getY();
        if (pos > yLimit) {
            return;
        }
        PlatformCalls.sendPair(20, fightId);
    }

    /**
     * The hitbox size and offset are the character data scaled by the owner. Without an owner, the
     * unscaled values are returned.
     */
    float getHitboxHeight() {
        Actor actor = getOwner();
        float height = getCharData().boxHeight;
        if (actor == null) {
            return height;
        }
        // Example: boxHeight 40 with scaleY 1.5 gives 60. getHitboxY scales by scaleY the same
        // way, while width and x below use scaleX.
        return height * actor.getScaleY();
    }

    float getHitboxY() {
        float y = getCharData().boxY;
        Actor actor = getOwner();
        if (actor == null) {
            return y;
        }
        return y * actor.getScaleY();
    }

    float getHitboxWidth() {
        Actor actor = getOwner();
        float width = getCharData().boxWidth;

        if (actor == null) {
            return width;

        }

        return width * actor.getScaleX();


    }

    float getHitboxX() {
        float x = getCharData().boxX;
        Actor actor = getOwner();
        if (actor == null) {
            return x;
        }
        return x * actor.getScaleX();
    }

    /**
     * Patrol behavior: walks to the edges and rushes across the centre, resting in between.
     */
    Task buildPatrolBehavior() {
        // Sets 0x10; the inRound and outRound steps toggle bit 0x01 on top of it during rushes.
        stateFlags = 0x10;
        final ComponentActor actor = getOwner();
        final SpineComponent animHelper = getRenderComponent(actor);
        final f0 skel = animHelper.getSkeleton();
        final p divine = animHelper.getAnimationState();
        final SpineInfo assets = getSpineData();

        final String idle = assets.getParam("idle");
        final String rest = assets.getParam("rest");
        final String attack = assets.getParam("attack");

        // dp defaults to 0, which ends a rush as soon as the actor crosses x 400. moveSpeed here
        // comes from the config with default 10, not from stats.moveSpeed, whose default is 100.
        final int dp = gameContext.getInt("dp", 0);
        int restTime = gameContext.getInt("restTime", 0);
        int roundTime = gameContext.getInt("roundTime", 0);
        int moveSpeed = gameContext.getInt("moveSpeed", 10);
        int rushSpeed = gameContext.getInt("rushSpeed", 10);

        // Attack event: assign a new fight id and notify the platform
        divine.p().d(new e0(attack, 0.0f, null) {
            @Override
            public boolean b() {
                fightId = nextId++;
                PlatformCalls.sendPair(5, fightId);
                return false;
            }
        });
        // Track callback: report the fight id while the attack animation is on the track
        divine.f(new com.esotericsoftware.spine.m() {
            @Override
            public void a(int trackIndex) {
                com.esotericsoftware.spine.o firstEntry = divine.i(trackIndex);
                // Stops at any null link, so an empty track or an entry without data sends
                // nothing.
                if (firstEntry != null) {
                    com.esotericsoftware.spine.k firstData = firstEntry.a();
                    if (firstData != null) {
                        String name = firstData.f();
                        if (name.equals(attack)) {
                            PlatformCalls.sendStop(fightId);
                        }
                    }
                }
            }
        });

        // Determine initial direction
        boolean initialFacingLeft = actor.getX() > 400;
        // An actor right of x 400 starts facing via skel.f(true), and this choice fixes the order
        // of the round built below.
        skel.f(initialFacingLeft);

        // Sub-behaviors
        int direction = initialFacingLeft ? -1 : 1;
        Task moveTowardsRightEdge = new LinearMotion(actor).setVelocity(moveSpeed, 0);
        // Succeeds past x 740 (400 + 340), facing via skel.f(true) and setting idle. Until then it
        // fails, so the Selector falls to the walking motion, and it re-issues the move animation
        // whenever track 0 is empty.
        Task reachRightEdge = new Task() {
            @Override
            public Status tick(float delta) {
                if (actor.getX() > 400 + 340) {
                    skel.f(true);
                    divine.m(idle, true);
                    return Status.Success;
                }
                if (divine.i(0) == null) {
                    divine.m(assets.getParam("move"), true);
                    skel.s();
                }
                return Status.Failure;
            }
        };

        Task moveTowardsLeftEdge = new LinearMotion(actor).setVelocity(-moveSpeed, 0);
        Task reachLeftEdge = new Task() {
            @Override
            public Status tick(float delta) {

                // Mirror of the right edge: it succeeds below x 60 and then faces via
                // skel.f(false).
                if (actor.getX() < 400 - 340) {
                    skel.f(false);
                    divine.m(idle, true);
                    return Status.Success;
                }
                if (divine.i(0) == null) {
                    divine.m(assets.getParam("move"), true);
                    skel.s();
                }
                return Status.Failure;
            }
        };

        // Rush movement across the centre
        Task rushRight = new LinearMotion(actor).setVelocity(rushSpeed, 0);

        Task exceededRight = new Task() {
            @Override
            public Status tick(float delta) {
                // Example: with dp 50, the rightward rush ends past x 450 with rest set once and
                // idle queued looping.
                if (actor.getX() > 400 + dp) {
                    skel.t();
                    divine.m(rest, false);
                    divine.h(idle, true);
                    return Status.Success;
                }
                return Status.Failure;
            }
        };

        Task rushLeft = new LinearMotion(actor).setVelocity(-rushSpeed, 0);

        Task exceededLeft = new Task() {
            @Override
            public Status tick(float delta) {

                if (actor.getX() < 400 - dp) {
                    skel.t();
                    divine.m(rest, false);
                    divine.h(idle, true);
                    return Status.Success;
                }
                return Status.Failure;
            }
        };
        Task patrolRight = new LinearMotion(actor).setVelocity(moveSpeed*direction, 0);
        final boolean flippedCopy = initialFacingLeft;
        // Built but not part of the returned behavior tree
        Task continueDirection = new Selector(
                new Task() {
                    @Override
                    public Status tick(float delta) {
                        boolean willStop = flippedCopy ? (actor.getX() < 400 + 300) : (actor.getX() > 400 - 300);
                        if (willStop) {
                            return Status.Success;
                        }
                        return Status.Failure;
                    }
                },
                patrolRight
        );
        // Config times are milliseconds converted to seconds. Example: a restTime of 1500 gives a
        // Wait of 1.5; the default 0 gives no pause.
        Wait wait0 = new Wait(((float) restTime) / 1000.f);
        Wait wait2 = new Wait(((float) roundTime) / 1000.f);
        // Names as they stand: right2 rushes left until exceededLeft holds, and left2 rushes right
        // until exceededRight holds.
        Selector right2 = new Selector(exceededLeft, rushLeft);
        Selector left2 = new Selector(exceededRight, rushRight);
        Selector left = new Selector(reachLeftEdge, moveTowardsLeftEdge);
        Selector right = new Selector(reachRightEdge, moveTowardsRightEdge);
        Task inRound = new Task() {
            @Override
            public Status tick(float delta) {
                // Adding 0x01 to 0x10 gives 0x11, so isKnockedBack is true while the rush runs,
                // and outRound clears the bit again.
                stateFlags |=0x01;
                divine.m(attack, true);
                skel.s();
                return Status.Success;
            }
        };
        ShortResumableSequence round;
        Task comeback = new SetAnimationAction(divine, assets.getParam("move"), true);
        Task outRound = new Task() {
            @Override
            public Status tick(float delta) {
                stateFlags &=~0x01;
                skel.s();
                return Status.Success;
            }
        };
        // Starting right of centre, a round rushes left across the centre, rests, walks to the
        // left edge, waits, rushes right, rests, walks to the right edge and waits. The other
        // branch runs the same steps mirrored.
        if (flippedCopy) {
            round = new ShortResumableSequence(inRound, right2, outRound, wait0, comeback, left, wait2, inRound, left2, outRound, wait0, comeback, right, wait2);
        } else {
            round = new ShortResumableSequence(inRound, left2, outRound, wait0, comeback, right, wait2, inRound, right2, outRound, wait0, comeback, left, wait2);
        }
        Repeat rep = new Repeat(round);
        // Fails while alive; after death it empties the stack so the Repeat stops.
        Task exit = new Task() {
            @Override
            public Status tick(float delta) {
                if (health.isAlive()) {
                    return Status.Failure;
                }
                resetBehavior(null);
                return Status.Success;
            }
        };
        Task[] datas = new Task[]{exit, rep};
        return new Selector(datas);
    }


    Task buildChaseAttack() {
        // Chase strikes pass damage code 1 through dealDamage, so they use normalPower.
        stateFlags = 0x20;
        final ComponentActor actor = getOwner();
        final SpineComponent animHelper = getRenderComponent(actor);
        final f0 skel = animHelper.getSkeleton();
        final p divine = animHelper.getAnimationState();
        final SpineInfo assets = getSpineData();

        final String idle = assets.getParam("idle");
        final String attack = assets.getParam("attack");
        // Facing determined by current position
        boolean right = actor.getX() > 400;
        skel.f(right);

        // 1. Move+Wait: 循环移动对齐攻击范围
        final int dx = (int) (stats.moveSpeed * (right ? -1 : 1));
        Task approach = new SetAnimationAction(divine, assets.getParam("move"), true);
        Task moveToTarget = new LinearMotion(actor).setVelocity(dx, 0);
        moveToTarget = new Selector(new Task() {
            @Override
            public Status tick(float delta) {

                // Example: with attackRadius 90, an actor at x 300 is 100 away and keeps walking;
                // at x 320 it is 80 away, so idle is set.
                if (Math.abs(400 - actor.getX()) > stats.attackRadius) {
                    return Status.Failure;
                } else {
                    divine.m(assets.getParam("idle"), true);
                    skel.s();
                }
                return Status.Success;
            }

        }, moveToTarget);


        // 2. RandomWaitAction: 攻击间隔 0.2~0.8秒
        Task wait = new RandomWait(0.2f, 0.8f);

        // 3. SkeletonComponentAction: 循环攻击动画 1~3次
        Task attackLoop = new Task() {
            @Override
            public Status tick(float delta) {
                divine.m(attack, false);
                int items = MathUtils.random(0, 2);
                while (items-- > 0) {
                    divine.h(attack, false);

                }

                divine.h(idle, true);
                return Status.Success;
            }
        };
        // A fixed 2 between bursts, regardless of how many strikes were queued.
        float attackAnim = 2;
        Task waitForAnimation = new Wait(attackAnim);
        Task[] items = new Task[]{approach, moveToTarget, wait, new Repeat(new ShortResumableSequence(new Task[]{attackLoop, waitForAnimation}))
        };
        Task phaseData = new ShortResumableSequence(items);
        Task phaseExit = new Task() {
            @Override
            public Status tick(float delta) {
                if (health.isAlive()) {
                    return Status.Failure;
                }
                resetBehavior(null);
                return Status.Success;
            }
        };
        // The hook on the attack animation at 13/20 = 0.65 calls dealDamage(1).
        divine.p().d(new e0(attack, 13 / 20f, this) {
            @Override
            public boolean b() {
                dealDamage(1);
                return false;
            }
        });
        return new Selector(phaseExit, phaseData);
    }

    Task buildFarDash() {
        // xDis 560 and time 0.35, applied through buildDashAttack.
        return buildDashAttack(400 + 160, 0.35f);
    }

    /**
     * Builds a dash that pushes the actor away from the centre, decelerates it to a stop and then
     * pops itself. It also sets hitback or idle as soon as it is built.
     */
    private Task buildDashAttack(float xDis, float time) {
        final ComponentActor actor = getOwner();
        final SpineComponent spine = getRenderComponent(actor);
        final f0 skel = spine.getSkeleton();
        final SpineInfo info = getSpineData();
        // 1. 根据位置确定方向
        boolean right = actor.getX() > 400;
        // The push is positive for an actor right of x 400 and negative otherwise, so the motion
        // is directed away from the centre.
        if (!right) {
            xDis = -xDis;
        }

        // The acceleration cancels the start velocity within the time limit. Example: xDis 560 and
        // time 0.35 give an acceleration of -1600, and 560 - 1600 × 0.35 = 0, just as the Timeout
        // ends.
        float disV = -xDis / time;
        ArcMotion t = new ArcMotion(actor).setAcceleration(disV, 0);
        Timeout timeout = new Timeout(t.setVelocity(xDis, 0),time);

        Task idle = new Task() {
            @Override
            public Status tick(float delta) {
                spine.getAnimationState().m(info.getParam("idle"), true);
                return Status.Success;
            }
        };

        // 3. 等待随机时间
        Task wait = new RandomWait(0.25f, 0.7f);

        // 4. 结束动作
        Task end = new Task() {
            @Override
            public Status tick(float delta) {
                // Pops only when something lies below, then resets that task so it starts over;
                // with depth 1 the dash stays as the root.
                int depth = behaviorStack.size();
                if (depth > 1) {
                    behaviorStack.remove(depth - 1);  // 移除当前行为
                    Task prev = behaviorStack.get(behaviorStack.size() - 1);
                    if (prev instanceof Resettable) {
                        ((Resettable) prev).reset();
                    }
                }
                spine.getAnimationState().m(info.getParam("move"), true);
                spine.getSkeleton().s();
                return Status.Success;
            }
        };


        // When the hitback param is missing, idle is set directly; otherwise hitback plays once
        // with idle queued looping after it.
        if (info.getParam("hitback") == null) {
            spine.getAnimationState().m(info.getParam("idle"), true);
        } else {
            spine.getAnimationState().m(info.getParam("hitback"), false);
            spine.getAnimationState().h(info.getParam("idle"), true);
        }

        // Fails while alive. On death it pops and resets like end, then sets die2 once instead of
        // the move animation.
        Task exit = new Task() {

            @Override
            public Status tick(float delta) {
                if (health.isAlive()) {
                    return Status.Failure;
                }
                int depth = behaviorStack.size();
                if (depth > 1) {
                    behaviorStack.remove(depth - 1);  // 移除当前行为
                    Task prev = behaviorStack.get(behaviorStack.size() - 1);
                    if (prev instanceof Resettable) {
                        ((Resettable) prev).reset();
                    }
                }

                spine.getAnimationState().m(info.getParam("die2"), false);
                spine.getSkeleton().s();
                return Status.Success;
            }
        };
        // Order: the timed decelerating push, idle, a random pause of 0.25 to 0.7, then end.
        Task[] items = new Task[]{timeout,idle, wait, end};
        ShortResumableSequence phase = new ShortResumableSequence(items);
        Task[] roots = new Task[]{exit, phase};
        return new Selector(roots);


    }

    Task buildNearDash() {
        // xDis 400 and time 0.3: an acceleration of about -1333 brings the start velocity of 400
        // to zero in 0.3.
        return buildDashAttack(400, 0.3f);
    }

    /**
     * Removes the actor together with its components on its next act.
     */

    void fadeOutAndRemove() {

        // Removal runs from an action on the actor's next act; clearComponents runs before remove,
        // and returning true ends the action after one run.
        final ComponentActor comp = getOwner();
        comp.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                comp.clearComponents();
                comp.remove();
                return true;
            }
        });

    }

    /**
     * Get the parent level, skipping an intermediate ActorLayer.
     */
    KongfuLevel getBattleLayer() {
        // Accepts a level that is either the direct parent or the parent of an intermediate
        // ActorLayer. Any other non-null parent type makes the cast throw ClassCastException.
        Actor act = getOwner().getParent();
        if (act instanceof ActorLayer) {
            act = act.getParent();
        }
        if (act == null) {
            return null;
        }
        KongfuLevel layer = (KongfuLevel) act;
        return layer;
    }

    /**
     * Throw the weapon projectile from the weapon slot.
     */
    void throwProjectile() {
        ComponentActor actor = getOwner();
        SpineComponent hostAnim = getRenderComponent(actor);

        f0 hostSkel = hostAnim.getSkeleton();
        // The skeleton is given the actor's position before the weapon slot is looked up, and this
        // slot becomes the projectile's starting bone.
        hostSkel.d(actor.getX(), actor.getY());
        p0 hostToolBone = findWeaponSlot(hostSkel);
        KongfuFighter entity = KongfuActors.createActor(hostToolBone, actor.getScaleX());
        if (entity != null) {
            // The projectile is set up with phase 2, a variant of weaponPower, a spin speed of
            // 400, a bounce height of 220, and a horizontal value of ±300 whose sign is chosen by
            // hostSkel.n().
            entity.setPhase(2);
            entity.setVariant(weaponPower);
            entity.setSpinSpeed(400);
            entity.bounceHeight = 220;
            entity.setupBehavior(hostSkel.n() ? -300 : 300);

            KongfuLevel gameInstance = getBattleLayer();
            // Without a battle layer the projectile is created but never added to a level.
            if (gameInstance != null) {
                gameInstance.addThrownItem(entity.getOwner());
            }
        }
        // Runs whether or not a projectile was created, and code 54 is sent in either case.
        hostSkel.e(hostSkel.l().b());
        hostSkel.s();
        PlatformCalls.sendCode(54);
    }

    /**
     * Holder for the two values configure reads: moveSpeed defaults to 100 and attackRadius to 90.
     */
    static final class FighterStats {
        int moveSpeed;
        int attackRadius;

    }

    /**
     * Component tagged "Jou" that owns a SpinningDog body. buildSpinAttack attaches it to the
     * fighter and reads the body through the body field.
     */
    static final class HitboxComponent extends TaggedPart {

        private Rectangle hitbox = new Rectangle();

        HitboxComponent() {
            setTag("Jou");
            this.body = new SpinningDog(30);
        }

        /**
         * The same Rectangle is reused, so each call overwrites the previous result. Example: an
         * owner at (100, 200) gives a 50 by 26 box at (75, 187).
         */
        Rectangle updateHitbox(ComponentActor owner) {
            hitbox.setSize(50, 26);
            hitbox.setPosition(
                    owner.getX() - hitbox.width / 2,
                    owner.getY() - hitbox.height / 2
            );
            return hitbox;
        }

        private SpinningDog body;

        /**
         * Builds the body from the given angle and copies flipY into its flipped field.
         */
        HitboxComponent(float angle, boolean flipY) {
            setTag("Jou");
            this.body = new SpinningDog(angle);
            body.flipped = flipY;
        }

        @Override
        public void onRemoved() {
            // The body is flagged before super.onRemoved runs; the spin attack's finish step
            // triggers this when it removes the component.
            this.body.removeWhenBehind = true;
            super.onRemoved();
        }

        SpinningDog getBody() {
            return body;
        }
    }

    final static Vector2 tempVector = new Vector2();

}
