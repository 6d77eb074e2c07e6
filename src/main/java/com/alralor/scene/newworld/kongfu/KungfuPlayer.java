/*
 * Runs a player-controlled kung fu fighter. setup reads config and the Spine skeleton, then waits
 * until the owner actor first acts before it subscribes to scene events and adds a stage touch
 * listener. Touches become action codes in InputHandler. queueAction either schedules a code at
 * once or parks it as pending, and resolveInput, called from animation callbacks, later releases
 * or drops the pending code. scheduleAction turns a code into animations; for taps it chooses
 * between a punch from comboQueue, a weapon swing and a throw, based on nearby enemies and items.
 * Timed animation events then call onAnimationEvent, launchProjectile or the level's hit checks,
 * and comboCounter links weapon swings to throws.
 */
package com.alralor.scene.newworld.kongfu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.d0;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.o;
import com.esotericsoftware.spine.p;
import com.esotericsoftware.spine.p0;
import com.esotericsoftware.spine.u;
import com.alralor.scene.ChannelDispatcher.ChannelListener;
import com.alralor.scene.HudFactory;
import com.alralor.scene.RepeatLimitedPicker;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.EffectFactory;
import com.vellalio.smafdz.newworld.EffectHolder;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.StatusEffect;
import com.vellalio.smafdz.newworld.ValueComponent;
import com.alralor.scene.platform.Platform;

import java.util.HashMap;
import java.util.Map;

// 功夫角色组件
public final class KungfuPlayer extends CharComponent implements ChannelListener {
    /**
     * Built in setup from the skeleton and the comma-separated "slots" config entry, with the
     * owner attached as its entity.
     */
    BoneLookup animator;
    com.esotericsoftware.spine.s bone;
    HpComponent health;

    /**
     * Level number passed to setup; scalePowers uses it to look up a multiplier.
     */
    int level;
    /**
     * Attack powers: loadPowers fills them from config, and the level reads them through the
     * getters.
     */
    private int lightPower;
    private int heavyPower;
    private int jumpPower;
    private int weaponPower;
    /**
     * Last value given to skeleton.f through setFlipped, so repeated taps on the same side skip
     * the call; setup seeds it from skeleton.n().
     */
    private boolean flipped;

    /**
     * Created in setup after the deferred listener action is queued; the listener only reads it
     * once that action has run, so it is already set by then.
     */
    InputHandler inputHandler;
    /**
     * Slot looked up as "wuqi". When it and its a() result are non-null, a tap picks between
     * weapon swing and throw instead of a plain punch, and launchProjectile builds the projectile
     * from it.
     */
    p0 weaponSlot;
    p0 headSlot;

    /**
     * Animation names read from the spine data params in setup; scheduleAction plays them and the
     * event hooks are keyed by them.
     */
    String idleAnimation;
    String jumpAnimation;
    String downAnimation;
    String attackWAnimation;
    String throwAnimation;

    /**
     * Holds the three punch names; scheduleAction takes the next punch from it when no weapon is
     * held.
     */
    RepeatLimitedPicker comboQueue;
    /**
     * Its index counts weapon swings that the level accepted. Once the index reaches maxIndex,
     * taps choose a throw instead of a swing, and a successful throw resets it to 0.
     */
    KongfuState comboCounter = new KongfuState();
    final String[] punchAnimations = new String[]{"punch1", "punch2", "punch3"};
    /**
     * Kept so the stage listener added in setup can still be referenced after it is installed.
     */
    InputListener touchListener;
    Config config;

    // 动作码: 32769/32770 左/右半屏点击, 33281/33538 左/右半屏上划, 33088 下划
    final class InputHandler {
        /**
         * Time the pending action was parked; resolveInput drops a pending action that is older
         * than 300 ms.
         */
        long timestamp;
        /**
         * Action being played: 0 before the first input, and -1 after resolveInput takes an empty
         * pending slot.
         */
        int currentAction;
        /**
         * Action held back while another one is active; each park overwrites it, so only the
         * newest one is kept.
         */
        int pendingAction;
        /**
         * Pointer records are reused through this pool, created with capacity 8, instead of being
         * allocated per touch; pointerMap tracks the records for fingers still down.
         */
        final Array<TouchPointer> pointerPool;
        final Map<Integer, TouchPointer> pointerMap;

        InputHandler() {
            this.pointerMap = new HashMap<>();
            this.pointerPool = new Array<>(8);
        }

        /**
         * Starts the action at once when no positive action is active. Otherwise only a swipe
         * (jump or down) may cut into an active tap. For example, with current 32769 a 33088
         * starts immediately, while a second tap 32770 is parked as pending with the current time.
         */
        final void queueAction(int action) {
            InputHandler handler = KungfuPlayer.this.inputHandler;
            int current = handler.currentAction;
            if (current > 0) {
                boolean interrupts = action > 0 && (current <= 0 ||
                        (current == 32769 || current == 32770) &&
                                (action == 33281 || action == 33538 || action == 33088));

                if (!interrupts) {
                    pendingAction = action;
                    timestamp = System.currentTimeMillis();
                    return;
                }
            }

            handler.currentAction = action;
            scheduleAction(action);
        }

        @Override
        public final String toString() {
            return "InputHandler: [ " +
                    "current_action=" + currentAction +
                    ", pending_action=" + pendingAction +
                    ", timestamp=" + timestamp +
                    ", pointerMap size=" + pointerMap.size() +
                    ", pool size=" + pointerPool.size +
                    " ]";
        }

        /**
         * Returns a record to the pool; callers remove it from pointerMap first so the same record
         * is never live in both.
         */
        final void releasePointer(TouchPointer object) {
            this.pointerPool.add(object);
        }
    }

    /**
     * Pointer id and stage position where a touch began; drags and taps are measured from this
     * start point.
     */
    static final class TouchPointer {
        int pointerId;
        float stageX;
        float stageY;
    }

    final Vector2 tmpPosition;

    /**
     * Prepares the player for a level: it reads powers and slots, adds an HpComponent sized by
     * "hp" (default 1), defers the input hookup and registers timed animation events. The
     * constructor must have stored config first, because getCharData, loadPowers and the hp lookup
     * all read it. The event hooks capture the animation names read just above them.
     */
    public final void setup(int level) {
        this.level = level;
        Platform.getInstance().init();
        this.getCharData();
        ComponentActor owner = this.getOwner();
        HudFactory.applyHitScale(this, this.config);
        SpineComponent renderComponent = CharComponent.getRenderComponent(owner);
        f0 skeleton = renderComponent.getSkeleton();
        skeleton.t();
        comboQueue = new RepeatLimitedPicker<>(punchAnimations, punchAnimations.length);
        flipped = skeleton.n();
        weaponSlot = skeleton.i("wuqi");
        headSlot = skeleton.i("roletou");
        bone = skeleton.c("bone");
        loadPowers();
        String slotNames = config.getString("slots", "");
        animator = new BoneLookup(skeleton, slotNames.split(","));
        animator.entity = owner;
        health = new HpComponent(config.getInt("hp", 1));
        owner.addComponent(health);
        SpineInfo spineData = getSpineData();
        idleAnimation = spineData.getParam("idle");
        jumpAnimation = spineData.getParam("jump");
        downAnimation = spineData.getParam("down");
        attackWAnimation = spineData.getParam("attackW");
        throwAnimation = spineData.getParam("throw");
        // The action runs on the owner's next act, when getStage() can be used, and it returns
        // true so it runs only once. It subscribes this player to scene events 12, 15, 13, 16 and
        // 5 and installs the stage-wide touch listener.
        owner.addAction(new Action() {
            @Override
            public final boolean act(float delta) {
                KungfuPlayer player = KungfuPlayer.this;
                GameScene scene = GameScene.current();
                if (scene != null) {
                    scene.getEventQueue().subscribe(player, 12, 15, 13, 16, 5);
                }

                player.getOwner().getStage().addListener(player.touchListener = new InputListener() {
                    @Override
                    public final boolean touchDown(InputEvent event, float x, float y,
                                                   int pointer, int button) {
                        // Touches are ignored once health is no longer alive, or while the level's
                        // phase is not 1. Returning true claims the pointer, so the drag and up
                        // events for it reach this listener.
                        if (!health.isAlive()) return false;
                        KongfuLevel level = getParentStage();
                        if (level != null && level.phase == 1) {
                            InputHandler handler = inputHandler;
                            TouchPointer tp = handler.pointerPool.size != 0 ?
                                    handler.pointerPool.pop() : new TouchPointer();
                            tp.pointerId = pointer;
                            tp.stageX = event.getStageX();
                            tp.stageY = event.getStageY();
                            handler.pointerMap.put(pointer, tp);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public final void touchDragged(InputEvent event, float x, float y,
                                                   int pointer) {
                        if (!health.isAlive()) return;
                        KongfuLevel level = getParentStage();
                        if (level != null && level.phase == 1) {
                            InputHandler handler = inputHandler;
                            TouchPointer tp = handler.pointerMap.get(pointer);
                            if (tp != null) {
                                // Vertical travel from the touch start decides swipes. More than
                                // 30 stage units up gives a jump code, sided by the current x
                                // against 400; more than 30 down gives 33088. For example, a touch
                                // starting at y 100 and now at y 135, x 500 gives 33538.
                                float dy = event.getStageY() - tp.stageY;
                                int action = -1;
                                if (dy > 30.0F) {
                                    action = event.getStageX() > 400.0F ? 33538 : 33281;
                                } else if (dy < -30.0F) {
                                    action = 33088;
                                }
                                if (action > 0) {
                                    handler.queueAction(action);
                                    // The pointer is released as soon as a swipe fires. The later
                                    // touchUp then finds no record and produces no tap, so one
                                    // drag yields one swipe.
                                    handler.pointerMap.remove(pointer);
                                    handler.releasePointer(tp);
                                }
                            }
                        }
                    }

                    @Override
                    public final void touchUp(InputEvent event, float x, float y,
                                              int pointer, int button) {
                        if (!health.isAlive()) return;
                        KongfuLevel level = getParentStage();
                        if (level != null && level.phase == 1) {
                            InputHandler handler = inputHandler;
                            TouchPointer tp = handler.pointerMap.get(pointer);
                            if (tp != null) {
                                // A touch lifted without a swipe is a tap, sided by where it
                                // began. A start at x 250 gives 32769 and setFlipped(true); a
                                // start at x 450 gives 32770 and setFlipped(false).
                                int action = tp.stageX > 400.0F ? 32770 : 32769;
                                setFlipped(action == 32769);
                                handler.queueAction(action);
                                handler.pointerMap.remove(pointer);
                                handler.releasePointer(tp);
                            }
                        }
                    }
                });
                return true;
            }
        });
        inputHandler = new InputHandler();
        ComponentActor entity = this.getOwner();
        SpineInfo animSpineData = getSpineData();
        SpineComponent animComponent = CharComponent.getRenderComponent(entity);
        final f0 animSkeleton = animComponent.getSkeleton();
        final p animationState = animComponent.getAnimationState();
        // Idle starts looping before any input arrives.
        animationState.m(this.idleAnimation, true);

        // 出拳动画的命中帧, 最后一帧标记为重击
        String punch1 = animSpineData.getParam(punchAnimations[0]);
        // Each punch registers four timed events. The frame numbers are divided by 55 (53 for
        // punch3) to get the event time; for example 45 / 55 ≈ 0.818. The third constructor
        // argument is true only when the pre-incremented index reaches 4, and onAnimationEvent
        // reads it as the heavy flag.
        int[] punch1Frames = {7, 18, 30, 45};
        int index1 = 0;
        while (index1 < 4) {
            d0 events = animationState.p();
            float time = punch1Frames[index1] / 55.0F;
            // Each callback hands its own event object to onAnimationEvent, which reads the heavy
            // flag back through a().
            events.d(new e0(punch1, time, ++index1 == 4) {
                @Override
                public final boolean b() {
                    KungfuPlayer.this.onAnimationEvent(this);
                    return false;
                }
            });
        }
        String punch2 = animSpineData.getParam(punchAnimations[1]);
        int[] punch2Frames = {7, 16, 26, 45};
        int index2 = 0;
        while (index2 < 4) {
            d0 events = animationState.p();
            float time = punch2Frames[index2] / 55.0F;
            events.d(new e0(punch2, time, ++index2 == 4) {
                @Override
                public final boolean b() {
                    KungfuPlayer.this.onAnimationEvent(this);
                    return false;
                }
            });
        }
        String punch3 = animSpineData.getParam(punchAnimations[2]);
        int[] punch3Frames = {6, 16, 25, 40};
        int index3 = 0;
        while (index3 < 4) {
            d0 events = animationState.p();
            float time = punch3Frames[index3] / 53.0F;
            events.d(new e0(punch3, time, ++index3 == 4) {
                @Override
                public final boolean b() {
                    KungfuPlayer.this.onAnimationEvent(this);
                    return false;
                }
            });
        }

        final String attackWName = this.attackWAnimation;
        // At 0.5 into the weapon swing, pending input is resolved and the level is asked to apply
        // the swing. The swing counts toward comboCounter when the level accepts it or when there
        // is no level.
        animationState.p().d(new e0(attackWName, 0.5F, this) {
            @Override
            public final boolean b() {
                KungfuPlayer player = KungfuPlayer.this;
                SpineComponent renderComponent = CharComponent.getRenderComponent(player.getOwner());
                player.resolveInput(false);
                KongfuLevel kongfuLevel = player.getParentStage();
                if (kongfuLevel == null || kongfuLevel.swingWeapon(renderComponent)) {
                    player.comboCounter.index++;
                }
                PlatformCalls.sendCode(25);
                return false;
            }
        });
        final String throwName = this.throwAnimation;
        // At 0.48 into the throw animation, launchProjectile creates the projectile.
        animationState.p().d(new e0(throwName, 0.48F, this) {
            @Override
            public final boolean b() {
                KungfuPlayer.this.launchProjectile();
                return false;
            }
        });
        // This callback calls resolveInput(true), which starts a parked action or returns to idle.
        // It also calls skeleton.s() if the entry from i(0) names the throw animation.
        animationState.f(new m() {
            @Override
            public final void a(int trackIndex, int loopCount) {
                KungfuPlayer.this.resolveInput(true);
                o trackEntry = animationState.i(0);
                if (trackEntry != null && throwName.equals(trackEntry.a().f())) {
                    animSkeleton.s();
                }
            }
        });
        final String jumpName = this.jumpAnimation;
        // At about 0.233 into the jump, a fixed 140 by 180 box at y 240 is tested against enemies.
        // When n() is true its x is 400 - (140 - 20) = 280, covering 280 to 420; otherwise x is
        // 420, covering 420 to 560. A dead player or a missing level skips the check.
        animationState.p().d(new e0(jumpName, 0.23333333F, this) {
            @Override
            public final boolean b() {
                KungfuPlayer player = KungfuPlayer.this;
                KongfuLevel level = player.getParentStage();
                if (level != null && player.health.isAlive()) {
                    SpineComponent renderComponent = CharComponent.getRenderComponent(player.getOwner());
                    f0 skeleton = renderComponent.getSkeleton();
                    Rectangle rect = new Rectangle();
                    rect.setSize(140.0F, 180.0F);
                    rect.setPosition(400.0F, 240.0F);
                    rect.x = skeleton.n() ? rect.x - (rect.width + (-20.0F)) : rect.x + (-20.0F);
                    level.checkEnemyHits(rect);
                }
                return false;
            }
        });
        // Events labelled "playerFall" send platform code 22.
        animationState.f(new m() {
            @Override
            public final void a(u state) {
                String label = state.a().a();
                if (label.equals("playerFall")) {
                    PlatformCalls.sendCode(22);
                }
            }
        });
    }

    /**
     * Defers the action code to the owner's next act, so it runs inside the stage update; nothing
     * happens when the component has no owner. Any code other than the five known ones, including
     * -1, returns to the looping idle animation.
     */
    final void scheduleAction(final int action) {
        final ComponentActor owner = getOwner();
        if (owner == null) {
            return;
        }
        owner.addAction(new Action() {
            @Override
            public final boolean act(float delta) {
                SpineComponent renderComponent = CharComponent.getRenderComponent(owner);
                p animationState = renderComponent.getAnimationState();
                f0 skeleton = renderComponent.getSkeleton();
                SpineInfo spineData = KungfuPlayer.this.getSpineData();
                switch (action) {
                    case 32769:
                    case 32770:
                        // skeleton.f gets true for left-half taps, the same value touchUp passes
                        // to setFlipped.
                        skeleton.f(action == 32769);
                        KungfuPlayer player = KungfuPlayer.this;
                        p state = renderComponent.getAnimationState();
                        state.d(0);
                        KongfuState comboState = player.comboCounter;
                        KongfuLevel level = player.getParentStage();
                        KungfuPlayer hero = level.hero;
                        hero.getSpineData();
                        p0 weapon = hero.weaponSlot;
                        String animName;

                        // With an attachment in the weapon slot, the tap looks for the nearest
                        // thrown item and the nearest non-spinning enemy within 400 units on one
                        // side of the hero. That side is x in [heroX - 400, heroX) when n() is
                        // true, and (heroX, heroX + 400] otherwise.
                        if (weapon != null && weapon.a() != null) {
                            f0 skel = renderComponent.getSkeleton();
                            Actor heroActor = renderComponent.getOwner();
                            boolean flipped = skel.n();

                            final float range = 400.0F;
                            final float heroX = heroActor.getX();

                            Array<ComponentActor> items = level.thrownItems;
                            Array<KungfuFighter> fighters = level.enemies;

                            ComponentActor closestItem = null;
                            KungfuFighter closestEnemy = null;

                            if (flipped) {
                                int idx = items.size;
                                // Scans run from the end, so removeIndex on an enemy without an
                                // owner actor neither skips nor shifts the entries still to be
                                // checked.
                                while (idx-- > 0) {
                                    ComponentActor item = items.get(idx);
                                    float posX = item.getX();
                                    if (posX >= heroX || posX < heroX - range) continue;
                                    if (closestItem == null || posX > closestItem.getX()) {
                                        closestItem = item;
                                    }
                                }

                                int eIdx = fighters.size;
                                while (eIdx-- > 0) {
                                    KungfuFighter enemy = fighters.get(eIdx);
                                    Actor enemyActor = enemy.getOwner();
                                    if (enemyActor == null) {
                                        fighters.removeIndex(eIdx);
                                        continue;
                                    }
                                    float enemyX = enemyActor.getX();
                                    if (!enemy.isSpinning() && !(enemyX >= heroX) && !(enemyX < heroX - range)) {
                                        if (closestEnemy == null || enemyX > closestEnemy.getOwner().getX()) {
                                            closestEnemy = enemy;
                                        }
                                    }
                                }
                            } else {
                                int idx = items.size;
                                while (idx-- > 0) {
                                    ComponentActor item = items.get(idx);
                                    float posX = item.getX();
                                    if (posX <= heroX || posX > heroX + range) continue;
                                    if (closestItem == null || posX < closestItem.getX()) {
                                        closestItem = item;
                                    }
                                }

                                int eIdx = fighters.size;
                                while (eIdx-- > 0) {
                                    KungfuFighter enemy = fighters.get(eIdx);
                                    Actor enemyActor = enemy.getOwner();
                                    if (enemyActor == null) {
                                        fighters.removeIndex(eIdx);
                                        continue;
                                    }
                                    float enemyX = enemyActor.getX();
                                    if (!enemy.isSpinning() && !(enemyX <= heroX) && !(enemyX > heroX + range)) {
                                        if (closestEnemy == null || enemyX < closestEnemy.getOwner().getX()) {
                                            closestEnemy = enemy;
                                        }
                                    }
                                }
                            }

                            // With no enemy in range, the tap throws when an item is near and
                            // swings otherwise. With an enemy, it swings only if comboCounter
                            // still allows swings, the enemy is nearer than any item and it is
                            // within 160. For example, with hero 300, enemy 420 and item 500 the
                            // distances are 120 and 200, so it swings while index < maxIndex and
                            // throws after that.
                            if (closestEnemy == null) {
                                animName = closestItem != null ? "throw" : "attackW";
                            } else {
                                float enemyX = closestEnemy.getOwner().getX();
                                if (comboState.index < comboState.maxIndex && 
                                    (closestItem == null || Math.abs(closestItem.getX() - heroX) > Math.abs(enemyX - heroX)) && 
                                    Math.abs(enemyX - heroX) <= 160.0F) {
                                    animName = "attackW";
                                } else {
                                    animName = "throw";
                                }
                            }
                        } else {
                            // Without a weapon, a punch name is taken from comboQueue.
                            animName = (String) hero.comboQueue.pick();
                        }

                        // The chosen name is mapped through the hero's spine params before it is
                        // played, and idle is passed to h afterwards.
                        state.m(level.hero.getSpineData().getParam(animName), false);
                        state.h(player.idleAnimation, true);
                        break;
                    case 33088:
                        KungfuPlayer downPlayer = KungfuPlayer.this;
                        // Down plays once with no idle queued; resolveInput(false) does not
                        // schedule idle while the current action is 33088.
                        renderComponent.getAnimationState().m(downPlayer.downAnimation, false);
                        break;
                    case 33281:
                    case 33538:
                        // Jumps set skeleton.f the same way taps do: true for the left-half code
                        // 33281.
                        skeleton.f(action == 33281);
                        KungfuPlayer jumpPlayer = KungfuPlayer.this;
                        p jumpTrack = renderComponent.getAnimationState();
                        jumpTrack.m(jumpPlayer.jumpAnimation, false);
                        jumpTrack.h(jumpPlayer.idleAnimation, true);
                        break;
                    default:
                        animationState.m(spineData.getParam("idle"), true);
                }

                // skeleton.t() runs after every case, and returning true makes the action run only
                // once.
                skeleton.t();
                return true;
            }
        });

    }

    /**
     * Shared handler for every punch hit frame. Light hits send code 24; heavy hits send 23 and
     * also add an effect. For example, with the owner at (200, 100) and n() false, the effect goes
     * to x 200 + 40 + 15 = 255, y 170; with n() true, x is 145. Pending input is resolved before
     * the level applies the hit and collects an item.
     */
    final void onAnimationEvent(e0 listener) {
        boolean heavy = (Boolean) listener.a() == Boolean.TRUE;
        PlatformCalls.sendCode(heavy ? 23 : 24);
        ComponentActor owner = getOwner();
        SpineComponent renderComponent = CharComponent.getRenderComponent(owner);
        f0 skeleton = renderComponent.getSkeleton();
        float ownerX = owner.getX();
        float effectY = owner.getY();
        effectY += 70.0F;
        float fowardOffset = 40.0F;
        if (skeleton.n()) {
            fowardOffset = -fowardOffset;
        }
        float attackX = ownerX + fowardOffset;
        if (heavy) {
            float effectX = attackX;
            float offsetX = 15.0F;
            if (skeleton.n()) {
                offsetX = -offsetX;
            }
            attackX = effectX + offsetX;
            Actor effect = EffectFactory.createEffectByName("Ekongfu", "animation2");
            effect.setPosition(attackX, effectY);
            Stage stage = owner.getStage();
            stage.addActor(effect);
        }
        resolveInput(false);
        KongfuLevel level = getParentStage();
        if (level != null) {
            level.attackNearby(renderComponent, heavy);
        }
        level = getParentStage();
        if (level != null) {
            level.collectItem();
        }
    }

    /**
     * Multiplies each power by the level's size factor and truncates toward zero; for example,
     * heavyPower 3 with factor 1.5 becomes 4. Each further call scales the already scaled values
     * again.
     */
    final void scalePowers() {
        float scale = ItemConfig.getSize(this.level);
        ItemConfig.getMinSlots();
        this.lightPower = (int) (this.lightPower * scale + 0.0F);
        this.heavyPower = (int) (this.heavyPower * scale + 0.0F);
        this.jumpPower = (int) (this.jumpPower * scale + 0.0F);
        this.weaponPower = (int) (scale * this.weaponPower + 0.0F);
    }

    final int getHeavyPower() {
        return this.heavyPower;
    }

    /**
     * Box height times the owner's Y scale, or the raw box height when no owner is attached.
     */
    final float getHeight() {
        Actor owner = getOwner();
        float height = getCharData().boxHeight;
        if (owner != null) {
            float scaleY = owner.getScaleY();
            height = height * scaleY;
        }
        return height;
    }

    /**
     * Box width times the owner's X scale, or the raw box width when no owner is attached.
     */
    final float getWidth() {
        Actor owner = getOwner();
        float width = getCharData().boxWidth;
        if (owner != null) {
            float scaleX = owner.getScaleX();
            width = width * scaleX;
        }
        return width;
    }

    final int getJumpPower() {
        return this.jumpPower;
    }

    final int getLightPower() {
        return this.lightPower;
    }

    /**
     * Walks up from the owner, skipping one ActorLayer, and casts the result; returns null when
     * there is no owner or no parent.
     */
    final KongfuLevel getParentStage() {
        Actor owner = getOwner();
        if (owner == null) {
            return null;
        }
        Actor parent = owner.getParent();
        if (parent instanceof ActorLayer) {
            parent = parent.getParent();
        }

        if (parent != null) {
            return (KongfuLevel) parent;
        }

        return null;
    }

    final int getWeaponPower() {
        return this.weaponPower;
    }

    /**
     * Fires only when there is a level and skeleton.p() is non-null. The projectile gets bounce
     * height 220, phase 1, weaponPower as its variant, spin speed 500 and speed 700, with the sign
     * taken from n(). It joins the level's pending items, and comboCounter.index resets only if
     * KongfuActors returned a projectile; code 54 is sent even when creation fails.
     */
    final void launchProjectile() {
        KongfuLevel level = getParentStage();
        if (level != null) {
            ComponentActor owner = getOwner();
            SpineComponent renderComponent = CharComponent.getRenderComponent(owner);
            f0 skeleton = renderComponent.getSkeleton();
            if (skeleton.p() != null) {
                p0 weapon = this.weaponSlot;
                PlatformCalls.sendCode(54);
                KongfuFighter projectile = KongfuActors.createActor(weapon, owner.getScaleX());
                if (projectile != null) {
                    ComponentActor item = projectile.getOwner();
                    projectile.bounceHeight = 220.0F;
                    projectile.setPhase(1);
                    projectile.setVariant(this.weaponPower);
                    projectile.setSpinSpeed(500.0F);
                    float velocity = skeleton.n() ? -700.0F : 700.0F;
                    projectile.setupBehavior(velocity);
                    level.addPendingItem(item);
                    skeleton.e(skeleton.l().b());
                    skeleton.s();
                    this.comboCounter.index = 0;
                }
            }
        }
    }

    /**
     * Calls skeleton.f only when the value changes and an owner exists. Without an owner the field
     * keeps its old value, so a later call tries again.
     */
    final void setFlipped(boolean flipped) {
        if (flipped != this.flipped) {
            ComponentActor owner = getOwner();
            if (owner != null) {
                SpineComponent renderComponent = CharComponent.getRenderComponent(owner);
                f0 skeleton = renderComponent.getSkeleton();
                skeleton.f(flipped);
                this.flipped = flipped;
            }
        }
    }

    /**
     * Each power comes from its own config key; a missing or 0 value falls back to "power"
     * (default 1). For example, power 5 with heavyPower 0 gives heavyPower 5.
     */
    final void loadPowers() {
        int basePower = this.config.getInt("power", 1);
        this.lightPower = this.config.getInt("lightPower", 0);
        this.heavyPower = this.config.getInt("heavyPower", 0);
        this.jumpPower = this.config.getInt("jumpPower", 0);
        this.weaponPower = this.config.getInt("weaponPower", 0);
        if (this.lightPower == 0) {
            this.lightPower = basePower;
        }

        if (this.heavyPower == 0) {
            this.heavyPower = basePower;
        }

        if (this.jumpPower == 0) {
            this.jumpPower = basePower;
        }

        if (this.weaponPower == 0) {
            this.weaponPower = basePower;
        }
    }

    /**
     * Called with true from the callback registered through animationState.f, and with false from
     * hit and swing events. A pending action older than 300 ms is dropped first. With true, a
     * parked action is scheduled; with nothing pending after a tap or jump, idle is scheduled.
     * With false and nothing pending, idle is scheduled unless a down is playing; a pending action
     * is scheduled unless it and the current one are both taps. In every case pending becomes
     * current and the slot is cleared to -1.
     */
    final void resolveInput(boolean canSchedule) {
        InputHandler handler = this.inputHandler;
        long currentTime = handler.timestamp;
        if (handler.pendingAction > 0 && System.currentTimeMillis() - currentTime > 300L) {
            handler.pendingAction = -1;
        }

        int current = handler.currentAction;
        int pending = handler.pendingAction;
        if (canSchedule) {
            if (pending > 0 || current == 33281 || current == 33538 || current == 32769 || current == 32770) {
                scheduleAction(pending);
            }
        } else if (pending < 0) {
            if (current != 33088) {
                scheduleAction(-1);
            }
        } else {
            boolean repeatedTap = false;
            switch (current) {
                case 32769:
                case 32770:
                    repeatedTap = pending == 32769 || pending == 32770;
                    break;
                default:
                    break;
            }

            if (!repeatedTap) {
                scheduleAction(pending);
            }
        }

        handler.currentAction = pending;
        handler.pendingAction = -1;
    }

    /**
     * Stores config before setupEntity. The entity ignores touches, because input comes from the
     * stage listener added in setup, and it carries the spine data as a ValueComponent under
     * "spine-data".
     */
    public KungfuPlayer(final Config config) {
        super(config.getCharacterData());

        this.tmpPosition = new Vector2();
        this.config = config;
        ComponentActor entity = this.setupEntity();
        entity.setTouchable(Touchable.disabled);
        SpineInfo spineData = getSpineData();
        ValueComponent valueComponent = new ValueComponent(spineData, "spine-data");
        entity.addComponent(valueComponent);

        entity.getComponent(RectHitComponent.class);
    }

    /**
     * The object is cast to Samples.Sample for every command, before the switch. Command 5 creates
     * an EffectHolder if needed and adds an effect by sample.minCount: 2 adds HpHealEffect(50) and
     * 3 adds ValueEffect(100, 10). Other counts add nothing but still return true, and any other
     * command returns false.
     */
    @Override
    public final boolean onMessage(int command, Object object) {
        Samples.Sample sample = (Samples.Sample) object;
        switch (command) {
            case 5:
                ComponentActor owner = getOwner();
                EffectHolder effectHolder = owner.getComponent(EffectHolder.class);
                if (effectHolder == null) {
                    effectHolder = new EffectHolder();
                    owner.addComponent(effectHolder);
                }

                StatusEffect effect;
                switch (sample.minCount) {
                    case 2:
                        effect = new StatusEffect.HpHealEffect(50);
                        break;
                    case 3:
                        effect = new StatusEffect.ValueEffect(100.0F, 10);
                        break;
                    default:

                        return true;
                }

                effectHolder.addEffect(effect);
                return true;
        }

        return false;
    }
}
