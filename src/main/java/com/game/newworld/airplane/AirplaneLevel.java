/*
 * Runs one level of a shooting stage. setupLevel loads the level's spawn table, builds the player
 * airplane, the base HP and the score board, and subscribes to the scene's event queue. Each act
 * tick spawns enemies through the factory and checks for a win. It then turns enemies that pass x
 * 800 into base damage, resolves enemy bullets against the player, player bullets and the ground,
 * and resolves player bullets against enemies. Messages drive buffs, revive, aiming, firing and
 * the frozen flag, while delayed actions show the result page or submit the score. state leaves
 * Running for Win or Lose, and only a revive message sets it back.
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.ralvora.pipi.AdManager;
import com.alralor.scene.ChannelDispatcher;
import com.alralor.scene.HudFactory;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.GameData;
import com.game.data.LevelConfig;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.BulletLayer;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Config;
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
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;

import java.util.HashSet;
import java.util.List;

public final class AirplaneLevel extends BulletLayer implements ChannelDispatcher.ChannelListener {

   /**
    * Bullets at or below this y count as landed, in both the enemy-bullet and the player-bullet
    * pass.
    */
   private static final int GROUND_HEIGHT = 110;
   /**
    * Slack added to both ends of the 0 to 800 x range in isOffscreen; at 0 a bullet is dropped as
    * soon as its whole box is outside that range.
    */
   private static final float OFFSCREEN_MARGIN = 0.0f;
   /**
    * Together with GRID_OFFSET this maps a lane position s to x = s * 220 + 175, so s = 1 gives
    * 395 and s = 2 gives 615.
    */
   public static final float GRID_SIZE = 220.0f;
   public static final float GRID_OFFSET = 175.0f;
   /**
    * Base HP removed each time an enemy bullet touches the player while no shield is active.
    */
   public static final int DAMAGE_PER_PENALTY = 10;
   
   GameData dataStore;
   LevelConfig levelInfo;
   int levelId;
   
   List<SpawnEntry> levelConfigs;
   AirplaneFactory spawner;
   
   Airplane playerUnit;
   MissionTracker eventBus;
   
   ActorLayer backLayer;
   
   /** 基地血量 */
   HpComponent health;
   
   /** 敌机计数 */
   Counter counter;
   
   /** 关卡计分牌 */
   com.vellalio.smafdz.newworld.Counter scoreBoard;

   /**
    * Reused every tick to avoid allocation. It first holds the player's hit box, then the
    * player-bullet pass overwrites it with each enemy's box, so the player box is only valid until
    * that pass starts.
    */
   final Rectangle playerBounds = new Rectangle();
   final Rectangle spareBounds = new Rectangle();

   int[] laneOffsets = {40, 120, 200, 280, 360};

   // 关卡状态
   enum GameState { Running, Paused, Win, Lose }
   /**
    * Win and Lose are set only by act and lose; a revive message is the only way back to Running.
    */
   private GameState state = GameState.Running;
   
   /**
    * While true, act returns at once, so actions, spawning and collisions all stop. It is set on
    * the first tick and by any onMessage case that breaks out of its switch, and cleared by
    * message 9 or a revive.
    */
   private boolean frozen;
   
   /**
    * Set by buff 1 and cleared by message 132; while set, the spawner is not advanced.
    */
   boolean bombActive;
   /**
    * Aiming overlay shared with the player unit: message 10 resets and shows it, message 11 resets
    * and hides it.
    */
   ShadowSpot overlay;
   
   /**
    * setupLevel must be called before the first act, because act reads the player, base HP,
    * spawner and score board that it creates.
    */
   public AirplaneLevel(OrthographicCamera camera) {
      super(camera);
      
      backLayer = new ActorLayer();
   }
   
   /**
    * Builds every per-level object and returns this for chaining. The spawn CSV is chosen by the
    * level config's count, not by the level id, so a count of 3 loads cs/lvA3.csv.
    */
   public AirplaneLevel setupLevel(int level) {
      // 拿到配置
      levelId = level;
      dataStore = Platform.getInstance().getGameData();
      levelInfo = dataStore.getLevel(level);
      
      int lvID = levelInfo.getCount();
      levelConfigs = HudFactory.loadCsv(SpawnEntry.class, "cs/lvA" + lvID + ".csv");
      
      spawner = new AirplaneFactory();
      spawner.addActors(level, levelConfigs);
      
      counter = new Counter();
      
      overlay = new ShadowSpot();
      backLayer.setBatch(Platform.getInstance().getPolygonBatch());

      // backLayer is added before the overlay, so enemies drawn in it sit behind the overlay;
      // addItem also brings the overlay to the front after each new enemy.
      addActor(backLayer);

      // 计分关卡从零累计, 否则按刷怪总量初始化
      scoreBoard = LevelRules.isScoreCapped(levelId) ?
            new com.vellalio.smafdz.newworld.Counter() :
            new com.vellalio.smafdz.newworld.Counter(spawner.getMaxIndex());
      
      addActor(overlay);
      
      // 初始化玩家单位
      Config lookup = levelConfigs.get(0).createContext();
      // The first spawn row's context supplies both the player's stats and, further down, the base
      // HP.
      playerUnit = new Airplane(lookup);
      playerUnit.phase = levelId;
      playerUnit.getOwner();
      
      Platform platform = Platform.getInstance();
      GameData gameData = platform.getGameData();

      playerUnit.config = new Airplane.AirplaneData();
      
      HudFactory.applyHitScale(playerUnit, playerUnit.lookup);
      
      playerUnit.config.x = 200;
      
      // The context keys differ from the field names: y reads power (default 1) and delay reads
      // scale (default 100).
      playerUnit.config.y = playerUnit.lookup.getInt("power", 1);
      playerUnit.config.delay = playerUnit.lookup.getInt("scale", 100);
      playerUnit.config.name = playerUnit.lookup.getString("emitSlot", null);
      
      // Built from the hp key, but the setHp(1) call below sets the player's HP to 1 whatever that
      // key holds.
      playerUnit.parentGroup = new HpComponent(playerUnit.lookup.getInt("hp", 1));
      playerUnit.getOwner().addComponent(playerUnit.parentGroup);
      
      playerUnit.bulletSkin = gameData.getBullet(
            playerUnit.lookup.getString("config", null));
      playerUnit.dataSource = gameData.getSpine("EairMissile");
      playerUnit.skeletonData = Platform.getInstance().loadSkeletonData(playerUnit.dataSource, false);
      
      SpineInfo info = playerUnit.getSpineData();
      // Registers a ReturnToIdleEvent on the player's Spine animation state, passing the shoot
      // parameter from the Spine info.
      CharComponent.getRenderComponent(playerUnit.getOwner()).getAnimationState().p()
            .d(new ReturnToIdleEvent(playerUnit, info.getParam("shoot")));
      
      playerUnit.dieListener = new DieStateListener(playerUnit);
      playerUnit.getOwner().addEventHandler(playerUnit.dieListener);
      
      // 玩家血量初始化为 1
      playerUnit.parentGroup.setHp(1);
      
      // 基地
      ComponentActor base = new ComponentActor();
      // The base reads the same hp key from the same context as the player; the actor carries only
      // this HP component, tagged baseHP.
      health = new HpComponent(lookup.getInt("hp", 1));
      health.setTag("baseHP");
      base.addComponent(health);
      addActor(base);
      
      ComponentActor plane = playerUnit.getOwner();
      plane.setX(715);
      // setTarget makes the plane the actor that the buff messages in onMessage fetch with
      // getTarget.
      setTarget(plane);
      
      playerUnit.shadow = overlay;
      
      // 首帧注册消息监听, 并暂停关卡
      addAction(new Action() {
         @Override
         public boolean act(float delta) {
            // Runs on the first unfrozen tick and returns true, so it fires once. The channels
            // subscribed are exactly the subTypes onMessage handles.
            GameScene scene = GameScene.current();
            if (scene != null) {
               scene.getEventQueue().subscribe(AirplaneLevel.this,
                     150, 51, 8, 9, 5, 132, 10, 11, 100);
            }
            // The rest of act still runs on this tick, because frozen is checked only at its
            // start; from the next tick nothing runs until message 9 or a revive.
            frozen = true;
            return true;
         }
      });
      return this;
   }

   public GameState getState() {
      return state;
   }

   /**
    * Fills the given store, or a new one when null. Score-capped levels get the score as a string;
    * other levels get base HP clamped at zero, e.g. hp -5 with max 100 writes current 0 and max
    * 100.
    */
   private VarStore fillHud(VarStore store) {
      if (store == null)
         store = Platform.getInstance().createVarStore();

      // 计分关卡: 显示分数
      if (LevelRules.isScoreCapped(levelId))
         store.putString("eScore", "" + scoreBoard.getCount());
      else {
         // 否则显示基地 hp
         int currHp = Math.max(0, health.getHp());
         store.putInt("current", currHp);
         store.putInt("max", health.getMaxHp());
         store.putString("icon", "iFlag");
      }

      return store;
   }
   
   @Override
   public void act(float delta) {
      // Returning before super.act also holds queued actions, such as the delayed result page or
      // score submit, until the level is unfrozen.
      if (frozen) return;
      
      super.act(delta);
      
      // Runs on every unfrozen tick, including after Win or Lose.
      getBulletEffects().update(delta);
      
      if (state == GameState.Running) {
         // 刷怪
         if (!bombActive) {            
            // advance returns null on ticks with nothing to spawn; it is skipped entirely while
            // buff 1 keeps bombActive set.
            ComponentActor newActor = spawner.advance(delta);
            
            if (newActor != null) {
               addItem(newActor);
               
               // Passes the enemy count taken after the new enemy was added.
               scoreBoard.addValue(getItems().size);
            }
         }

         // 胜利检测: 刷怪结束且敌机清空
         if (state == GameState.Running && !spawner.hasNext() && getItems().size <= 0) {
            // A win needs the spawner exhausted and no enemy left; the state check in the
            // condition keeps this from firing twice in one tick.
            state = GameState.Win;
            
            // 清除剩余的敌方子弹
            Array<ComponentActor> bullets = getType2Bullets();
            // Each leftover enemy bullet gets an explosion, is cleared, removed and returned to
            // the pool, and sendCode(2) runs once per bullet.
            for (int j = bullets.size; --j >= 0; ) {
               ComponentActor item = bullets.get(j);
               spawnExplosion(item.getX(), item.getY());
               item.clearComponents();
               item.remove();
               PoolCache.releaseComponent(item);
               PlatformCalls.sendCode(2);
            }
            bullets.clear();
            
            // The result page comes through ResultAction one second later; the collision passes
            // below still run on this tick because only Lose returns early.
            GameScene.current().setEnabled(false);
            addAction(Actions.delay(1.0f, new ResultAction(this)));
         }
      }
      
      // After Lose no collisions are resolved; after Win they still are.
      if (state == GameState.Lose) return;
      
      ComponentActor plane = playerUnit.getOwner();
      // The cast requires the player's owner to have a RectHitComponent under the HIT subsystem.
      RectHitComponent planeHit = (RectHitComponent) plane.getSystemComponent(Subsystem.HIT);
      // Box is actor position plus hit offset: an actor at (715, 200) with offset (10, 20) and
      // size 60x40 gives (725, 220, 60, 40).
      playerBounds.set(
            plane.getX() + planeHit.x, 
            plane.getY() + planeHit.y, 
            planeHit.width, 
            planeHit.height);

      Array<ComponentActor> enemies = getType2Bullets();
      Array<ComponentActor> types = getType1Bullets();
      Array<ComponentActor> airplanes = getItems();
      boolean destroyBase = false;
      
      // A base that is already dead goes straight to lose, which is how a base emptied by enemy
      // bullets on an earlier tick ends the level.
      if (health.isAlive()) {
         // 检测 敌人-基地 碰撞
         for(int i = airplanes.size; i > 0; --i) {
            // Walking from the end lets removeIndex drop entries without skipping the next one.
            ComponentActor a0 = airplanes.get(i - 1);
            
            if (a0 == null) {
               // 空项直接移除
               airplanes.removeIndex(i - 1);
               continue;
            }
            
            // An enemy at x 800 or more has reached the base and is taken off the list whether or
            // not it is an AirplaneEnemy.
            if (a0.getX() >= 800.0f) {
               AirplaneEnemy actor = a0.getComponent(AirplaneEnemy.class);
               
               if (actor != null) {
                  int score = actor.getStats().score;
                  
                  // The base loses the enemy's score stat as HP. Once destroyBase is true, the ||
                  // skips applyHpChange for later escapes in the same pass, though they are still
                  // counted and removed.
                  destroyBase = destroyBase || health.applyHpChange(-score);

                  int curValue = health.getHp();
                  // For example hp 30 of max 100 sends 0.3 through dispatchHealth.
                  float ratio = (float) curValue / health.getMaxHp();
                  dispatchHealth(ratio);
                  
                  counter.increment();
                  
                  eventBus.update(1, score);
               }
               
               // Escaped enemies are cleared and removed from the stage but not handed to
               // PoolCache, unlike bullets.
               airplanes.removeIndex(i - 1);
               
               a0.clearComponents();
               a0.remove();
               
               PlatformCalls.sendCode(27);
               
               // 统计计数
               scoreBoard.setValue(airplanes.size);
            }
         }
      } else {
         destroyBase = true;
      }
      
      // lose waits 0.2 s before submitting the score; returning here skips both bullet passes for
      // this tick.
      if (destroyBase) {
         lose(0.2f);
         return;
      }
      
      // 检测 敌方子弹
      for(int i = enemies.size; i > 0; --i) {
         ComponentActor b0 = enemies.get(i - 1);
         Block block = b0.getComponent(Block.class);
         
         // Enemy bullets that left the screen are cleared, removed and returned to the pool.
         if (isOffscreen(b0, block)) {
            enemies.removeIndex(i - 1);
            
            b0.clearComponents();
            b0.remove();
            
            // 回收缓存
            PoolCache.releaseComponent(b0);
            continue;
         }
         
         // 玩家 碰子弹
         if (state == GameState.Running && block.overlapsRect(playerBounds)) {
            // 护盾状态下不扣血
            if (!playerUnit.parentGroup.isShielded()) {
               // An enemy bullet on the player lowers the base HP; the player's own HP is left
               // unchanged.
               health.applyHpChange(-DAMAGE_PER_PENALTY);

               dispatchHealth(health.getHpRatio());

               // 基地血量归零时停用场景
               if (!health.isAlive()) {
                  // Only the scene is disabled here; lose itself follows on a later tick, when the
                  // isAlive check before the bullet passes sets destroyBase.
                  GameScene scene = GameScene.current();
                  if (scene != null) scene.setEnabled(false);
               }

               PlatformCalls.sendCode(60);
            }
            
            // 爆炸动画
            Actor base = playerUnit.getOwner();
         
            // The explosion is drawn at 1.5 scale at the player's x and half its hit-box height
            // above its y.
            Actor ball = EffectFactory.createEffectByName("Edirenbaozha", "animation");
            ball.setScale(1.5f);
            float yVal = base.getY() + playerBounds.height / 2;
            ball.setPosition(base.getX(), yVal);
            addActor(ball);
            
            PlatformCalls.sendCode(2);
            
            // Unlike the other removal paths, the bullet is only dropped from the list and handed
            // to setupSpine; it is not removed from the stage or pooled here.
            enemies.removeValue(b0, true);
            block.setupSpine();
         }
         // 子弹和我方子弹碰撞检测, 以及和地面碰撞检测
         else {
            // Set when the enemy bullet overlaps any player bullet; the player bullets are not
            // removed by this check.
            boolean clashed = false;
            
            // Every overlapping player bullet adds its own explosion and sound, so one enemy
            // bullet can produce several.
            for(int n = types.size; n > 0; --n) {
               Block block1 = types.get(n - 1).getComponent(Block.class);
               
               if (block.overlaps2(block1)) {
                  // 爆炸动画
                  Actor ball = EffectFactory.createEffectByName("Edirenbaozha", "animation");
                  ball.setPosition(b0.getX(), b0.getY());
                  addActor(ball);
                  
                  PlatformCalls.sendCode(2);
                  
                  clashed = true;
               }
            }
            // 落到地面
            if (b0.getY() <= GROUND_HEIGHT) {
               // The ground-hit effect is placed at the bullet's current position.
               spawnGroundHit(b0.getX(), b0.getY());
            }
            
            // 落地或碰撞命中
            if (clashed || b0.getY() <= GROUND_HEIGHT) {
               // removeValue matches by identity, so the list index is not needed here.
               enemies.removeValue(b0, true);
               
               b0.clearComponents();
               b0.remove();
               
               // 回收缓存
               PoolCache.releaseComponent(b0);
            }
         }
         
      }
      
      // 我方子弹的伤害计算
      for(int j = types.size; j > 0; --j) {
         ComponentActor b0 = types.get(j - 1);

         Block bblock = b0.getComponent(Block.class);
         // The bl-list part records which enemies this bullet has already hit and how many it
         // killed; it is created on the first overlap.
         BulletList list = (BulletList) b0.getPart("bl-list");
         
         // An offscreen player bullet reports its kill count on channel 8 before it is cleared and
         // pooled.
         if (isOffscreen(b0, bblock)) {
            types.removeIndex(j - 1);
            
            if (list != null)
               eventBus.update(8, list.count);
            
            b0.clearComponents();
            b0.remove();
            
            // 回收缓存
            PoolCache.releaseComponent(b0);
            continue;
         }
         
         boolean hit = false;
         boolean removed = false;

         for(int i = airplanes.size; i > 0; --i) {
            // 检测是否跟飞机相撞
            ComponentActor a0 = airplanes.get(i - 1);
            
            // Items without AirplaneEnemy behaviour are cleared and removed on sight, without
            // pooling.
            AirplaneEnemy actor = a0.getBehavior(AirplaneEnemy.class);
            if (actor == null) {
               a0.clearComponents();
               a0.remove();
               
               airplanes.removeIndex(i - 1);
               continue;
            }
            
            // 已死亡的敌机不再检测
            if (!actor.getHealth().isAlive())
               continue;
            
            // Enemies without a hit box can't be hit and are skipped.
            RectHitComponent hitComponent = a0.getComponent(RectHitComponent.class);

            if (hitComponent == null)
               continue;
            
            // playerBounds is reused here to hold this enemy's box.
            playerBounds.set(a0.getX() + hitComponent.x, 
                  a0.getY() + hitComponent.y,
                  hitComponent.width, hitComponent.height);
            
            // 检测碰撞
            if (!bblock.overlapsRect(playerBounds))
               continue;
            
            if (list == null) {
               list = new BulletList();
               b0.addComponent(list);
            }
            
            // 同一颗子弹对同一敌机只结算一次
            if (list.actors != null && list.actors.contains(a0)) {
               continue;
            }
            
            PlatformCalls.sendCode(2);
            
            if (list.actors == null)
               list.actors = new HashSet<Actor>();
            
            list.actors.add(a0);

            // When releaseParachute returns true, the bullet is used up without damaging the
            // enemy: it reports its kill count, is removed with an explosion, is pooled, and stops
            // checking further enemies.
            if (actor.releaseParachute()) {
               // 统计
               eventBus.update(8, list.count);
               
               types.removeIndex(j - 1);
               b0.clearComponents();
               b0.remove();
               
               // 子弹爆炸动画
               Actor ball = EffectFactory.createEffectByName("Edirenbaozha", "animation");
               ball.setPosition(b0.getX(), b0.getY());
               addActor(ball);
               
               PoolCache.releaseComponent(b0);
               
               removed = true;
               break;
            }
            
            // 子弹和怪碰撞了, 减 HP
            hitEnemy(actor, i - 1, bblock.getPoints());
            
            // hitEnemy removes the enemy at i - 1 when it dies; the backward walk keeps the
            // smaller indexes valid for the rest of the loop.
            if (!actor.health.isAlive())
               ++list.count;
            
            // A damaging hit does not remove the bullet, so it keeps checking the remaining
            // enemies on this and later ticks.
            hit = true;
         }
         
         if (removed)
            continue;
         
         // 子弹命中敌机时播放爆炸动画
         if (hit) {
            // At most one explosion per bullet per tick, however many enemies it hit.
            Actor ball = EffectFactory.createEffectByName("Edirenbaozha", "animation");
            ball.setPosition(b0.getX(), b0.getY());
            addActor(ball);
         }
         
         // 子弹落地
         if (b0.getY() <= GROUND_HEIGHT) {
            // The ground effect, channel 8 report and sound run on every tick the bullet stays at
            // or below ground height.
            spawnGroundHit(b0.getX(), b0.getY());
            
            // Only bullets with a damage source are cleared, removed and pooled on landing; the
            // others stay in the list.
            if (bblock.getDamageSource() != null) {
               types.removeIndex(j - 1);
               b0.clearComponents();
               b0.remove();
               
               // 回收缓存
               PoolCache.releaseComponent(b0);
            }
            
            // 统计
            if (list != null)
               eventBus.update(8, list.count);
            
            PlatformCalls.sendCode(2);
         }
      }
   }

   
   /**
    * Plays the landing animation at the given point on this layer.
    */
   private void spawnGroundHit(float x, float y) {
      Actor ball = EffectFactory.createEffectByName("EairMissileGround", "animation");
      ball.setPosition(x, y);
      addActor(ball);
   }
   
   /**
    * 添加敌机到背景层
    */
   @Override
   public void addItem(ComponentActor base) {
      // Enemies are tracked in the item list but drawn in backLayer, with the overlay kept in
      // front of them.
      getItems().add(base);
      backLayer.addActor(base);
      overlay.toFront();
   }

   @Override
   public void addBullet(ComponentActor base) {
      // super.addBullet runs first, so the type1 membership check below sees where the bullet was
      // filed.
      super.addBullet(base);
      
      Array<ComponentActor> bullets = getType1Bullets();
      
      // 不是 type1 子弹且有 Spine 渲染组件时添加到背景层
      if (!bullets.contains(base, true)) {
         com.alralor.scene.components.Component renderComponent = 
               base.getSystemComponent(Subsystem.RENDER);
         // Only bullets that are not type1 and render through a SpineComponent go into backLayer;
         // every other bullet is added to this layer directly.
         boolean isSpine = renderComponent instanceof SpineComponent;
         
         if (isSpine) {
            backLayer.addActor(base);
            return;
         }
      }
      
      addActor(base);
   }
   
   /**
    * Applies damage unless the enemy is missing or already dead. On a kill it removes index i from
    * the items, so i must be the enemy's current index, and it credits shotCount coins: with 120
    * coins and shotCount 5 the sample carries 120 and 125 on channel 1. A survivor gets an HP bar
    * instead.
    */
   private void hitEnemy(AirplaneEnemy actor, int i, int damage) {
      // 尝试攻击
      if (actor == null || !actor.health.isAlive()) {
         return;
      }
      
      boolean dead = actor.getHealth().applyHpChange(-damage);
      ComponentActor airplane = actor.getOwner();
      
      if (airplane == null) return;
      
      if (dead) {
         // Sets the time scale back to 1, undoing the zero that buff 1 puts on live enemies.
         airplane.setTimeScale(1.0f);
         getItems().removeIndex(i);
         
         // 计数更新
         counter.increment();
         scoreBoard.increment();
         scoreBoard.setValue(getItems().size);
         
         GameScene scene = GameScene.current();
         
         int value = actor.getStats().shotCount;
         
         float x = airplane.getX(), y = airplane.getY();
         float off = actor.getCharData().boxHeight;
         // The effect sits at the top of the enemy's box: y 300, boxHeight 80 and scaleY 0.5 give
         // 340.
         scene.spawnEffect(x, airplane.getScaleY() * off + y, value);
         
         Samples.Sample indicator = scene.obtainEvent();
         SaveData data = Platform.getInstance().getSaveData();
         
         indicator.minTime = data.getCoins();
         data.addCoins((long) value);
         indicator.maxTime = data.getCoins();
         
         scene.getEventQueue().dispatch(indicator, 1);
      } else {
         HpBarComponent.attach(airplane, actor.health, actor.context);
      }
   }
   
   /**
    * A missing actor or block counts as on screen. With x 790, offset -10 and width 30 the box
    * spans 780 to 810 and stays; it is off only once the left edge passes 800 or the right edge
    * drops below 0.
    */
   private static boolean isOffscreen(ComponentActor actor, Block block) {
      if (actor == null || block == null)
         return false;

      float x = actor.getX() + block.getOffsetX();
      float c = x + block.getWidth();

      return c < 0 - OFFSCREEN_MARGIN || x > 800.0f + OFFSCREEN_MARGIN;
   }

   /**
    * Sends the HP ratio on channel 2; with no current scene nothing is sent.
    */
   private static void dispatchHealth(float ratio) {
      GameScene scene = GameScene.current();
      if (scene != null) {
         Samples.Sample indicator = scene.obtainEvent();
         indicator.minValue = ratio;
         scene.getEventQueue().dispatch(indicator, 2);
      }
   }

   /** 炸弹爆炸: 清除敌方子弹, 并伤害屏幕内的敌机 */
   final void removeOffscreen() {
      // Each enemy on screen takes ItemConfig.getSlotCount for this level as damage.
      int value = ItemConfig.getSlotCount(levelId);
      Array<ComponentActor> bullets = getType2Bullets();
      // Enemy bullets fade over 0.15 s before they are cleared and removed; the list is cleared at
      // once, so they stop colliding while fading, and they are not pooled on this path.
      for(int j = bullets.size; --j >= 0; ) {
         final ComponentActor item = bullets.get(j);
         
         spawnExplosion(item.getX(), item.getY());

         item.addAction(Actions.sequence(
               Actions.alpha(0.0f, 0.15f),
               Actions.run(new Runnable() {
                  @Override
                  public void run() {
                     item.clearComponents();
                     item.remove();
                  }
               })));
      }
      bullets.clear();
      
      Array<ComponentActor> airplanes = getItems();
      int total = 0;
      // Only enemies with x from 0 to 800 inclusive are hit; walking from the end keeps indexes
      // valid when hitEnemy removes a kill.
      for(int i = airplanes.size; --i >= 0; ) {
         ComponentActor a1 = airplanes.get(i);
         
         float x = a1.getX();
         if (x < 0 || x > 800.0f)
            continue;
         
         AirplaneEnemy actor1 = a1.getComponent(AirplaneEnemy.class);
         if (actor1 == null) {
            airplanes.removeIndex(i);
            a1.clearComponents();
            a1.remove();
            continue;
         }
         
         spawnExplosion(x, a1.getY());
         hitEnemy(actor1, i, value);

         if (!actor1.health.isAlive())
            ++total;
      }
      // The number of enemies this blast killed is reported on channel 8.
      eventBus.update(8, total);
   }
   
   /**
    * Adds the shared explosion animation at the given point and returns it.
    */
   private Actor spawnExplosion(float x, float y) {
      Actor ball = EffectFactory.createEffectByName("Edirenbaozha", "animation");
      ball.setPosition(x, y);
      addActor(ball);
      return ball;
   }

   /** 游戏是否仍在进行 */
   final boolean isRunning() {
      // Also false while frozen, even if the state is still Running.
      return state == GameState.Running && !frozen;
   }

   /** 为所有敌机生成冰块 */
   final void collectAll() {
      // Each enemy gets an ice block that the scene tracks, so message 132 can drop them all with
      // clearTracked; with no current scene nothing is created.
      Array<ComponentActor> items = getItems();
      GameScene scene = GameScene.current();
      if (scene != null) {
         int c = items.size;
         while (--c >= 0)
            scene.trackActor(EffectHolder.createIceBlock(items.get(c)));
      }
   }

   /** 展示结算页 */
   final void showResult() {
      // Called by ResultAction after a win. The channel 4 update comes before countMet, so the
      // star count includes it, and the page is added to the scene's second stage.
      AdManager.postInterstitialShow();
      eventBus.update(4, null);
      int stars = eventBus.countMet();
      GameScene scene = GameScene.current();
      GameOverScreen page = new GameOverScreen(levelId);
      VarStore store = Platform.getInstance().createVarStore();
      store.putInt("starN", stars);
      store.putObject("starEvaluator", eventBus);
      fillHud(store);
      Actor content = page.showAfterDelay(store, true);
      scene.getStage2().addActor(content);
   }

   /** 提交分数 */
   final void submitScore() {
      // Called through the delayed action that lose schedules.
      int score = scoreBoard.getCount();
      LevelScreen.showScore(levelId, score);
   }

   /**
    * Only the first call after Running counts; later calls return at once, so the score is
    * submitted only once for each Lose.
    */
   public void lose(float delaySec) {
      // 仅从 Running 切换到 Lose
      if (state != GameState.Running) return;
      state = GameState.Lose;

      PlatformCalls.sendCommandE(15);

      // 停用场景, 延时提交分数
      GameScene.current().setEnabled(false);
      addAction(Actions.delay(delaySec, new Action() {
         @Override
         public boolean act(float delta) {
            submitScore();
            return true;
         }
      }));
   }

   /**
    * Same grid mapping as message 100: s = 0.5 gives 285.
    */
   public static float lanePosToX(float s) {
      return s * GRID_SIZE + GRID_OFFSET;
   }
   
   /**
    * Returns true when the message was handled and false for unknown subtypes. Cases that break
    * out of the switch, namely 8 and message 51 with value 0, reach the end and freeze the level.
    */
   @Override
   public boolean onMessage(int subType, Object data) {
      // Every subscribed channel is expected to carry a Samples.Sample.
      final Samples.Sample sample = (Samples.Sample) data;

      // 增益
      if (subType == 5) {
         ComponentActor a1 = getTarget();

         EffectHolder holder = a1.getComponent(EffectHolder.class);

         // The effect holder is created on the target the first time a buff needs it.
         if (holder == null) {
            holder = new EffectHolder();
            a1.addComponent(holder);
         }

         // minCount picks the buff: 0 plays a bomb animation whose listener later runs
         // removeOffscreen, 1 freezes enemies, 3 adds a shield. Any other value returns without
         // the channel 5 report.
         switch (sample.minCount) {
         case 0: {
            SpineInfo info = Platform.getInstance().getGameData().getSpine("BufBomb");
            ComponentActor bomb = EffectFactory.createEffectByName("BufBomb", "animation");
            // The bomb plays at a fixed point, (400, 100), scaled to 0.85.
            bomb.setPosition(400.0f, 100.0f);
            bomb.setScale(0.85f);
            addActor(bomb);
            ((SpineComponent) bomb.getSystemComponent(Subsystem.RENDER)).getAnimationState().p()
                  .d(new ShootAnimListener(this, info.getParam("animation")));
            break;
         }
         case 1: {
            holder.addEffect(new StatusEffect.RewardEffect(ItemConfig.getEffectTime(1)));
            
            // 定住仍存活的敌机
            Array<ComponentActor> array = getItems();
            // Only enemies with a live hp part are stopped with time scale 0; hitEnemy sets a
            // killed enemy's time scale back to 1.
            for(int n = array.size; --n >= 0; ) {
               ComponentActor cast = array.get(n);
               
               HpComponent part = (HpComponent) cast.getPart("hp");
               if (part != null && part.isAlive())
                  cast.setTimeScale(0.0f);
            }
            
            EffectHolder.spawnIceActor();
            
            // Ice blocks are created 0.1 s later by CollectAction, and spawning stays paused until
            // message 132.
            addAction(Actions.delay(0.1f, new CollectAction(this)));
            
            // 暂停刷怪
            bombActive = true;
            break;
         }
         case 3: {
            // The shield lasts ItemConfig.getEffectTime(3); its actor gets the same scale and
            // pivot as the shield attached on revive.
            StatusEffect.ShieldEffect effect = new StatusEffect.ShieldEffect(ItemConfig.getEffectTime(3));
            holder.addEffect(effect);
            
            TextureRegionActor region = effect.getActor();
            region.setScale(1.32f, 0.8f);
            region.setPivot(0.4f, 0.16f);
            break;
         }
         default:
            return true;
         }
         
         // Reports which buff was used on channel 5.
         eventBus.update(5, sample.minCount);
         return true;
      }

      switch (subType) {
      // Value 0 breaks out and freezes the level, 1 revives the player, and any other value is
      // ignored.
      case 51: {
         int value = sample.minCount;
         
         if (value == 0)
            break;
         if (value != 1)
            return true;
         
         // 复活
         ComponentActor airplane = playerUnit.getOwner();
         // Both the player's and the base's HP components go through SceneHelper.prepare before
         // the player HP is set back to 1.
         SceneHelper.prepare(playerUnit.parentGroup);
         SceneHelper.prepare(health);
         
         playerUnit.parentGroup.setHp(1);
         
         TextureRegionActor r = SceneHelper.attachEffect(airplane).getActor();
         r.setScale(1.32f, 0.8f);
         r.setPivot(0.4f, 0.16f);
         
         SceneHelper.playIdleSpine(airplane);
         
         // Returns to Running even after Lose and clears frozen, so act resumes on the next tick.
         state = GameState.Running;
         frozen = false;
         
         PlatformCalls.sendCode(32);
         
         eventBus.update(6, null);
         return true;
      }
      
      case 100:
         // Uses the lanePosToX formula: minValue 1.5 gives 1.5 * 220 + 175 = 505.
         playerUnit.moveSpeed = sample.minValue * GRID_SIZE + GRID_OFFSET;
         return true;
      
      case 132: {
         // 移除冰块
         Array<ComponentActor> items = getItems();
         int n = items.size;
         while (--n >= 0) {
            EffectHolder.removeIceBlock(items.get(n));
         }
         EffectHolder.playIceBreak();

         GameScene scene = GameScene.current();
         if (scene != null) scene.clearTracked();

         bombActive = false;
         return true;
      }
      
      // The payload must be null or a VarStore; null gets a new store, and the filled store is
      // written back to the payload.
      case 150: {
         // 填充结算数据
         Object target = sample.payload;
         if (target != null && !(target instanceof VarStore))
            return true;
         sample.payload = fillHud((VarStore) target);
         return true;
      }
      
      // 冻结
      case 8:
         // Breaks out so the freeze at the end of the method applies.
         break;
      
      // 解冻
      case 9:
         // Clears the frozen flag without touching state, so a Win or Lose level stays as it was.
         frozen = false;
         return true;
      
      // Only a live player arms the cooldown that message 11 checks, and the overlay is reset and
      // shown.
      case 10:
         if (playerUnit.parentGroup.isAlive()) {
            playerUnit.cooldown.setFlag(true);
            
            overlay.reset();
            overlay.setVisible(true);
         }
         return true;
         
      case 11:
         if (playerUnit.parentGroup.isAlive()) {
            Airplane unit = playerUnit;
            if (unit.parentGroup.isAlive()) {
               // Fires only if message 10 armed the cooldown first and its 0.5 s have passed since
               // the last shot. The cooldown is always disarmed afterwards.
               if (unit.cooldown.tryTrigger())
                  unit.spawnBullet(overlay);
               unit.cooldown.setFlag(false);
            }
            // The overlay is reset and hidden only while the player is alive.
            overlay.reset();
            overlay.setVisible(false);
         }
         return true;
      
      default:
         return false;
      }

      // Reached only from the cases that break out of the switch.
      frozen = true;
      return true;
   }

}
