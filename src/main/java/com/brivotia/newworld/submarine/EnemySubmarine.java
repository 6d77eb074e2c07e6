/*
 * Drives one enemy submarine: the constructor and init() read its Config (hp, score, bullet
 * sprite, speeds, attack timing), and one of the two behavior builders then returns a tree that
 * the owner stores with setBehavior and that update() ticks every frame. Both trees move the
 * submarine sideways, away from the side it sits on, and once the HpComponent reports death they
 * switch to a short pause and a slow sink. The attack tree calls attack(), which builds a pooled
 * bomb with createBomb(), hands it to the enclosing SubmarineScene and gives it its own
 * TreeBehavior. Timed bombs end in explode(), which returns them to the pool. The constructor must
 * run first, then init(), then a builder, since the death check reads the health component that
 * init() creates.
 */
package com.brivotia.newworld.submarine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.alralor.scene.HudFactory;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.alralor.scene.components.TreeBehavior;
import com.game.data.GameData;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.ArcMotion;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.EffectFactory;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.LinearMotion;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.SpriteDef;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.tree.core.RandomWait;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;
import com.alralor.scene.tree.core.Wait;
import com.alralor.scene.tree.core.composites.Parallel;
import com.alralor.scene.tree.core.composites.Selector;
import com.alralor.scene.tree.core.composites.ShortResumableSequence;
import com.alralor.scene.tree.core.decorators.Repeat;

/**
 * 潜水艇代码
 */
public class EnemySubmarine extends CharComponent {
    /**
     * Fails while the submarine is alive; succeeds once it has died.
     */
    final class DeathCheckNode implements Task {
        int phase = 0;

        @Override
        public Status tick(float t) {
            // Reads the outer submarine's healthComponent, which only init() assigns, so ticking
            // this node before init() throws a NullPointerException.
            if (healthComponent.isAlive()) return Status.Failure;
            if (phase == 0) {
                phase = 1;
            }
            return Status.Success;
        }
    }

    /**
     * Bullet sprite definition that init() looks up from the "config" parameter; it stays null
     * when that parameter is absent, and then createBomb() returns null and every attack fails.
     */
    SpriteDef config;
    HpComponent healthComponent;
    Config params;
    String typeName;
    /**
     * Root of the behavior tree; while it is null, update() does nothing.
     */
    Task behavior;
    /**
     * Points for this submarine, read from "score" in init() with a default of 1.
     */
    private int score;


    @Override
    public void update(float dt) {
        if (behavior != null) behavior.tick(dt);
    }

    public void setBehavior(Task task) {
        behavior = task;
    }

    /**
     * Builds the entity from the config's character data and disables touch, so the submarine
     * actor does not receive touch events.
     */
    public EnemySubmarine(Config params) {
        super(params.getCharacterData());
        this.params = params;
        ComponentActor actor = setupEntity();
        actor.setTouchable(Touchable.disabled);
    }


    /**
     * Cache for getMoveSpeed(); -1 means it has not been computed yet.
     */
    private int moveSpeedCache = -1;

    /**
     * Reads "moveSpeed" (default 1) and, if "moveSpeed2" is 0 or more, replaces it with a random
     * int between the two, inclusive; for example 2 and 5 give one of 2 to 5. A positive result is
     * kept so that later calls return the same speed, but a result of 0 or less is recomputed, and
     * re-randomized, on every call.
     */
    private int getMoveSpeed() {
        if (moveSpeedCache > 0) return moveSpeedCache;
        moveSpeedCache = (int) params.getInt("moveSpeed", 1);
        int moveSpeed1 = params.getInt("moveSpeed2", -1);
        if (moveSpeed1 < 0) {
            return moveSpeedCache;
        }
        moveSpeedCache = MathUtils.random(moveSpeedCache, moveSpeed1);
        return moveSpeedCache;
    }

    /**
     * Walks up from the owner, past an ActorLayer wrapper, to the scene; returns null if the owner
     * has no parent, and the cast throws ClassCastException if that ancestor is not a
     * SubmarineScene.
     */
    private SubmarineScene findParentLayer() {
        Actor p = getOwner().getParent();
        if (p instanceof ActorLayer) p = p.getParent();
        return p == null ? null : (SubmarineScene) p;
    }


    /**
     * Returns a pooled actor with a Block (combo and points 2), a renderer chosen by the sprite
     * kind and a MotionComponent, or null when no sprite definition was configured; kinds other
     * than Image and Spine get no renderer and no block definition.
     */
    private ComponentActor createBomb() {
        SpriteDef c = config;
        if (c == null) return null;
        ComponentActor com = PoolCache.obtainComponent();
        Block block = PoolCache.obtain(Block.class);
        com.addComponent(block);
        block.setCombo(2);
        block.setPoints(2);
        SpriteDef.RenderKind kind = c.getKind();
        if (kind == SpriteDef.RenderKind.Image) {
            com.addComponent(SpriteDef.loadImage(c.getAnimName()));
            // The negative half-size offset centres the sprite on the actor's position.
            block.withDefAt(c, -c.getWidth() / 2, -c.getHeight() / 2);
        } else if (kind == SpriteDef.RenderKind.Spine) {
            SpineComponent sok = SpriteDef.loadSpine(c.getAnimName());
            com.addComponent(sok);
            // The animation name must contain a colon; the segment after the first colon, e.g.
            // "idle" in "bomb:idle", is what is passed to the animation state.
            sok.getAnimationState().m(c.getAnimName().split(":")[1], true);
            // Keep the skeleton's rotation in sync with the actor
            sok.setListener(new SpineComponent.SkeletonListener() {
                @Override
                public void onSkeletonUpdate(f0 animC) {
                    animC.o().b(com.getRotation());
                }
            });
            block.withDefAt(c, -c.getWidth() / 2, -c.getHeight() / 2);
        }
        // The "scale" parameter is a percentage: 150 becomes 1.5f, and the default 100 leaves the
        // size unchanged.
        HudFactory.applyScale(com, block, params.getInt("scale", 100) / 100.F);
        MotionComponent MotionComponent = PoolCache.obtain(MotionComponent.class);
        MotionComponent.velocityY = 50;
        MotionComponent.accelY = 10;
        com.addComponent(MotionComponent);
        return com;
    }

    /**
     * A single listener instance is shared by every submarine and every explosion; its b() sends
     * platform code 2 and returns true.
     */
    static e0 explodeListener = new e0() {
        @Override
        public boolean b() {
            PlatformCalls.sendCode(2);
            return true;
        }

    };

    static int enemyCount;

    /**
     * Called from a timed bomb's behavior tree: drops the bomb from the scene's bullet list, plays
     * the explosion spine effect at the bomb's last position and schedules the bomb's teardown;
     * the bomb's parent must be the SubmarineScene, as attack() arranges.
     */
    final void explode(final ComponentActor bomb) {
        SubmarineScene pLayer = (SubmarineScene) bomb.getParent();
        pLayer.removeBullet(bomb);
        float x = bomb.getX();
        float y = bomb.getY();
        SpineInfo sp = Platform.getInstance().getGameData().getSpine("eSubQiantingbaozha");
        final ComponentActor explode = EffectFactory.createEffect(sp, "animation");
        explode.setPosition(x, y);
        pLayer.addActor(explode);
        // Only explosions on screen get the listener
        if (x > 0 && x < 800) {
            SpineComponent eff = (SpineComponent) explode.getSystemComponent(Subsystem.RENDER);

            // The shared listener is set up again for each on-screen explosion before being
            // attached to this effect's animation state.
            explodeListener.a(sp.getParam("animation"), 0.5f, null);
            eff.getAnimationState().p().d(explodeListener);

        }
        // Teardown is deferred to an action instead of happening inside explode, which itself runs
        // from the bomb's own tree; the action clears the components, detaches the actor and
        // returns it to the pool, and returning true ends it after one run.
        bomb.addAction(new Action() {
            @Override
            public boolean act(float delta) {

                bomb.clearComponents();
                bomb.remove();
                PoolCache.releaseComponent(bomb);

                return true;
            }
        });
    }

    /**
     * Patrol: moves horizontally away from the side it spawned on.
     * Once dead, it pauses briefly and sinks.
     */
    final Task buildPatrolBehavior() {
        final Actor actor = getOwner();
        final int moveSpeed = getMoveSpeed();
        // Submarines right of x 400 head left: at x 600 with speed 3, the velocity is (-3, 0).
        int speed = actor.getX() > 400 ? -moveSpeed : moveSpeed;
        final LinearMotion mv = new LinearMotion(actor).setVelocity(speed, 0);

        final DeathCheckNode ex = new DeathCheckNode();
        final LinearMotion lm = new LinearMotion(actor).setVelocity(0, -40);
        // While the submarine is alive the death check fails and the selector falls through to the
        // sideways move; after death the sequence pauses 0.2 s and then moves with velocity (0,
        // -40).
        return new Selector(
                new ShortResumableSequence(
                        ex,
                        new Wait(0.2f),
                        lm
                ),
                mv
        );
    }

    /**
     * Attack + patrol: moves horizontally like the patrol and, after
     * firstAttackDelay, attacks repeatedly with a randomized attackInterval.
     * Once dead, it pauses briefly and sinks.
     */
    final Task buildAttackBehavior() {
        // Wraps attack() as a leaf, so its Success or Failure drives the attack sequence.
        final Task ac = new Task() {
            @Override
            public Status tick(float dt) {
                return attack();
            }
        };

        final Actor actor = getOwner();
        final int moveSpeed = getMoveSpeed();
        int speed = actor.getX() > 400 ? -moveSpeed : moveSpeed;
        final LinearMotion mv = new LinearMotion(actor).setVelocity(speed, 0);
        // attackInterval is in milliseconds, and the jitter fix is drawn once here: with 1000 ms
        // and fix 0.15, every later wait lies between 0.85 and 1.15 s.
        float delay = (float) params.getInt("attackInterval", 1000) / 1000.f;
        float fix = MathUtils.random(0.2f);
        final ShortResumableSequence ss = new ShortResumableSequence(
                ac,
                new RandomWait(delay - fix, delay + fix)
        );
        // firstAttackDelay, in milliseconds, delays only the first attack; the default 0 gives no
        // initial wait.
        float firstDelay = (float) params.getInt("firstAttackDelay", 0) / 1000.f;

        // Movement and the delayed, repeating attack loop run side by side until the death branch
        // takes over.
        final Parallel mainLoop = new Parallel(mv, new ShortResumableSequence(
                new Wait(firstDelay),
                new Repeat(ss)
        ));
        final DeathCheckNode ex = new DeathCheckNode();
        final LinearMotion lm = new LinearMotion(actor).setVelocity(0, -40);
        return new Selector(
                new ShortResumableSequence(
                        ex,
                        new Wait(0.2f),
                        lm
                ),
                mainLoop
        );
    }


    /**
     * Returns the character box height times the owner's Y scale, or the unscaled value when there
     * is no owner; the three getters below follow the same pattern with box width, boxX and boxY.
     */
    final float getScaledTop() {
        Actor actor = getOwner();
        float result = getCharData().boxHeight;
        if (actor != null) {
            result *= actor.getScaleY();
        }
        return result;
    }

    final float getScaledLeft() {
        Actor actor = getOwner();
        float result = getCharData().boxWidth;
        if (actor != null) {
            result *= actor.getScaleX();
        }
        return result;
    }

    final float getScaledRight() {
        float result = getCharData().boxX;
        Actor actor = getOwner();
        if (actor != null) {
            result *= actor.getScaleX();
        }
        return result;
    }

    final float getScaledBottom() {
        float result = getCharData().boxY;
        Actor actor = getOwner();
        if (actor != null) {
            result *= actor.getScaleY();
        }
        return result;
    }

    final int getScore() {
        return score;
    }

    /**
     * Must follow the constructor and precede any behavior tick: applies the hit scale, resolves
     * the bullet sprite, reads score and hp (both default 1) and attaches a pooled HpComponent to
     * the owner, then returns this for chaining.
     */
    final EnemySubmarine init() {
        ComponentActor actor = getOwner();
        GameData gameData = Platform.getInstance().getGameData();
        HudFactory.applyHitScale(this, params);
        String configName = params.getString("config", null);
        if (configName != null) {

            config = gameData.getBullet(configName);
        }
        score = params.getInt("score", 1);
        int hp = params.getInt("hp", 1);
        healthComponent = PoolCache.obtain(HpComponent.class);
        healthComponent.setMaxHp(hp);
        actor.addComponent((Component) healthComponent);
        return this;
    }

    /**
     * Fires one projectile as set by the "type" parameter.
     * Second character picks the motion: 'l' straight up, 'p' random arc.
     * First character picks the projectile: 'o' just moves,
     * 's' moves until y 360, waits bombDelay and then explodes.
     */
    final Status attack() {
        // The default "ol" fires a plain projectile straight up; any string that is not exactly
        // two characters, or whose second letter is unknown, fails without firing.
        String string = params.getString("type", "ol");
        if (string.length() != 2) return Status.Failure;
        char obj = string.charAt(1);
        LinearMotion subMotion = null;
        if (obj == 'l') {
            // The motion is created without an actor and is only bound to the bomb at the end,
            // once the bomb exists.
            subMotion = new LinearMotion(null).setVelocity(0, 200);
        } else if (obj == 'p') {
            ArcMotion arc = new ArcMotion(null);
            subMotion = arc;
            arc.setAcceleration(0.f, 80);
            // vx is drawn per shot from -100 to 100, so successive arc shots spread to both sides.
            final int vx = MathUtils.random(-100, 100);
            arc.setVelocity(vx, 20);
            arc.consumeAlignFlag();
        } else {
            return Status.Failure;
        }
        final LinearMotion motion = subMotion;

        obj = string.charAt(0);
        ComponentActor bomb = null;
        // Any first letter other than 'o' or 's' leaves bomb null, so the attack fails at the end.
        if (obj != 'o') {
            if (obj == 's') {
                float delay = (float) params.getInt("bombDelay", 500) / 1000.f;
                Actor actor = getOwner();
                bomb = createBomb();
                if (bomb != null) {
                    SubmarineScene pLayer = findParentLayer();
                    pLayer.addBullet(bomb);
                    bomb.setPosition(actor.getX(), actor.getY());
                    final ComponentActor finalBomb = bomb;
                    TreeBehavior tree = new TreeBehavior();
                    // Until y reaches 360 the check fails and the selector runs the motion; once y
                    // is 360 or more, the sequence waits bombDelay (default 500 ms, i.e. 0.5 s)
                    // and then calls explode.
                    tree.setTarget(new ShortResumableSequence(
                            new Selector(
                                    new Task() {
                                        @Override
                                        public Status tick(float dt) {
                                            if (finalBomb.getY() < 360) return Status.Failure;
                                            return Status.Success;
                                        }
                                    },
                                    motion
                            ),
                            new Wait(delay),
                            new Task() {
                                @Override
                                public Status tick(float dt) {
                                    explode(finalBomb);
                                    return Status.Success;
                                }
                            }
                    ));
                    bomb.addComponent(tree);
                    bomb.clearSubsystem(Subsystem.DYNAMIC);
                }
            }
        } else {
            Actor actor = getOwner();
            bomb = createBomb();
            if (bomb != null) {
                SubmarineScene pLayer = findParentLayer();
                pLayer.addBullet(bomb);
                bomb.setPosition(actor.getX(), actor.getY());
                TreeBehavior tree = new TreeBehavior();
                tree.setTarget(motion);
                bomb.addComponent(tree);
                bomb.clearSubsystem(Subsystem.DYNAMIC);
            }
        }
        // Failure here covers a missing sprite definition or an unknown first letter; on success,
        // the motion the bomb's tree already holds is bound to the bomb.
        if (bomb == null) return Status.Failure;
        motion.setActor(bomb);
        return Status.Success;
    }


}
