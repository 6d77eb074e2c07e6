/*
 * Runs one robot battle stage as a scene2d Group: it owns the shooter, the enemy robot, the live
 * bullet list and a motion system for bullet movement, and drives them all from act(). setLevel
 * reads level triggers and builds the combo ticker and stage timer, then on the first act
 * subscribes onMessage to scene events; act then idles until event 9, or event 51 with minCount 1,
 * clears the stopped flag. Each unstopped frame eases the camera after the shooter, tests bullets
 * against shield slots, damage slots and the robot's hit box, and feeds hits into HP, combo and
 * score. It also culls bullets that leave the view or reach the ground. Once ended is set, combat
 * and camera work stop while culling, queued actions and children keep running; endStage,
 * scheduleEnd and showStarResult close the stage.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p0;
import com.esotericsoftware.spine.s;
import com.ralvora.pipi.AdManager;
import com.alralor.scene.ChannelDispatcher;
import com.alralor.scene.GeomUtil;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.MotionSystem;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.LevelConfig;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.Cooldown;
import com.vellalio.smafdz.newworld.Config;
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
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.StatusEffect;
import com.vellalio.smafdz.newworld.Ticker;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;

import java.util.Map;

public final class RobotBattle extends Group implements ChannelDispatcher.ChannelListener {
    /**
     * Scratch result of computeAttachmentBox: a box, its rotation origin as a fraction of the box
     * size, and its rotation, in the form GeomUtil.overlapsRotated takes.
     */
    static final class HitInfo {
        Rectangle bounds;
        float originX;
        float originY;
        float rotation;

        public HitInfo() {
        }
    }

    /**
     * Motion system that advances each bullet MotionComponent registered by addBullet; it is
     * updated after the children at the end of act.
     */
    MotionSystem effects;
    /**
     * Set once combat is over (death, stage end, scheduled end or star result); act then skips
     * camera, collision, timer and combo work but keeps culling bullets. Only event 51 with
     * minCount 1 clears it.
     */
    boolean ended;
    /**
     * Box filled by computeAttachmentBox for shield slots; its bounds is sourceBounds, so it
     * shares that rectangle with the damage and body passes.
     */
    final HitInfo sourceInfo;
    /**
     * Live bullets, always walked from the end so that removeIndex during a pass does not skip the
     * next entry.
     */
    Array<ComponentActor> bullets;
    /**
     * Combo counter sized by the level's comboT trigger; every scored hit adds ten points per
     * current count, and shield blocks, bullets leaving the view and ground hits reset it.
     */
    Ticker combo;
    /**
     * While true act returns at once, so neither children nor queued actions advance; set by
     * registerListeners, endStage and event 8, cleared by event 9 and event 51.
     */
    boolean stopped;
    int levelId;
    /**
     * Receives numbered updates: 2 with the frame delta, 4 at the star result, 5 with a power id
     * and 6 on event 51; countMet gives the star count.
     */
    MissionTracker eventBus;
    /**
     * Stage time limit built from the level's time trigger; its onFinish calls endStage.
     */
    Cooldown timer;
    /**
     * Scratch box for the bullet under test, reused for every overlap test.
     */
    final Rectangle targetBounds;
    RobotActor shooter;
    LevelConfig levelData;
    RobotEnemy robot;
    TextureRegionActor scoreLabel;
    /**
     * Scratch box for the slot or robot hit box under test; shared with sourceInfo.
     */
    final Rectangle sourceBounds;
    final HitInfo targetInfo;
    /**
     * Scratch vector for the head-hit effect position.
     */
    Vector2 scratchVector;
    /**
     * Camera whose x act eases toward the shooter and whose x also centres the bullet culling
     * window.
     */
    OrthographicCamera camera;

    /**
     * Sorts a hit by height: a bullet above the robot's Y plus its head offset minus 10 gives 2,
     * otherwise 1. E.g. robot Y 100 and head offset 80 give a threshold of 170, so a bullet at Y
     * 180 returns 2 and one at 160 returns 1.
     */
    private int classifyHit(ComponentActor bullet) {
        float headOffset = robot.getHeadOffsetY();
        float robotY = robot.getOwner().getY();
        boolean isBody = bullet.getY() > (robotY + headOffset - 10f);
        return isBody ? 2 : 1;
    }

    /**
     * Creates the ErobotBomb effect at a point and adds it to this group so it acts and draws with
     * the battle; dropBombs uses the returned actor to set its scale.
     */
    final Actor spawnBombEffect(float baseX, float baseY) {
        Actor bomb = EffectFactory.createEffectByName("ErobotBomb", "animation");
        bomb.setPosition(baseX, baseY);
        addActor(bomb);
        return bomb;
    }

    public final RobotActor getShooter() {
        return shooter;
    }

    /**
     * Bomb power: removes HP equal to the level's slot count, reports the new ratio and starts the
     * explosion when applyHpChange returns true, then scatters bomb effects around the robot.
     */
    final void dropBombs() {
        // The damage is negated because applyHpChange takes a signed change; its returned flag is
        // treated as death.
        int slotCount = ItemConfig.getSlotCount(levelId);
        boolean dead = robot.gameState.applyHpChange(-slotCount);
        RobotBattle.reportHp(robot.gameState);
        if (dead) {
            startExplosion();
        }
        Actor actor = robot.getOwner();
        // Bomb effects only spawn while the robot has an owner actor; the HP change above happens
        // either way.
        if (actor != null) {
            float left = actor.getX();
            RobotEnemy.getAttackRange();
            float right = actor.getX();
            RobotEnemy.getAttackRange();
            // right ends 80 past the actor X while x starts 80 before it and steps by 40, giving
            // columns 40 apart from 80 left to 80 right of the robot.
            right += 80.0f;

            float x = left - 80.0f;
            while (x <= right) {
                final float baseX = x;
                // baseX and baseY are read now and captured by the runnable, so bombs land where
                // the robot stood at drop time even if it moves during the delay.
                float baseY = actor.getY();
                // MathUtils.random(int, int) includes both ends, so each column gets 0 to 3 bombs,
                // each on its own random 0 to 2 second delay; these delays are actions on this
                // group and pause while stopped is set.
                int count = MathUtils.random(0, 3);
                while (count > 0) {
                    float delay = MathUtils.random(0.0f, 2.0f);
                    addAction(Actions.delay(delay, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Each bomb is nudged up to 10 units up or down and scaled between
                            // half and double size.
                            float jitterY = MathUtils.random(-10f, 10f);
                            Actor bomb = spawnBombEffect(baseX, baseY + jitterY);
                            bomb.setScale(MathUtils.random(0.5f, 2.0f));
                        }
                    })));
                    count--;
                }
                x += 40.0f;
            }
        }
    }

    /**
     * Prepares the stage for a level id and returns this for chaining: reads the level config,
     * then builds the combo ticker, an empty score label and the stage timer.
     */
    public final RobotBattle setLevel(int stageChapterId) {
        LevelConfig stageConfig;
        this.levelId = stageChapterId;
        stageConfig = Platform.getInstance().getGameData().getLevel(stageChapterId);
        this.levelData = stageConfig;

        // comboT defaults to 5 when the level does not set it.
        int comboMax = stageConfig.getTriggerInt("comboT", 5);
        Ticker newTicker = new Ticker(comboMax);
        this.combo = newTicker;

        TextureRegionActor scoreLbl = new TextureRegionActor(null);
        this.scoreLabel = scoreLbl;

        // time is in milliseconds with a default of 10000, so 15000 gives a 15 second Cooldown;
        // the timer is started here but only advances through timer.update in act.
        int limitMs = stageConfig.getTriggerInt("time", 10000);
        final float baseDuration = limitMs / 1000.0f;
        Cooldown timerObj = new Cooldown(baseDuration) {
            @Override
            public final void onFinish() {
                RobotBattle.this.endStage();
            }
        };
        timerObj.start();
        this.timer = timerObj;

        // One-shot action: subscribing happens on the first act rather than here, and returning
        // true drops the action after one run; registerListeners also sets stopped, so the battle
        // then waits for an event.
        addAction(new Action() {
            @Override
            public final boolean act(float delta) {
                RobotBattle.this.registerListeners();
                return true;
            }
        });

        return this;
    }

    /**
     * Fills HUD values into the given store or a new one from the platform. Score-capped levels
     * only get eScore, the robot's hitPoints as text; other levels get the timer icon, current and
     * max, where current is the truncated product of getRemaining() and getDuration() and max the
     * truncated duration, e.g. duration 10 and remaining 0.4 give current 4 and max 10.
     */
    private VarStore fillHud(VarStore scoreMap) {
        VarStore stats = scoreMap;
        if (stats == null) {
            stats = Platform.getInstance().createVarStore();
        }
        if (LevelRules.isScoreCapped(levelId)) {
            stats.putString("eScore", "" + robot.hitPoints);
            return stats;
        }
        float limit = timer.getDuration();
        float elapsed = timer.getRemaining();
        float progress = elapsed * limit;
        int current = (int) progress;
        int max = (int) limit;
        stats.putString("icon", "iTimer");
        stats.putInt("current", current);
        stats.putInt("max", max);
        return stats;
    }

    /**
     * Ends combat once and submits the score after the given delay plus 1.5 seconds, e.g. a delay
     * of 2 submits 3.5 seconds later; later calls return at once because ended is already set, and
     * the delay pauses while stopped.
     */
    final void scheduleEnd(float delay) {
        if (ended) {
            return;
        }
        ended = true;
        float totalDelay = delay + 1.5f;
        addAction(Actions.delay(totalDelay, Actions.run(new Runnable() {
            @Override
            public final void run() {
                RobotBattle.this.submitScore();
            }
        })));
    }

    /**
     * Removes the bullet at index: plays an ErobotBomb effect where it was, takes it out of
     * bullets, strips its components, detaches it and returns it to PoolCache. index must be the
     * bullet's own position in bullets, since removeIndex does not check it against bulletBlock's
     * owner.
     */
    private void removeBullet(int index, Block bulletBlock) {
        final ComponentActor bulletActor = bulletBlock.getOwner();
        SpineInfo repo = Platform.getInstance().getGameData().getSpine("ErobotBomb");
        Actor bombSpine = EffectFactory.createEffect(repo, "animation");
        bombSpine.setPosition(bulletActor.getX(), bulletActor.getY());
        addActor(bombSpine);

        // The list entry goes before the actor returns to the pool, so later passes this frame no
        // longer see it.
        bullets.removeIndex(index);
        bulletActor.clearComponents();
        bulletActor.remove();
        PoolCache.releaseComponent(bulletActor);
    }

    /**
     * Registers a new bullet: it must carry a Block whose combo is 1, or this throws; its
     * MotionComponent, if any, joins the motion system, and the actor joins this group so it is
     * drawn.
     */
    final void addBullet(ComponentActor bullet) {
        Block block = bullet.getComponent(Block.class);
        int blockCombo = block.getCombo();
        if (blockCombo != 1) {
            throw new RuntimeException("bullet type not set");
        }
        bullets.add(bullet);
        MotionComponent motion = bullet.getComponent(MotionComponent.class);
        if (motion != null) {
            effects.add(motion);
        }
        addActor(bullet);
    }

    /**
     * Sends the HP fraction on event queue channel 3; the float cast comes before the division, so
     * for example 30 of 120 gives 0.25.
     */
    private static void reportHp(HpComponent healthComponent) {
        GameScene activeScene = GameScene.current();
        Samples.Sample evt = activeScene.obtainEvent();
        evt.minValue = (float) healthComponent.getHp() / healthComponent.getMaxHp();
        activeScene.getEventQueue().dispatch(evt, 3);
    }

    /**
     * Stores the shooter and adds its owner actor to this group; needed before any unstopped act,
     * which reads the shooter every frame.
     */
    final void setShooter(RobotActor actor) {
        this.shooter = actor;
        Actor gameActor = actor.getOwner();
        addActor(gameActor);
    }

    /**
     * Stores the robot and adds its owner actor; act, the power events and submitScore all read
     * it.
     */
    final void setRobot(RobotEnemy enemy) {
        this.robot = enemy;
        ComponentActor actor = enemy.getOwner();
        addActor(actor);
    }

    /**
     * Handles the channels subscribed in registerListeners; the payload is cast to Samples.Sample
     * before the switch, so each of these events must carry one. Returns false only for unhandled
     * event types.
     */
    @Override
    public final boolean onMessage(int eventType, Object payload) {
        Samples.Sample evt = (Samples.Sample) payload;
        switch (eventType) {
            case 150: {
                // Event 150 asks for HUD values: a null or VarStore payload is filled and put
                // back, other payload types are left alone.
                Object scoreData = evt.payload;
                boolean needFill = (scoreData == null) || (scoreData instanceof VarStore);
                if (needFill) {
                    VarStore scoreMap = (VarStore) scoreData;
                    VarStore filled = fillHud(scoreMap);
                    evt.payload = filled;
                }
                break;
            }
            case 51:
                // Event 51 with minCount 1 resets the battle: the shooter is prepared and set
                // idle, it moves through the portal, the timer and combo restart, and ended and
                // stopped are cleared so act resumes.
                if (evt.minCount == 1) {
                    ComponentActor actor = shooter.getOwner();
                    SceneHelper.prepare(this.shooter.gameState);
                    SceneHelper.attachEffect(actor);
                    SceneHelper.playIdleSpine(actor);
                    playPortal();
                    timer.reset();
                    ended = false;
                    stopped = false;
                    PlatformCalls.sendCode(32);
                    eventBus.update(6, null);
                    this.combo.reset();
                }
                break;
            case 5: {
                // Event 5 applies a power whose id is in minCount; ids 0 to 5 are handled and
                // reported to eventBus as update 5, any other id returns true without a report.
                int powerId = evt.minCount;
                switch (powerId) {
                    case 0: {
                        // Power 0 plays the BufBomb effect at (400, 0) behind everything on the
                        // scene's second stage; the b() override of the e0 added to its animation
                        // state calls dropBombs. Without a current scene nothing is shown and no
                        // bombs drop, though the power is still reported.
                        SpineInfo bombSpineInfo = Platform.getInstance().getGameData().getSpine("BufBomb");
                        ComponentActor bombActor = EffectFactory.createEffect(bombSpineInfo, "animation");
                        bombActor.setPosition(400.0f, 0.0f);
                        GameScene activeScene = GameScene.current();
                        if (activeScene != null) {
                            activeScene.getStage2().addActor(bombActor);
                            bombActor.toBack();
                            SpineComponent renderComp = (SpineComponent) bombActor.getSystemComponent(Subsystem.RENDER);
                            renderComp.getAnimationState().p().d(new e0(bombSpineInfo.getParam("animation"), 0.5f, null) {
                                @Override
                                public final boolean b() {
                                    RobotBattle.this.dropBombs();
                                    return true;
                                }
                            });
                        }
                        break;
                    }
                    case 1: {
                        ComponentActor shooterActor = shooter.getOwner();
                        // Power 1 needs a shooter actor and a living robot; otherwise nothing
                        // happens but the power is still reported.
                        if (shooterActor != null && robot.gameState.isAlive()) {
                            EffectHolder effectHolder = shooterActor.getComponent(EffectHolder.class);
                            if (effectHolder == null) {
                                effectHolder = new EffectHolder();
                                shooterActor.addComponent(effectHolder);
                            }
                            // The shooter gets a timed reward effect and the robot's actor is
                            // frozen with time scale 0; 0.1 seconds later showBombInfo tracks an
                            // ice block on the robot, which event 132 removes.
                            StatusEffect.RewardEffect rewardEffect = new StatusEffect.RewardEffect(ItemConfig.getEffectTime(1));
                            effectHolder.addEffect(rewardEffect);

                            robot.getOwner().setTimeScale(0.0f);
                            EffectHolder.spawnIceActor();
                            addAction(Actions.delay(0.1f, new Action() {
                                @Override
                                public final boolean act(float delta) {
                                    RobotBattle.this.showBombInfo();
                                    return true;
                                }
                            }));
                        }
                        break;
                    }
                    case 2: {
                        // Power 2 adds a heal effect sized by ItemConfig.getMaxSlots and sends the
                        // shooter's HP ratio on channel 2 when a scene exists.
                        ComponentActor shooterActor2 = shooter.getOwner();
                        EffectHolder effectHolder = shooterActor2.getComponent(EffectHolder.class);
                        if (effectHolder == null) {
                            effectHolder = new EffectHolder();
                            shooterActor2.addComponent(effectHolder);
                        }
                        StatusEffect.HpHealEffect healEffect = new StatusEffect.HpHealEffect(ItemConfig.getMaxSlots());
                        effectHolder.addEffect(healEffect);
                        GameScene activeScene = GameScene.current();
                        if (activeScene != null) {
                            Samples.Sample hpEvent = activeScene.obtainEvent();
                            hpEvent.minValue = shooter.gameState.getHpRatio();
                            activeScene.getEventQueue().dispatch(hpEvent, 2);
                        }
                        break;
                    }
                    case 3: {
                        ComponentActor shooterActor3 = shooter.getOwner();
                        EffectHolder effectHolder = shooterActor3.getComponent(EffectHolder.class);
                        if (effectHolder == null) {
                            effectHolder = new EffectHolder();
                            shooterActor3.addComponent(effectHolder);
                        }
                        // Power 3 widens the shooter's hit rectangle to one scaled width on each
                        // side of its origin, e.g. a width of 50 gives x -50 and width 100, then
                        // adds a shield effect timed by ItemConfig.getEffectTime(3).
                        RectHitComponent rectHit = (RectHitComponent) shooter.getOwner().getSystemComponent(Subsystem.HIT);
                        shooter.getCharData();
                        float width = shooter.getScaledWidth();
                        rectHit.x = -width;
                        rectHit.width = width * 2.0f;
                        StatusEffect.ShieldEffect shieldEffect = new StatusEffect.ShieldEffect(ItemConfig.getEffectTime(3));
                        effectHolder.addEffect(shieldEffect);
                        break;
                    }
                    case 4: {
                        ComponentActor shooterActor4 = shooter.getOwner();
                        EffectHolder effectHolder = shooterActor4.getComponent(EffectHolder.class);
                        if (effectHolder == null) {
                            effectHolder = new EffectHolder();
                            shooterActor4.addComponent(effectHolder);
                        }
                        // Power 4 adds a StimulantEffect built with 10, sets the shooter's time
                        // scale to the level's scale and multiplies bulletIndex by the level's
                        // size, truncated: size 1.5 and index 3 give 4. Event 133 sets the time
                        // scale back to 1 and bulletIndex to getPower().
                        StatusEffect.StimulantEffect stimulantEffect = new StatusEffect.StimulantEffect(10.0f);
                        effectHolder.addEffect(stimulantEffect);
                        shooterActor4.setTimeScale(ItemConfig.getScale(levelId));
                        float currentPower = (float) shooter.bulletIndex;
                        float boosted = ItemConfig.getSize(levelId) * currentPower;
                        ItemConfig.getMinSlots();
                        float raw = boosted + 0.0f;
                        int capped = (int) raw;
                        shooter.bulletIndex = capped;
                        break;
                    }
                    case 5:
                        // Power 5 only replays the portal move.
                        playPortal();
                        break;
                    default:
                        return true;
                }
                eventBus.update(5, Integer.valueOf(powerId));
                break;
            }
            case 132: {
                // Event 132 removes the ice block from the robot, plays the break effect and
                // clears the scene's tracked actors, including the block showBombInfo tracked.
                ComponentActor enemyActor = this.robot.getOwner();
                if (enemyActor != null) {
                    EffectHolder.removeIceBlock(enemyActor);
                }
                EffectHolder.playIceBreak();
                GameScene activeScene = GameScene.current();
                if (activeScene != null) {
                    activeScene.clearTracked();
                }
                break;
            }
            case 133: {
                // Event 133 undoes power 4 on the shooter.
                ComponentActor shooterActor5 = shooter.getOwner();
                shooterActor5.setTimeScale(1.0f);
                shooter.bulletIndex = shooter.getPower();
                break;
            }
            case 8:
            case 9:
                // Event 8 sets stopped and event 9 clears it; once ended is set both are ignored,
                // so an ended stage keeps its current stopped state.
                if (!ended) {
                    stopped = (eventType == 8);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Fills out with a box for the slot's current attachment and returns true, or returns false
     * when the slot, its attachment or its texture region is null. With no atlas region, a 100 by
     * 60 attachment at scale 1 gives a 100 by 60 box whose corner is 50 left and 30 below the
     * anchor, with origin 0.5, 0.5.
     */
    static boolean computeAttachmentBox(HitInfo out, p0 slot, RobotEnemy enemy) {
        if (slot == null) {
            return false;
        }
        Actor enemyActor = enemy.getOwner();
        f0 animState = slot.g();
        s bone = slot.d();
        Object attachmentObj = slot.a();
        com.esotericsoftware.spine.attachments.e attachment = (com.esotericsoftware.spine.attachments.e) attachmentObj;
        if (attachment == null) {
            return false;
        }

        float rawWidth = attachment.r();
        float rawHeight = attachment.f();
        // The robot's headOffset vector is used as scratch, so readers of headOffset afterward see
        // this anchor point.
        Vector2 offsetScratch = enemy.headOffset;
        float localX = attachment.t();
        float localY = attachment.u();
        // The attachment's local offset is passed through bone.d and then moved by the owner
        // actor's position to get the anchor.
        Vector2 worldPos = offsetScratch.set(localX, localY);
        bone.d(worldPos);
        float ownerX = enemyActor.getX();
        float ownerY = enemyActor.getY();
        worldPos.add(ownerX, ownerY);
        // Starts from a box centred on the anchor: the corner sits at minus half the width and
        // height.
        float minX = -rawWidth / 2.0f;
        float minY = -rawHeight / 2.0f;
        TextureRegion region = attachment.j();
        if (region == null) {
            return false;
        }

        float width = rawWidth;
        float height = rawHeight;
        // Atlas regions shift the corner by their packed offset, taken as a fraction of the
        // original size times the attachment size, and the box then uses the original size. E.g.
        // raw width 100, originalWidth 120 and offsetX 12 move minX from -50 to -40 and make the
        // width 120.
        if (region instanceof TextureAtlas.AtlasRegion) {
            TextureAtlas.AtlasRegion atlasRegion = (TextureAtlas.AtlasRegion) region;
            float packedOffsetX = atlasRegion.offsetX;
            packedOffsetX /= (float) atlasRegion.originalWidth;
            minX += packedOffsetX * width;

            float packedOffsetY = atlasRegion.offsetY;
            packedOffsetY /= (float) atlasRegion.originalHeight;
            minY += packedOffsetY * height;

            width = atlasRegion.originalWidth;
            height = atlasRegion.originalHeight;
        }

        // Attachment and bone scales multiply, so a scale of 2 on a bone scaled 0.5 ends at 1.
        float scaleX = attachment.n();
        float boneScaleX = bone.p();
        scaleX *= boneScaleX;
        float scaleY = attachment.p();
        float boneScaleY = bone.q();
        scaleY *= boneScaleY;

        // Rotation is the sum of attachment and bone rotation, mirrored to 180 minus that sum when
        // the n() check on the slot's g() object is true.
        float rotation = attachment.l();
        float boneRot = bone.o();
        float absoluteRot = rotation + boneRot;
        if (animState.n()) {
            absoluteRot = 180.0f - absoluteRot;
        }
        // Size and corner offset are scaled together, so the box stays anchored at the same point.
        float scaledWidth = width * scaleX;
        float scaledHeight = height * scaleY;
        float originWorldX = minX * scaleX;
        float originWorldY = minY * scaleY;

        float centerX = worldPos.x + originWorldX;
        float centerY = worldPos.y + originWorldY;
        Rectangle destRect = out.bounds;
        destRect.set(centerX, centerY, scaledWidth, scaledHeight);
        // rotation origin as a fraction of the box size
        float originX = -minX / width;
        float originY = -minY / height;
        out.originX = originX;
        out.originY = originY;
        out.rotation = absoluteRot;
        return true;
    }

    /**
     * Creates the scratch boxes, bullet list and motion system for the given camera; each HitInfo
     * gets its own rectangle, and sourceInfo.bounds is the same object as sourceBounds. Shooter,
     * robot and setLevel must still be supplied before an unstopped act.
     */
    public RobotBattle(OrthographicCamera camera) {
        this.sourceBounds = new Rectangle();
        this.targetBounds = new Rectangle();
        this.sourceInfo = new HitInfo();
        this.targetInfo = new HitInfo();
        this.bullets = new Array<>();
        this.effects = new MotionSystem();
        this.scratchVector = new Vector2();
        this.camera = camera;
        HitInfo primary = this.sourceInfo;
        primary.bounds = this.sourceBounds;
        HitInfo secondary = this.targetInfo;
        secondary.bounds = this.targetBounds;
    }

    /**
     * Starts the robot's death: marks the battle ended, disables the current scene and sends
     * platform code 2 now and four more times. The k-th extra send waits a random time between 0.1
     * times k minus 0.1 and 0.1 times k, so all land within 0.4 seconds; a current scene is
     * required.
     */
    private void startExplosion() {
        int count = 1;
        ended = true;
        GameScene active = GameScene.current();
        active.setEnabled(false);
        PlatformCalls.sendCode(2);

        while (count < 5) {
            float base = count * 0.1f;
            float min = base - 0.1f;
            float max = base;
            float delay = MathUtils.random(min, max);
            addAction(Actions.delay(delay, new Action() {
                @Override
                public final boolean act(float delta) {
                    PlatformCalls.sendCode(2);
                    return true;
                }
            }));
            count++;
        }
    }

    /**
     * Per frame: nothing at all while stopped; otherwise camera follow, collision, the robot's
     * attack check and timers before ended, then bullet culling, children, actions and bullet
     * motion in every case.
     */
    @Override
    public final void act(float delta) {
        if (stopped) {
            return;
        }

        if (!ended) {
            // The camera target is shooter X minus its scaled width truncated to int, plus 250
            // from the -150 and +400 offsets, e.g. X 400 and width 50 give 600.
            float shooterX = shooter.getOwner().getX();
            int shooterWidth = (int) shooter.getScaledWidth();
            float baseOffset = 400.0f;
            float targetOffset = 150.0f;
            shooterX -= shooterWidth;
            shooterX -= targetOffset;
            float raw = shooterX + baseOffset;

            Vector3 pos = this.camera.position;
            float currentX = pos.x;
            float leftWeight = 0.9f;
            float rightWeight = 0.1f;
            // Each frame the camera moves a tenth of the way to the target, independent of delta;
            // at 500 with target 600 it goes to 510.
            float blendedX = (currentX * leftWeight) + (raw * rightWeight);
            pos.x = blendedX;

            RobotEnemy enemy = this.robot;
            RobotActor shooterActor = this.shooter;
            if (enemy != null && shooterActor != null) {
                // Shield pass: a bullet overlapping any shield slot's box is destroyed without
                // damage and breaks the combo.
                for (p0 slot : enemy.getShieldBones()) {
                    boolean hasBox = computeAttachmentBox(this.sourceInfo, slot, enemy);
                    if (hasBox) {
                        Rectangle sourceRect = sourceInfo.bounds;
                        float sourceX = sourceRect.x;
                        float sourceWidth = sourceRect.width;
                        // keep only the middle 60% of the shield's width
                        sourceRect.x = 0.2f * sourceWidth + sourceX;
                        // A shield 100 wide at x 0 becomes x 20 and width 60; height and the
                        // origin fractions are kept.
                        float width = sourceWidth * 0.6f;
                        sourceRect.width = width;

                        float height = sourceRect.height;
                        // Broad phase: bullets farther than the summed sizes on either axis are
                        // skipped before the rotated overlap test; the distance is taken from the
                        // bullet actor's position to the box corner.
                        float sumSize = width + height;
                        Array<ComponentActor> inBullets = this.bullets;
                        int index = inBullets.size;
                        while (true) {
                            index--;
                            if (index < 0) {
                                break;
                            }
                            ComponentActor bulletActor = inBullets.get(index);
                            Block block = bulletActor.getComponent(Block.class);
                            float bulletX = block.getOffsetX() + bulletActor.getX();
                            float bulletY = block.getOffsetY() + bulletActor.getY();
                            float blockW = block.getWidth();
                            float blockH = block.getHeight();

                            float diffX = bulletActor.getX() - sourceRect.x;
                            float diffY = bulletActor.getY() - sourceRect.y;
                            float reach = blockW + blockH + sumSize;
                            if (Math.abs(diffX) >= reach || Math.abs(diffY) >= reach) {
                                continue;
                            }

                            this.targetBounds.set(bulletX, bulletY, blockW, blockH);
                            HitInfo srcBox = this.sourceInfo;
                            Rectangle srcRect = srcBox.bounds;
                            float srcOriginX = srcBox.originX;
                            float srcOriginY = srcBox.originY;
                            float srcRotation = srcBox.rotation;
                            // The bullet box rotates about its centre by the actor's rotation.
                            Rectangle dstRect = this.targetBounds;
                            float dstOriginX = 0.5f;
                            float dstOriginY = 0.5f;
                            float dstRotation = bulletActor.getRotation();
                            boolean hitShield = GeomUtil.overlapsRotated(srcRect, srcOriginX, srcOriginY, srcRotation, dstRect, dstOriginX, dstOriginY, dstRotation);
                            if (hitShield) {
                                removeBullet(index, block);
                                // Code 0 is sent for a blocked bullet; the loop keeps walking
                                // down, which removeIndex at this index does not disturb.
                                PlatformCalls.sendCode(0);
                                this.combo.reset();
                            }
                        }
                    }
                }

                // Damage pass: each slot in the robot's damage map carries the value that scales
                // bullet points; the box math matches computeAttachmentBox but writes sourceBounds
                // directly.
                Map<p0, Integer> damageMap = enemy.getBoneDamage();
                for (p0 slot : damageMap.keySet()) {
                    Integer baseDamage = damageMap.get(slot);
                    int damage = baseDamage.intValue();

                    HpComponent hpComponent = enemy.gameState;
                    boolean isAlive = hpComponent.isAlive();
                    // Once the robot has died this frame, remaining slots are skipped.
                    if (!isAlive) {
                        continue;
                    }

                    ComponentActor enemyActor = enemy.getOwner();

                    f0 animState = slot.g();
                    s bone = slot.d();
                    Object attachmentObj = slot.a();
                    com.esotericsoftware.spine.attachments.e attachment = (com.esotericsoftware.spine.attachments.e) attachmentObj;
                    if (attachment == null) {
                        continue;
                    }

                    float rawWidth = attachment.r();
                    float rawHeight = attachment.f();
                    Vector2 offsetScratch = enemy.headOffset;
                    float localX = attachment.t();
                    float localY = attachment.u();
                    Vector2 worldPos = offsetScratch.set(localX, localY);
                    bone.d(worldPos);
                    float ownerX = enemyActor.getX();
                    float ownerY = enemyActor.getY();
                    worldPos.add(ownerX, ownerY);
                    float minX = -rawWidth / 2.0f;
                    float minY = -rawHeight / 2.0f;
                    TextureRegion region = attachment.j();
                    if (region == null) {
                        continue;
                    }

                    float width = rawWidth;
                    float height = rawHeight;
                    if (region instanceof TextureAtlas.AtlasRegion) {
                        TextureAtlas.AtlasRegion atlasRegion = (TextureAtlas.AtlasRegion) region;
                        boolean rotated = atlasRegion.rotate;
                        float packedOffsetX = atlasRegion.offsetX;
                        packedOffsetX /= atlasRegion.originalWidth;
                        minX += packedOffsetX * width;

                        float packedOffsetY = atlasRegion.offsetY;
                        packedOffsetY /= atlasRegion.originalHeight;
                        minY += packedOffsetY * height;

                        width = atlasRegion.originalWidth;
                        height = atlasRegion.originalHeight;
                    }

                    float scaleX = attachment.n();
                    float boneScaleX = bone.p();
                    scaleX *= boneScaleX;
                    float scaleY = attachment.p();
                    float boneScaleY = bone.q();
                    scaleY *= boneScaleY;

                    float rotation = attachment.l();
                    float boneRot = bone.o();
                    float absoluteRot = rotation + boneRot;
                    if (animState.n()) {
                        absoluteRot = 180.0f - absoluteRot;
                    }
                    float scaledWidth = width * scaleX;
                    float scaledHeight = height * scaleY;
                    float originWorldX = minX * scaleX;
                    float originWorldY = minY * scaleY;

                    float centerX = worldPos.x + originWorldX;
                    float centerY = worldPos.y + originWorldY;
                    Rectangle destRect = this.sourceBounds;
                    destRect.set(centerX, centerY, scaledWidth, scaledHeight);
                    float originX = -minX / width;
                    float originY = -minY / height;

                    // Here the broad phase is measured from the slot's anchor rather than the box
                    // corner.
                    Rectangle srcRect = this.sourceBounds;
                    float hitRange = srcRect.width + srcRect.height;
                    Array<ComponentActor> inBullets = this.bullets;
                    int index = inBullets.size;
                    while (true) {
                        index--;
                        if (index < 0) {
                            break;
                        }
                        ComponentActor bulletActor = inBullets.get(index);
                        Block block = bulletActor.getComponent(Block.class);
                        float bulletX = block.getOffsetX() + bulletActor.getX();
                        float bulletY = block.getOffsetY() + bulletActor.getY();
                        float blockW = block.getWidth();
                        float blockH = block.getHeight();

                        float diffX = bulletActor.getX() - worldPos.x;
                        float diffY = bulletActor.getY() - worldPos.y;
                        float reach = blockW + blockH + hitRange;
                        if (Math.abs(diffX) >= reach || Math.abs(diffY) >= reach) {
                            continue;
                        }

                        this.targetBounds.set(bulletX, bulletY, blockW, blockH);
                        Rectangle srcBounds = this.sourceBounds;
                        Rectangle dstRect = this.targetBounds;
                        float dstOriginX = 0.5f;
                        float dstOriginY = 0.5f;
                        float dstRotation = bulletActor.getRotation();
                        boolean hitBody = GeomUtil.overlapsRotated(srcBounds, originX, originY, absoluteRot, dstRect, dstOriginX, dstOriginY, dstRotation);
                        // A hit sends code 2 and records a timed sample with the hit height class
                        // on the robot's current attack.
                        if (hitBody) {
                            PlatformCalls.sendCode(2);
                            long timestamp = System.currentTimeMillis();
                            int hitType = classifyHit(bulletActor);
                            enemy.getCurrentAttack().recordSample(timestamp, hitType);
                            // HP loss is the points scaled by the slot damage plus 10 per combo
                            // count held before this hit; e.g. a scaled 20 with combo 3 removes
                            // 50.
                            int points = block.getPoints();
                            int rawScore = RobotEnemy.scaleBy(points, damage);
                            int comboBonus = this.combo.getCount() * 10;
                            int total = comboBonus + rawScore;
                            boolean dead = enemy.gameState.applyHpChange(-total);

                            // Score-capped levels do not report robot HP from slot hits.
                            if (!LevelRules.isScoreCapped(this.levelId)) {
                                reportHp(enemy.gameState);
                            }

                            removeBullet(index, block);
                            // The combo increments after the damage is computed, so the bonus
                            // counts earlier hits only.
                            Ticker ticker = this.combo;
                            MissionTracker eventBus = this.eventBus;
                            ticker.increment(eventBus);
                            RobotEnemy currentEnemy = this.robot;
                            // Head slot hits spawn an EshootHead effect 40 left and 30 above the
                            // point given by the slot's bone plus the robot position.
                            if (slot == currentEnemy.headBone) {
                                ComponentActor headActor = currentEnemy.getOwner();
                                Vector2 muzzlePoint = this.scratchVector.set(0.0f, 0.0f);
                                com.esotericsoftware.spine.attachments.e slotAttachment = (com.esotericsoftware.spine.attachments.e) slot.a();
                                float attachScaleX = slotAttachment.n();
                                float attachScaleY = slotAttachment.p();
                                muzzlePoint.scl(attachScaleX, attachScaleY);
                                float rot = slotAttachment.l();
                                muzzlePoint.rotate(rot);
                                s headBonePose = slot.d();
                                headBonePose.d(muzzlePoint);
                                muzzlePoint.add(headActor.getX(), headActor.getY());
                                float spawnX = muzzlePoint.x - 40.0f;
                                float spawnY = muzzlePoint.y + 30.0f;
                                SpineInfo headInfo = Platform.getInstance().getGameData().getSpine("EshootHead");
                                ComponentActor headEffect = EffectFactory.createEffect(headInfo, "animation");
                                headEffect.setPosition(spawnX, spawnY);
                                addActor(headEffect);
                            }
                            // On death the combo resets and the explosion starts; break leaves the
                            // bullet loop, and the alive check skips the remaining slots.
                            if (dead) {
                                combo.reset();
                                startExplosion();
                                break;
                            }
                        }
                    }
                }

                // Body pass: bullets hitting the robot's unrotated hit rectangle, offset by its
                // position, score with robot.scale in place of slot damage.
                HpComponent enemyHealth = this.robot.gameState;
                boolean isAlive = enemyHealth.isAlive();
                if (isAlive) {
                    ComponentActor enemyActor2 = this.robot.getOwner();
                    float enemyX = enemyActor2.getX();
                    float enemyY = enemyActor2.getY();
                    Rectangle bodyBox = this.sourceBounds;
                    Rectangle bulletBox = this.targetBounds;
                    RectHitComponent bodyComp = (RectHitComponent) enemyActor2.getSystemComponent(Subsystem.HIT);
                    float baseX = bodyComp.x + enemyX;
                    float baseY = bodyComp.y + enemyY;
                    float bodyW = bodyComp.width;
                    float bodyH = bodyComp.height;
                    bodyBox.set(baseX, baseY, bodyW, bodyH);
                    float bodyExtent = bodyBox.width + bodyBox.height;
                    Array<ComponentActor> inBullets2 = this.bullets;
                    int index2 = inBullets2.size;
                    while (true) {
                        index2--;
                        if (index2 < 0) {
                            break;
                        }
                        ComponentActor bulletActor2 = inBullets2.get(index2);
                        Block block2 = bulletActor2.getComponent(Block.class);

                        // A bullet without a Block is dropped from the list and from the stage.
                        if (block2 == null) {
                            bulletActor2.clearComponents();
                            inBullets2.removeIndex(index2);
                            bulletActor2.remove();
                            continue;
                        }

                        float bulletX = bulletActor2.getX();
                        float bulletY2 = bulletActor2.getY();
                        bulletBox.set(block2.getOffsetX() + bulletX, block2.getOffsetY() + bulletY2, block2.getWidth(), block2.getHeight());

                        // Reach is the bullet width and height plus the body's width and height,
                        // measured from the robot actor's position.
                        float reach = block2.getWidth() + bodyExtent;
                        reach = block2.getHeight() + reach;

                        if (Math.abs(enemyX - bulletX) >= reach) {
                            continue;
                        }
                        if (Math.abs(enemyY - bulletY2) >= reach) {
                            continue;
                        }

                        boolean bodyHit = GeomUtil.overlapsRotated(bulletBox, 0.5f, 0.5f, bulletActor2.getRotation(), bodyBox, 0.0f, 0.0f, 0.0f);
                        if (bodyHit) {
                            int points = block2.getPoints();
                            int rawScore2 = RobotEnemy.scaleBy(points, this.robot.scale);
                            int comboBonus2 = this.combo.getCount() * 10;
                            // The combo increments before applyHpChange but after total is fixed,
                            // so the bonus again uses the previous count; robot HP is reported on
                            // every body hit whatever the score cap.
                            int total2 = comboBonus2 + rawScore2;
                            HpComponent enemyHealth2 = this.robot.gameState;
                            MissionTracker eventBus = this.eventBus;
                            this.combo.increment(eventBus);
                            boolean dead2 = enemyHealth2.applyHpChange(-total2);
                            RobotBattle.reportHp(enemyHealth2);
                            removeBullet(index2, block2);
                            // On death the loop stops before code 2 and the hit sample are sent.
                            if (dead2) {
                                startExplosion();
                                combo.reset();
                                break;
                            }
                            PlatformCalls.sendCode(2);

                            long currentTime = System.currentTimeMillis();
                            int hitType = classifyHit(bulletActor2);
                            this.robot.getCurrentAttack().recordSample(currentTime, hitType);
                        }
                    }
                }
            }

            // The robot's own attack check runs only while both sides are alive.
            RobotActor currentShooter = this.shooter;
            RobotEnemy currentRobot = this.robot;
            if (currentShooter.gameState.isAlive() && currentRobot.gameState.isAlive()) {
                currentRobot.checkHit(currentShooter);
            }

            // Score-capped levels neither run the stage timer nor send time updates, so endStage
            // is not reached through the timer there.
            if (!LevelRules.isScoreCapped(this.levelId)) {
                this.timer.update(delta);
                MissionTracker eventBus3 = this.eventBus;
                Float deltaBoxed = Float.valueOf(delta);
                eventBus3.update(2, deltaBoxed);
            }

            // The combo ticker advances on every unended frame.
            Ticker comboTicker = this.combo;
            comboTicker.update(delta);
        }

        // Cleanup pass: runs even after ended, so bullets still in flight are culled.
        Array<ComponentActor> inBullets3 = this.bullets;
        int index3 = inBullets3.size;
        while (true) {
            index3--;
            if (index3 < 0) {
                break;
            }
            ComponentActor bulletActor3 = inBullets3.get(index3);
            Block block3 = bulletActor3.getComponent(Block.class);

            if (block3 == null) {
                inBullets3.removeIndex(index3);
                bulletActor3.clearComponents();
                bulletActor3.remove();
                PoolCache.releaseComponent(bulletActor3);
                continue;
            }

            float bulletX = bulletActor3.getX();
            float bulletY2 = bulletActor3.getY();
            float boundW = block3.getWidth();
            float boundH = block3.getHeight();
            float boundSum = boundW + boundH;
            // Bullets are kept within 400 plus their width and height of the camera X; a 20 by 20
            // bullet with the camera at 640 survives only strictly between 200 and 1080, and
            // leaving that window breaks the combo.
            float margin = boundSum + 400.0f;
            float cameraX = this.camera.position.x;

            boolean backOut = bulletX <= cameraX - margin;
            boolean frontOut = bulletX >= margin + cameraX;
            if (backOut || frontOut) {
                inBullets3.removeIndex(index3);
                bulletActor3.clearComponents();
                bulletActor3.remove();
                PoolCache.releaseComponent(bulletActor3);
                combo.reset();
                continue;
            }

            // Bullets at Y 120 or lower hit the ground: an ErobotGround effect plays, the bullet
            // is pooled, code 2 is sent and the combo breaks.
            if (bulletY2 <= 120.0f) {
                Actor groundActor = EffectFactory.createEffectByName("ErobotGround", "animation");
                groundActor.setPosition(bulletX, bulletY2);
                addActor(groundActor);

                inBullets3.removeIndex(index3);
                bulletActor3.clearComponents();
                bulletActor3.remove();
                PoolCache.releaseComponent(bulletActor3);
                PlatformCalls.sendCode(2);
                combo.reset();
            }
        }

        // Children and queued actions advance before bullet motion, so positions moved by the
        // motion system are tested on the next frame.
        super.act(delta);
        this.effects.update(delta);
    }

    /**
     * Moves the shooter through two portals: input on the whole stage is blocked, an entry portal
     * plays at the shooter plus the portalOffx and portalOffy offsets, and the shooter hides and
     * jumps left. After 0.25 seconds the exit portal appears and input returns; 0.15 seconds later
     * the shooter shows again. The group must be on a stage, and the delays pause while stopped.
     */
    final void playPortal() {
        Stage stage = getStage();
        Group stageRoot = stage.getRoot();
        stageRoot.setTouchable(Touchable.disabled);
        Config stageCfg = this.shooter.context;
        ComponentActor shooterActor = this.shooter.getOwner();
        int stageOffsetX = stageCfg.getInt("portalOffx", 0);
        int stageOffsetY = stageCfg.getInt("portalOffy", 0);
        float shooterX = shooterActor.getX();
        float shooterY = shooterActor.getY();
        Actor portalFront = EffectFactory.createEffectByName("BufPortal", "animation");
        float offsetX = shooterX + stageOffsetX;
        float offsetY = shooterY + stageOffsetY;
        portalFront.setPosition(offsetX, offsetY);
        addActor(portalFront);
        shooterActor.setVisible(false);

        // The exit X is random between 700 and 500 left of the robot, then replaced by camera X
        // minus 520 if that is further left; e.g. robot at 1500 and camera at 900 pick 800 to
        // 1000, then 380 wins. The exit portal keeps the entry portal's Y.
        float robotX = this.robot.getOwner().getX();
        float targetX = robotX - 500.0f;
        float minRobotX = targetX - 200.0f;
        float clampedX = MathUtils.random(minRobotX, targetX);
        float cameraLeft = this.camera.position.x - 520.0f;
        float minX = Math.min(clampedX, cameraLeft);
        Actor portalBack = EffectFactory.createEffectByName("BufPortal", "animation");
        float backOffsetX = minX + stageOffsetX;
        portalBack.setPosition(backOffsetX, offsetY);

        DelayAction delay1 = Actions.delay(0.25f);
        DelayAction delay2 = Actions.delay(0.15f);
        final ComponentActor shooterRef = shooterActor;
        shooterActor.setPosition(minX, shooterY);
        final Actor portalBackRef = portalBack;
        final Group stageRootRef = stageRoot;

        Action reveal = new Action() {
            @Override
            public final boolean act(float delta) {
                shooterRef.setVisible(true);
                return true;
            }
        };
        SequenceAction seq = Actions.sequence(
                delay1,
                new Action() {
                    @Override
                    public final boolean act(float delta) {
                        RobotBattle.this.addActor(portalBackRef);
                        stageRootRef.setTouchable(Touchable.enabled);
                        return true;
                    }
                },
                delay2,
                reveal
        );
        addAction(seq);
    }

    /**
     * Subscribes onMessage to the channels it handles when a scene exists, and sets stopped, so
     * act stays idle until event 9 or event 51 with minCount 1.
     */
    final void registerListeners() {
        GameScene active = GameScene.current();
        if (active != null) {
            active.getEventQueue().subscribe(this, 150, 51, 5, 132, 133, 8, 9);
        }
        this.stopped = (true);
    }

    /**
     * Timer end: sets ended and stopped, which also freezes queued actions, and submits the score
     * at once; does nothing if the battle already ended.
     */
    final void endStage() {
        if (ended) {
            return;
        }
        ended = true;
        stopped = true;
        submitScore();
    }

    /**
     * Marks the battle ended and sends update 4; with a scene present it posts an interstitial
     * request and shows the game over page with the star count, the tracker itself and the HUD
     * values.
     */
    final void showStarResult() {
        ended = true;
        MissionTracker eventBus = this.eventBus;
        eventBus.update(4, null);

        GameScene active = GameScene.current();
        if (active == null) {
            return;
        }
        AdManager.postInterstitialShow();

        int starCount = this.eventBus.countMet();
        GameOverScreen page = new GameOverScreen(levelId);
        Platform platform = Platform.getInstance();
        VarStore payload = platform.createVarStore();
        payload.putInt("starN", starCount);
        payload.putObject("starEvaluator", this.eventBus);
        fillHud(payload);
        active.getStage2().addActor(page.showAfterDelay(payload, true));
    }

    /**
     * Sends the level id and the robot's hitPoints to LevelScreen.showScore.
     */
    final void submitScore() {
        LevelScreen.showScore(levelId, robot.hitPoints);
    }

    /**
     * Tracks an ice block built around the robot's actor on the current scene, so clearTracked in
     * event 132 removes it; skipped without a scene or robot actor.
     */
    final void showBombInfo() {
        GameScene active = GameScene.current();
        if (active != null) {
            ComponentActor actor = robot.getOwner();
            if (actor != null) {
                active.trackActor(EffectHolder.createIceBlock(actor));
            }
        }
    }
}
