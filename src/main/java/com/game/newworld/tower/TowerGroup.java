/*
 * Runs one tower-defence battle. loadLevel sets up a central tower and a hero shooter, and enemies
 * arrive from a TowerFactory wave table. Shots enter through addShot and are sorted into
 * enemyShots and towerShots. Each act frame tests enemy shots against the tower's hit box and
 * against tower shots, then tests tower shots against every enemy, passing damage to spendHp and
 * turretAttack. Items, pausing, revival and HUD queries arrive as scene messages through onMessage
 * on the channels subscribed on the first frame. The state moves from Running to Win, which leads
 * to showGameOver, or to Lose, which leads to LevelScreen.showScore.
 */
package com.game.newworld.tower;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.i0;
import com.esotericsoftware.spine.k;
import com.esotericsoftware.spine.p;
import com.alralor.scene.HudFactory;
import com.alralor.scene.ChannelDispatcher;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.MotionSystem;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.GameData;
import com.game.data.LevelConfig;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.CharData;
import com.vellalio.smafdz.newworld.Counter;
import com.vellalio.smafdz.newworld.EffectFactory;
import com.vellalio.smafdz.newworld.EffectHolder;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpBarComponent;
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
import com.vellalio.smafdz.newworld.Ticker;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;
import com.ralvora.pipi.AdManager;

import java.util.List;

/**
 * loadLevel must run before this group acts, because act dereferences towerActor, combo and
 * waveSpawner, which only loadLevel assigns.
 */
public final class TowerGroup extends Group implements ChannelDispatcher.ChannelListener {

    GameData gameData;
    int levelId;
    TowerFactory waveSpawner;
    ShooterTower hero;
    ComponentActor heroActor;
    ComponentActor towerActor;
    CharComponent towerStats;
    /**
     * When true, act returns at once, so child actions, collisions, spawning and the combo timer
     * all stop; channels 8 and 51 and the subscription action set it, and channels 9 and 51 clear
     * it.
     */
    boolean frozen;
    /**
     * Gets increment on each kill in turretAttack, addValue(enemies.size) on each spawn and
     * setValue(enemies.size) after each kill; its getCount feeds the eScore HUD value and
     * LevelScreen.showScore.
     */
    Counter scoreCounter;
    List<SpawnEntry> spawnRows;

    MissionTracker starRating;
    /**
     * Built in loadLevel from the level's comboT trigger, incremented on bullet kills, reset on
     * any hero hit, tower-hurt effect or revive, and advanced by delta only while Running.
     */
    Ticker combo;
    /**
     * A Counter from this package, separate from the newworld Counter used for scoreCounter;
     * turretAttack increments it once per kill.
     */
    com.game.newworld.tower.Counter comboMeter = new com.game.newworld.tower.Counter();

    /**
     * Per frame, in order: shot motion, enemy shots against the tower and tower shots, tower shots
     * against enemies, then spawning and the win check.
     */
    @Override
    public void act(float delta) {
        // The frozen check comes before super.act, so it also stops child actions; the
        // subscription action queued by loadLevel therefore runs on the first frame, before frozen
        // is ever set.
        if (frozen) return;
        super.act(delta);
        // Updates the MotionComponents registered by addShot before the collision passes below
        // read shot positions.
        effectSystem.update(delta);
        RectHitComponent towerHit = towerActor.getComponent(RectHitComponent.class);
        float towerX = towerActor.getX() + towerHit.x;
        float towerY = towerActor.getY() + towerHit.y;
        // hitArea holds the tower's world-space box during the enemy-shot pass; the tower-shot
        // pass later overwrites it with each enemy's box, so this set must come before the first
        // loop.
        hitArea.set(towerX, towerY, towerHit.width, towerHit.height);

        // enemy missiles against the tower and the tower's bullets
        {
            float hitPosX = 0, hitPosY = 0;
            boolean hit = false;
            // Iterates backwards so that removing the current element with removeIndex or
            // removeValue does not skip the next one.
            for (int i = enemyShots.size; --i >= 0;) {
                ComponentActor missile = enemyShots.get(i);
                Block block = missile.getComponent(Block.class);
                // A shot with no Block cannot be tested, so it is dropped without being returned
                // to PoolCache.
                if (block == null) {
                    enemyShots.removeIndex(i);
                    missile.remove();
                    continue;
                }

                // Only shots that left the field horizontally are recycled: components cleared,
                // actor removed and released to PoolCache.
                if (isOffscreen(missile, block)) {
                    enemyShots.removeIndex(i);
                    missile.clearComponents();
                    missile.remove();
                    PoolCache.releaseComponent(missile);
                    continue;
                }
                // Tower hits count only while Running; after Win or Lose, missiles go on to the
                // bullet and ground checks instead.
                if (state == State.Running && block.overlapsRect(hitArea)) {
                    // Several hits in one frame each pass their points to spendHp but produce one
                    // hurt effect, placed at the last hit missile's position.
                    hit = true;
                    spendHp(block.getPoints());
                    enemyShots.removeValue(missile, true);
                    block.setupSpine();

                    // effect
                    hitPosX = missile.getX();
                    hitPosY = missile.getY();
                    continue;
                }

                boolean collide = false;
                // One missile can cancel several tower bullets in the same frame, because each
                // overlapping bullet is removed.
                for (int j = towerShots.size; --j >= 0;) {
                    ComponentActor towerBullet = towerShots.get(j);
                    Block towerBlock = towerBullet.getComponent(Block.class);
                    if (block.overlaps2(towerBlock)) {
                        towerShots.removeValue(towerBullet, true);
                        towerBlock.setupSpine();
                        collide = true;
                    }
                }
                // y 105 is the ground line: a missile that reaches it or met a tower bullet is
                // taken out and reported with code 2.
                if (collide || missile.getY() <= 105) {
                    enemyShots.removeValue(missile, true);
                    block.setupSpine();
                    PlatformCalls.sendCode(2);
                }
                // Dust is spawned only for ground contact, not for mid-air collisions.
                if (missile.getY() <= 105) {
                    spawnGroundDust(missile.getX(), missile.getY());
                }
            }
            if (hit) {
                ComponentActor eff = EffectFactory.createEffectByName("EtowerHurt", "animation");
                eff.setPosition(hitPosX, hitPosY);
                eff.setScale(0.67f);
                SpineComponent spineData = (SpineComponent) eff.getSystemComponent(Subsystem.RENDER);
                // Passes to the skeleton's f whether the hit lies right of x 400, the middle of
                // the 800-wide field.
                spineData.getSkeleton().f(hitPosX > 400);

                layer.addActor(eff);
                // A hit on the tower breaks the combo.
                combo.reset();
                PlatformCalls.sendCode(2);
            }
        }

        // interact turret bullets
        for (int i = towerShots.size; --i >= 0;) {
            // hit marks whether this bullet overlapped any enemy box this frame.
            boolean hit = false;
            ComponentActor shotBullet = towerShots.get(i);
            Block block = shotBullet.getComponent(Block.class);
            if (block == null) {
                towerShots.removeIndex(i);
                shotBullet.remove();
                continue;
            }

            if (isOffscreen(shotBullet, block)) {
                towerShots.removeIndex(i);
                shotBullet.clearComponents();
                shotBullet.remove();
                PoolCache.releaseComponent(shotBullet);
                continue;
            }

            // Every enemy is tested, so one bullet can damage every enemy it overlaps in a frame;
            // turretAttack may remove index j, which the backward loop tolerates.
            for (int j = enemies.size; --j >= 0;) {
                ComponentActor enemy = enemies.get(j);
                RectHitComponent hitPart = enemy.getComponent(RectHitComponent.class);
                if (hitPart == null) continue;
                hitArea.set(enemy.getX() + hitPart.x, enemy.getY() + hitPart.y, hitPart.width, hitPart.height);
                if (!block.overlapsRect(hitArea)) continue;
                // hit is set before the alive check, so a bullet that overlaps only a dead enemy
                // is still consumed without dealing damage.
                hit = true;

                Tower turret = enemy.getComponent(Tower.class);
                HpComponent turretHp = turret.getHealth();
                if (!turretHp.isAlive()) continue;
                turretAttack(turret, shotBullet, j, block.getPoints());
            }

            // Tower bullets also vanish at the ground line y 105, with dust only on ground
            // contact.
            if (hit || shotBullet.getY() <= 105) {
                towerShots.removeIndex(i);
                block.setupSpine();
            }
            if (shotBullet.getY() <= 105) {
                spawnGroundDust(shotBullet.getX(), shotBullet.getY());
            }
        }

        if (state == State.Running) {
            if (!halted) {
                // No more than 20 enemies at once; while at the cap or halted, advance is not
                // called, so the factory receives no delta.
                if (enemies.size < 20) {
                    if (state == State.Running) {
                        // advance returns null on frames that produce no enemy.
                        ComponentActor spawned = waveSpawner.advance(delta);
                        if (spawned != null) {
                            enemies.add(spawned);
                            layer.addActor(spawned);
                            scoreCounter.addValue(enemies.size);
                        }
                    }
                }
            }
            // Win needs the wave table exhausted and the enemy list empty; enemies leave the list
            // through turretAttack kills, removeEnemy, clearBattlefield and refreshEnemyIcons.
            if (state == State.Running && !waveSpawner.hasNext()) {
                if (enemies.size <= 0) {
                    state = State.Win;
                    // Input and the scene are disabled at once, and showGameOver follows after a
                    // one-second delay.
                    this.setTouchable(Touchable.disabled);
                    GameScene.current().setEnabled(false);
                    addAction(Actions.delay(1.0f, new Action() {
                        @Override
                        public boolean act(float delta) {
                            showGameOver();
                            return true;
                        }
                    }));
                }
            }

            // The combo timer advances only while Running and never while frozen.
            combo.update(delta);
        }
    }

    /**
     * Plays the EgroundDust spine once at half scale, 8 units below the contact point, and removes
     * the actor after dur plus 0.1 seconds. The actor is added to the stage, not this group, so it
     * keeps playing while the group is frozen.
     */
    private void spawnGroundDust(float x, float y) {
        GameData gameData = Platform.getInstance().getGameData();
        ComponentActor dust = PoolCache.obtainComponent();
        SpineInfo info = gameData.getSpine("EgroundDust");
        SpineComponent spData = HudFactory.createPlatformComponent(info);
        dust.addComponent(spData);
        dust.setPosition(x, y-8);
        dust.setScale(0.5f);

        f0 skeleton = spData.getSkeleton();
        skeleton.f(x>=400);
        p animationState = spData.getAnimationState();
        String animName = info.getParam("animation");
        k animData = skeleton.l().a(animName);
        float dur = animData.a();
        animationState.a(animData, false);
        dust.addAction(Actions.delay(dur+0.1f, Actions.removeActor()));
        getStage().addActor(dust);
    }

    /**
     * Deals coin points of damage to one enemy and handles a kill or a survived hit. index must be
     * the enemy's current position in enemies, because a kill removes by index. shotBullet is null
     * for bomb damage, which skips the combo increment, and it is what onHit receives on a
     * survived hit.
     */
    private void turretAttack(Tower turret, ComponentActor shotBullet, int index, int coin) {
        ComponentActor enemyActor = turret.getOwner();
        boolean dead = turret.getHealth().applyHpChange(-coin);
        if (dead) {
            if (shotBullet != null) {
                combo.increment(starRating);
            }
            // Restores normal speed, undoing a zero time scale left by the freeze item.
            enemyActor.setTimeScale(1.0f);
            enemies.removeIndex(index);

            int value = turret.getCoinValue();
            comboMeter.increment();

            scoreCounter.increment();
            // After increment, the counter's value is overwritten with the number of enemies left.
            scoreCounter.setValue(enemies.size);


            GameScene gs = GameScene.current();
            float x = enemyActor.getX();
            float y = enemyActor.getY();
            float r = turret.getCharData().boxHeight;
            // The effect sits at the enemy's top: y plus scaleY times boxHeight, so y 200, scale
            // 0.8 and boxHeight 100 give 280.
            gs.spawnEffect(x, y + enemyActor.getScaleY() * r, value);
            GameScene.beginTimedEffect(value);
        } else {
            turret.onHit(shotBullet);
            HpBarComponent.attach(enemyActor, turret.health, turret.config);
        }
        // reportState runs for kills and survived hits alike.
        turret.reportState();
    }

    /**
     * Handles the channels subscribed in loadLevel and returns false for any other channel; each
     * message is cast to Samples.Sample first.
     */
    @Override
    public boolean onMessage(int channel, Object message) {
        Samples.Sample event = (Samples.Sample) message;
        switch (channel) {
        // item used, minCount is the item type
        case 5:
            // Read before the effects run: the heal's progress event reuses this sample.
            final int item = event.minCount;
            // The do/while(false) runs the item switch once. A break in a case leaves only the
            // inner switch, while an unknown item type returns early and skips the starRating
            // update.
            do {
                EffectHolder effectList = this.heroActor.getComponent(EffectHolder.class);
                // The hero gets its EffectHolder on the first item use.
                if (effectList == null) {
                    effectList = new EffectHolder();
                    this.heroActor.addComponent(effectList);
                }

                switch (event.minCount) {
                case 0: // bomb
                    SpineInfo spine = Platform.getInstance().getGameData().getSpine("BufBomb");
                    ComponentActor fx = EffectFactory.createEffect(spine, "animation");
                    // x 400 is the middle of the 800-wide field.
                    fx.setPosition(400, 0);
                    addActor(fx);
                    SpineComponent spData = (SpineComponent) fx.getSystemComponent(Subsystem.RENDER);
                    p listen = spData.getAnimationState();

                    final float cutRate = 0.5f;
                    // The e0 subclass overrides b() to run clearBattlefield and return true; it is
                    // built with the animation name and 0.5 and registered through the animation
                    // state's p().d().
                    e0 aniWatch = new e0(spine.getParam("animation"), cutRate, null) {
                        @Override
                        public boolean b() {
                            clearBattlefield();
                            return true;
                        }
                    };
                    listen.p().d(aniWatch);
                    break;
                case 1: // freeze enemies
                    StatusEffect.RewardEffect rewardFx = new StatusEffect.RewardEffect(ItemConfig.getEffectTime(1));
                    effectList.addEffect(rewardFx);

                    // Only enemies with a live hp part are stopped, by setting their time scale to
                    // 0; turretAttack sets it back to 1 on a kill.
                    Array<ComponentActor> npcPack = enemies;
                    for (int j = npcPack.size; --j >= 0;) {
                        ComponentActor npc = npcPack.get(j);
                        HpComponent health = (HpComponent) npc.getPart("hp");
                        if (health == null) continue;
                        if (!health.isAlive()) continue;
                        npc.setTimeScale(0.0f);
                    }

                    EffectHolder.spawnIceActor();

                    // halted stops new spawns until channel 132 or a revive clears it.
                    halted = true;
                    // Ice blocks are made a tenth of a second later by refreshEnemyIcons, so they
                    // cover the enemies listed at that moment.
                    this.addAction(Actions.delay(0.1f, new Action() {
                        @Override
                        public boolean act(float arg0) {
                            refreshEnemyIcons();
                            return true;
                        }
                    }));
                    break;
                case 2: // add HP
                    StatusEffect.HpHealEffect hpFx = new StatusEffect.HpHealEffect(ItemConfig.getMaxSlots());
                    effectList.addEffect(hpFx);

                    HpComponent health = this.hero.healthComponent;
                    HudFactory.updateProgress(health);
                    break;
                case 3:  // add shield
                    StatusEffect.ShieldEffect sFx = new StatusEffect.ShieldEffect(ItemConfig.getEffectTime(3));
                    effectList.addEffect(sFx);
                    break;
                case 4: // boost hero
                {
                    StatusEffect.StimulantEffect boostFx = new StatusEffect.StimulantEffect(ItemConfig.getEffectTime(4));
                    effectList.addEffect(boostFx);

                    ComponentActor hero = this.heroActor;
                    // The hero's time scale comes from ItemConfig.getScale for this level; channel
                    // 133 sets it back to 1.
                    hero.setTimeScale(ItemConfig.getScale(levelId));

                    ShooterTower.PowerState opera = this.hero.powerState;
                    float power = opera.power;
                    // Power is multiplied by ItemConfig.getSize and truncated to int: power 10
                    // with size 1.5 gives 15.
                    float scaled = ItemConfig.getSize(levelId) * power;
                    ItemConfig.getMinSlots();
                    opera.power = (int) (scaled + 0.0f);
                    break;
                }
                default:
                    return true;
                }
            } while (false);
            // Reports the item type that was saved before the effects ran.
            starRating.update(5, Integer.valueOf(item));
            break;
        // stop the stage, or revive the hero
        case 51:
            // minCount 0 stops the group and spawning, and 1 revives the hero; any other value is
            // accepted and does nothing.
            if (event.minCount == 0) {
                frozen = true;
                halted = true;
            } else if (event.minCount == 1) {
                ComponentActor herp = this.heroActor;
                herp.clearActions();
                // 228 is the hero's starting y from loadLevel.
                herp.setY(228);
                SceneHelper.prepare(hero.healthComponent);
                SceneHelper.attachEffect(herp);
                SceneHelper.playIdleSpine(herp);

                SpineComponent spData = towerActor.getComponent(SpineComponent.class);
                // Calls l with the hero's animListener, then j on the tower's animation state and
                // t on its skeleton.
                spData.getAnimationState().l(hero.animListener);
                spData.getAnimationState().j();
                spData.getSkeleton().t();

                GameScene gs2 = GameScene.current();
                if (gs2 != null) {
                    Samples.Sample msg = gs2.obtainEvent();
                    msg.minValue = 1.0f;
                    // Sends a sample with minValue 1 on channel 2 of the scene's event queue.
                    gs2.getEventQueue().dispatch(msg, 2);
                }

                // Back to Running, which re-enables tower hits, spawning and the combo timer.
                state = State.Running;
                frozen = false;
                halted = false;

                PlatformCalls.sendCode(32);
                starRating.update(6, null);
                combo.reset();
            }
            break;
        case 150: {
            Object data = event.payload;
            // null instanceof is false, so null is tested on its own; a null payload is replaced
            // by a new VarStore, and a payload of any other type is left as it is.
            if (data == null || data instanceof VarStore) {
                event.payload = fillHud((VarStore) data);
            }
            break;
        }
        // freeze controls
        case 8:
            frozen = true;
            break;
        case 9:
            frozen = false;
            break;
        case 132:
            Array<ComponentActor> icebergs = enemies;
            // Removes each enemy's ice block, then plays the break effect, clears the scene's
            // tracked actors and lets spawning resume.
            for (int i = icebergs.size; --i >= 0;)
                EffectHolder.removeIceBlock(icebergs.get(i));
            EffectHolder.playIceBreak();

            GameScene gs = GameScene.current();
            if (gs != null) gs.clearTracked();
            halted = false;
            break;
        case 133:
            // Ends the boost item: hero time scale back to 1 and power reset.
            heroActor.setTimeScale(1.0f);
            hero.resetPower();
            break;

        default:
            return false;
        }
        return true;
    }

    /**
     * Fills result with the kill count or the hero's health, creating a VarStore when result is
     * null; channel 150 and showGameOver both use it. Score-capped levels get eScore as text;
     * other levels get current HP clamped at 0, max HP and the iHP icon, so HP -3 of 50 gives
     * current 0 and max 50.
     */
    private VarStore fillHud(VarStore result) {
        if (result == null) result = Platform.getInstance().createVarStore();
        if (LevelRules.isScoreCapped(levelId)) {
            result.putString("eScore", scoreCounter.getCount() + "");
        } else {
            HpComponent health = hero.healthComponent;
            int amount = health.getHp();
            amount = Math.max(0, amount);
            result.putInt("current", amount);
            result.putInt("max", health.getMaxHp());
            result.putString("icon", "iHP");
        }
        return result;
    }

    /**
     * Removes by identity, not by equals.
     */
    public final void removeEnemy(ComponentActor actor) {
        enemies.removeValue(actor, true);
    }
    /**
     * Sets the counter to the number of listed enemies.
     */
    public final void refreshEnemyCount() {
        scoreCounter.setValue(enemies.size);
    }

    /**
     * Sorts a shot by its Block's getCombo: 1 joins towerShots, 2 joins enemyShots, and any other
     * value throws. A MotionComponent on the shot is registered with effectSystem so that act
     * updates it.
     */
    public final void addShot(ComponentActor shot) {
        Block missile = shot.getComponent(Block.class);
        switch(missile.getCombo()) {
        case 1: towerShots.add(shot); break;
        case 2: enemyShots.add(shot); break;
        default: throw new RuntimeException("bullet type not set");
        }
        MotionComponent move = shot.getComponent(MotionComponent.class);
        if(move!=null) effectSystem.add(move);
        addActor(shot);
    }

    /**
     * Tests only horizontal bounds: x is the actor's x plus the Block offset, and the shot is off
     * when its right edge is below 0 or its left edge is past 800. With x -50 and width 40, the
     * right edge is -10, so it is off. Null arguments count as on-screen.
     */
    private static boolean isOffscreen(ComponentActor actor, Block ai) {
        if (null == actor || null == ai) return false;
        float x = actor.getX() + ai.getOffsetX();
        return x + ai.getWidth() < 0 || x > 800;
    }

    /**
     * Bomb effect: every enemy shot explodes and fades out over 0.15 seconds, and every enemy with
     * x from 0 to 800 explodes and takes ItemConfig.getSlotCount damage through turretAttack;
     * enemies outside that range are left alone.
     */
    final void clearBattlefield() {
        final float evaporateTime = 0.15f;
        int explodeDmg = ItemConfig.getSlotCount(levelId);

        Array<ComponentActor> bullets = enemyShots;
        for (int i = bullets.size; --i >= 0;) {
            final ComponentActor tower = bullets.get(i);
            float x = tower.getX();
            float y = tower.getY();
            spawnExplosion(x, y);
            tower.addAction(Actions.sequence(Actions.alpha(0, evaporateTime), Actions.run(new Runnable() {
                public void run() {
                    tower.clearComponents();
                    tower.remove();
                }
            })));
        }
        // The list is cleared at once, so fading shots drop out of collision tests while their
        // alpha action runs.
        bullets.clear();

        Array<ComponentActor> npcPack = enemies;
        for (int i = npcPack.size; --i >= 0;) {
            ComponentActor npc = npcPack.get(i);
            float x = npc.getX();
            if (x < 0 || x > 800) continue;

            Tower turret = npc.getComponent(Tower.class);
            // An enemy without a Tower component cannot take damage, so it is removed outright.
            if (turret == null) {
                npcPack.removeIndex(i);
                npc.clearComponents();
                npc.remove();
                continue;
            }

            float y = npc.getY();
            spawnExplosion(x, y);

            // The null bullet means bomb kills add no combo; the backward loop keeps index i valid
            // if the kill removes that enemy.
            turretAttack(turret, null, i, explodeDmg);
        }
    }

    /**
     * Adds the Edirenbaozha effect to this group, not to the layer, at the given point.
     */
    private Actor spawnExplosion(float x, float y) {
        Actor fx = EffectFactory.createEffectByName("Edirenbaozha", "animation");
        fx.setPosition(x, y);
        addActor(fx);
        return fx;
    }

    /**
     * Always calls postInterstitialShow, but builds the window only when the second stage has no
     * actor named Game-Over. It sets the hero idle with its attack timer flag off, records event
     * 4, then passes the met-star count, the evaluator and fillHud's values to GameOverScreen.
     */
    final void showGameOver() {
        AdManager.postInterstitialShow();
        GameScene gs = GameScene.current();
        if (gs != null && gs.getStage2().getRoot().findActor("Game-Over") == null) {
            do {
                ShooterTower player = hero;
                player.playIdle();
                player.attackTimer.setFlag(false);

                starRating.update(4, null);
                HpComponent heroHealth = hero.healthComponent;
                int stars = starRating.countMet();
                GameOverScreen window = new GameOverScreen(levelId);
                VarStore data = Platform.getInstance().createVarStore();
                data.putInt("starN", stars);
                data.putObject("starEvaluator", starRating);
                fillHud(data);
                gs.getStage2().addActor(window.showAfterDelay(data, true));
            } while (false);
        }
    }

    /**
     * Running gates tower hits, spawning and the combo timer; act sets Win, spendHp sets Lose, and
     * the revive message restores Running.
     */
    enum State {
        Running,
        Paused,
        Win,
        Lose,
        ZOMBIE, ;
    };

    State state = State.Running;
    /**
     * Blocks spawning only, while shots still move and hit. The freeze item and channel 51 set it;
     * channels 132 and 51 clear it.
     */
    boolean halted;
    /**
     * Scratch rectangle shared by the tower box and then each enemy box within a frame.
     */
    final Rectangle hitArea = new Rectangle();
    /**
     * Live enemies, kept at or below 20 by the spawn check in act.
     */
    Array<ComponentActor> enemies = new Array<ComponentActor>();
    Array<ComponentActor> enemyShots = new Array<ComponentActor>();
    Array<ComponentActor> towerShots = new Array<ComponentActor>();
    /**
     * Enemies and the tower-hurt effect go into this layer; loadLevel adds it before the tower and
     * hero, so it draws beneath them.
     */
    ActorLayer layer = new ActorLayer();
    /**
     * Created in loadLevel; holds the shot MotionComponents registered by addShot.
     */
    MotionSystem effectSystem;

    TowerGroup() {
    }

    public final ShooterTower getHero() {
        return hero;
    }

    public final boolean isLost() {
        return this.state == State.Lose;
    }

    /**
     * Builds the level and returns this; it must run once before the group acts. The spawn table
     * drives both the factory and the hero, which comes from the table's first row. The layer,
     * tower and hero are added in that order, so each later one draws on top.
     */
    public final TowerGroup loadLevel(final int level) {
        levelId = level;
        GameData dataSrc = gameData = Platform.getInstance().getGameData();
        LevelConfig config = gameData.getLevel(levelId);
        // comboT defaults to 5 when the level does not set it.
        combo = new Ticker(config.getTriggerInt("comboT", 5));
        
        int maxSlots = config.getCount();

        // The level's count picks the spawn table: a count of 3 reads cs/lvT3.csv.
        String dataPath = "cs/lvT" + maxSlots + ".csv";
        List<SpawnEntry> table = HudFactory.loadCsv(SpawnEntry.class, dataPath);
        this.spawnRows = table;

        TowerFactory waveSpawner = new TowerFactory();
        waveSpawner.start(level, LevelRules.isScoreCapped(level), table);
        this.waveSpawner = waveSpawner;
        
        effectSystem = new MotionSystem();

        layer.setBatch(Platform.getInstance().getPolygonBatch());
        this.addActor(layer);

        {
            // Score-capped levels use a plain Counter, and others start it with the factory's
            // maxIndex.
            scoreCounter = LevelRules.isScoreCapped(levelId) ? new Counter() : new Counter(waveSpawner.getMaxIndex());
        }
        {
            // Row 0 of the spawn table supplies the hero.
            SpawnEntry shooter = table.get(0);
            ShooterTower player = new ShooterTower(shooter.createContext());
            player.attach(levelId);
            this.hero = player;
            ComponentActor mainShip = player.getOwner();
            mainShip.setPosition(400, 228);
            heroActor = mainShip;
        }
        {
            towerActor = new ComponentActor();
            String spineRes = "towerTower";
            CharData characterData = dataSrc.getCharacter(spineRes);
            SpineInfo spineInfo = dataSrc.getSpine(characterData.getDescription());
            i0 skeletonData = Platform.getInstance().loadSkeletonData(spineInfo, false);

            SpineComponent spine0 = new SpineComponent();
            spine0.setSkeletonData(skeletonData);
            spine0.setBatch(Platform.getInstance().getPolygonBatch());
            towerActor.addComponent(spine0);

            CharComponent cc = new CharComponent(characterData);
            towerActor.addComponent(cc);
            towerStats = cc;

            towerActor.addComponent(new RectHitComponent());
            ComponentActor attachedPlane = towerActor;
            // The scale value is a percent: 150 gives 1.5, and a box width of 60 then becomes 90.
            float scale = characterData.getInt("scale", 100) / 100f;
            attachedPlane.setScale(scale);
            // Falls back to a pooled RectHitComponent when none is found under Subsystem.HIT; act
            // reads the box through getComponent(RectHitComponent.class).
            RectHitComponent hitRect = (RectHitComponent) attachedPlane.getSystemComponent(Subsystem.HIT);
            if (hitRect == null) {
                hitRect = PoolCache.obtain(RectHitComponent.class);
                attachedPlane.addComponent(hitRect);
            }
            hitRect.x = characterData.boxX * scale;
            hitRect.y = characterData.boxY * scale;
            hitRect.width = characterData.boxWidth * scale;
            hitRect.height = characterData.boxHeight * scale;

            towerActor.setPosition(400, 100);
            this.addActor(towerActor);
        }
        this.addActor(heroActor);
    

        // The 800 by 480 size matches the 800-wide bounds used by isOffscreen and
        // clearBattlefield.
        this.setSize(800, 480);

        // subscribe to the scene's message channels once running, then wait paused
        this.addAction(new Action() {
            // Runs once on the first frame. It subscribes to channels 150, 51, 5, 132, 133, 8 and
            // 9, then sets frozen, so nothing moves until channel 9 or a revive clears it. When no
            // scene exists at that moment, the subscription is skipped but the freeze still
            // happens.
            @Override
            public boolean act(float delta) {
                GameScene gs = GameScene.current();
                if (gs != null) {
                    gs.getEventQueue().subscribe(TowerGroup.this, 150, 51, 5, 132, 133, 8, 9);
                }
                frozen = true;
                return true;
            }
        });
        return this;
    }

    /**
     * Takes coin hit points from the hero, and a dead hero ignores further damage. When
     * applyHpChange reports a break, the scene is disabled and code 9 is sent. Half a second later
     * the state becomes Lose and LevelScreen.showScore gets the count; the state check keeps that
     * from repeating.
     */
    final void spendHp(int coin) {
        HpComponent hp = hero.healthComponent;
        if(!hp.isAlive()) return;

        int curHp = hp.getHp();
        boolean justBroken = hp.applyHpChange(-coin);
        if (justBroken) {
            GameScene gs = GameScene.current();
            gs.setEnabled(false);
            this.addAction(Actions.delay(0.5f, new Action() {
                public boolean act(float arg0) {
                    if (state != State.Lose) {
                        state = State.Lose;
                        LevelScreen.showScore(levelId, scoreCounter.getCount());
                    }
                    return true;
                }
            }));

            PlatformCalls.sendCode(9);
            starRating.update(1, Integer.valueOf(coin));
        } else {
            // On a hit that does not break, event 1 is recorded only when HP actually fell.
            if (hp.getHp() < curHp) {
                starRating.update(1, Integer.valueOf(coin));
            }
        }
        // Every hit that gets past the dead-hero check resets the combo.
        combo.reset();
    }

    /**
     * Gives each listed enemy an ice block tracked by the scene and drops null entries; channel
     * 132 later removes the blocks and clears the tracked actors. Nothing happens without a
     * current scene.
     */
    final void refreshEnemyIcons() {
        Array<ComponentActor> npcPack = enemies;
        GameScene gs = GameScene.current();
        if (gs != null) {
            for (int j = npcPack.size; --j >= 0;) {
                ComponentActor unit = npcPack.get(j);
                if (unit == null) {
                    npcPack.removeIndex(j);
                    continue;
                }

                Actor iceBlockEffect = EffectHolder.createIceBlock(unit);
                gs.trackActor(iceBlockEffect);
            }
        }
    }
}
