/*
 * Drives a player-controlled submarine: input messages set a horizontal velocity and a firing
 * flag, and each update moves the actor, advances two cooldowns, and spends or refills a limited
 * stock of shots. The constructor sets up the rendered entity and its idle animation, but init
 * must run before the first update or message, because it creates the health component, both
 * timers and the shot counts that update and onMessage read. init puts off event subscription
 * until the actor's first act, after which onMessage receives the move and fire codes. Each shot
 * spent or refilled is broadcast through syncShotCount so other listeners see the remaining count.
 */
package com.brivotia.newworld.submarine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.alralor.scene.ChannelDispatcher;
import com.alralor.scene.HudFactory;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.alralor.scene.components.TreeBehavior;
import com.game.data.GameData;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.Cooldown2;
import com.vellalio.smafdz.newworld.LinearMotion;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.SpriteDef;
import com.vellalio.smafdz.newworld.ValueComponent;
import com.alralor.scene.platform.Platform;

public class SubmarinePlayer extends CharComponent implements ChannelDispatcher.ChannelListener {

    private float velocityX = 0;
    private float velocityY = 0;
    /**
     * Horizontal speed in units per second, read from moveSpeed (default 10) and applied as plus
     * or minus this value by the move messages.
     */
    private int moveSpeed;
    /**
     * Bullet speed from bulletSpeed (default 10); bullets are given velocity (0, -bulletSpeed).
     */
    private int bulletSpeed;
    HpComponent healthComp;
    Cooldown2 attackTimer;
    /**
     * Shots currently available, kept between 0 and maxShots by the fire and refill branches of
     * update.
     */
    int shotsLeft;
    /**
     * Refill cooldown; each trigger restores one shot while the stock is below maxShots.
     */
    Cooldown2 accTimer;
    SpriteDef bulletShape;
    /**
     * Capacity of the shot stock, fixed in init from accMax (default 5).
     */
    int maxShots;
    Config params;

    public SubmarinePlayer(Config characterData) {
        super(characterData.getCharacterData());
        this.params = characterData;
        ComponentActor entity = setupEntity();
        SpineComponent spine = getRenderComponent(entity);
        SpineInfo spineData = getSpineData();
        entity.addComponent((Component) new ValueComponent(spineData, "spine-data"));
        spine.setAnimation(spineData.getParam("idle"));
    }

    @Override
    public final void update(float delta) {
        // A dead submarine stops horizontally and is not moved, but both timers below still
        // advance.
        if(!healthComp.isAlive()){
            velocityX = 0;
        }
        else {
            Actor entity=getOwner();
            getCharData();
            float targetX=entity.getX()+velocityX*delta;
            float targetY=entity.getY()+velocityY*delta;
            float maxX=800;
            float halfWidth=getScaledWidth()/2;

            // blend towards the target; only x is kept inside the field
            float blend=0.1f;
            // Blending 90% target with 10% current position moves by 0.9 of velocity times delta:
            // x = 100, velocityX = 10, delta = 0.5 gives target 105 and new x 104.5. x is then
            // clamped to [halfWidth, 800 - halfWidth], e.g. [30, 770] for a scaled width of 60.
            entity.setPosition(MathUtils.clamp(targetX*(1-blend)+blend*entity.getX(),halfWidth,maxX-halfWidth),targetY*(1-blend)+blend*entity.getY());

        }
        accTimer.add(delta);
        attackTimer.add(delta);
        // With no shots left and the attack cooldown ready, the empty signal is sent and the else
        // branch, including the refill check, is skipped for this frame.
        if(shotsLeft==0&&attackTimer.isReady()){

            PlatformCalls.sendCode(3);
                    GameScene scene1 = GameScene.current();
                    // Without a current scene the method returns here, before any refill check.
                    if (scene1 == null) return;
                    // no shots left
                    scene1.getEventQueue().dispatch(null, 111);
        }
        else {
        if(shotsLeft>0) {
            if(attackTimer.tryTrigger()) {
                // Firing from a full stock sets the refill timer's fill ratio to 0, so refill
                // progress is measured from this first shot.
                if (shotsLeft == maxShots) accTimer.setFillRatio(0f);
                shotsLeft--;
                syncShotCount();
            {
                com.alralor.scene.components.ComponentActor bullet = new ComponentActor();
                com.vellalio.smafdz.newworld.SpineInfo playerBullet = Platform.getInstance().getGameData().getSpine("subPlayerBullet");
                com.alralor.scene.components.SpineComponent spine = HudFactory.createPlatformComponent(playerBullet);
                bullet.addComponent(spine);
                spine.getAnimationState().m(playerBullet.getParam("animation"), true);
                spine.getSkeleton().j(true);
                TreeBehavior tree=new TreeBehavior();
                LinearMotion motion=new LinearMotion(bullet);
                // A negative y velocity sends the bullet toward lower y.
                tree.setTarget(motion.setVelocity(0f,-bulletSpeed));
                bullet.addComponent(tree);
                Block blockData = PoolCache.obtain(Block.class);
                // Offsets of half the shape's width and height center the hit shape on the
                // bullet's position.
                blockData.withDefAt(bulletShape, -bulletShape.getWidth()/2, -bulletShape.getHeight()/2);
                blockData.setPoints(2);
                blockData.setCombo(1);
                bullet.addComponent(blockData);
                Actor shooter=getOwner();
                // The bullet starts 20 units below the submarine's position.
                bullet.setPosition(shooter.getX(),shooter.getY()-20);
                SubmarineScene playField = null;
                {
                    Actor self = getOwner();
                    if (self != null) {
                        Actor parent = self.getParent();
                        // An ActorLayer between the submarine and the scene is skipped, so the
                        // cast expects the next ancestor to be a SubmarineScene.
                        if (parent instanceof ActorLayer) parent = parent.getParent();
                        if (parent != null) playField = (SubmarineScene) parent;
                    }
                }
                playField.addBullet(bullet);
                getOwner().toFront();
                PlatformCalls.sendCode(28);
            }
            }
        }
        if(accTimer.tryTrigger()){
            // Refill stops at maxShots; a trigger at full capacity passes without adding a shot.
            if(shotsLeft<maxShots){
            shotsLeft++;
                syncShotCount();
            }
        }
        }
    }
    private void playAnimation(String animationName){
        SpineComponent spine = (com.alralor.scene.components.SpineComponent) getOwner().getSystemComponent(Subsystem.RENDER);
        com.vellalio.smafdz.newworld.SpineInfo spineData = getSpineData();
        spine.getAnimationState().m(spineData.getParam(animationName),true);
        spine.getSkeleton().s();
    }
    /**
     * Plays the move animation only when starting from rest, so switching directly from one
     * direction to the other does not restart it.
     */
    private void startMoving() {
        if (this.velocityX != 0f){
            return;
        }
        playAnimation("move");
        PlatformCalls.sendCode(37);
    }
    private void syncShotCount() {
        GameScene scene = GameScene.current();
        if (scene == null) return;
        Samples.Sample sample = scene.obtainEvent();
        sample.minCount = this.shotsLeft;
        // shot count changed
        scene.getEventQueue().dispatch(sample, 110);
    }
    /**
     * Box width times the actor's x scale, or the unscaled width when there is no owner; boxWidth
     * 60 at scale 0.5 gives 30.
     */
    public final float getScaledWidth() {
        Actor actor = this.getOwner();
        float width = this.getCharData().boxWidth;
        float scaleX = actor != null ? actor.getScaleX() : 1.0f;
        return width * scaleX;
    }
    public final int getMoveSpeed() {
        return moveSpeed;
    }

    /**
     * Subscribes this component to the three move codes and two fire codes handled in onMessage;
     * with no current scene it does nothing.
     */
    final void registerInput() {
        GameScene scene = GameScene.current();
        if (scene == null) return;
        scene.getEventQueue().subscribe(this,
                12,
                13,
                14,
                10,
                11
        );
    }
    public final SubmarinePlayer init() {
        ComponentActor entity = this.getOwner();
        GameData gameData = Platform.getInstance().getGameData();
        HudFactory.applyHitScale(this, params);
        // Intervals are configured in milliseconds: the defaults 500 and 2500 become 0.5 and 2.5
        // seconds.
        attackTimer=new Cooldown2(params.getInt("attackInterval",500)/1000f);
        // Firing stays off until message 10 arrives, while the refill timer is active from the
        // start.
        attackTimer.setFlag(false);
        accTimer=new Cooldown2(params.getInt("accInterval",2500)/1000f);
        accTimer.setFlag(true);
        // The stock starts full, so maxShots equals the starting count.
        shotsLeft=params.getInt("accMax",5);
        maxShots=shotsLeft;
        {
            bulletShape = gameData.getBullet(params.getString("config", ""));
        }
        int hp = params.getInt("hp", 1);
        healthComp = PoolCache.obtain(HpComponent.class).setMaxHp(hp);
        entity.addComponent((Component) healthComp);
        bulletSpeed=params.getInt("bulletSpeed",10);
        moveSpeed=params.getInt("moveSpeed",10);
        // Animates the entity's alpha to 0 over one second.
        entity.addAction(Actions.alpha(0, 1));
            SubmarinePlayer comp = this;
            // Subscription happens on the entity's first act rather than here; returning true ends
            // the action, so registerInput runs once.
            entity.addAction(new Action() {
                @Override
                public final boolean act(float delta) {
                    comp.registerInput();
                    return true;
                }
            });
        return this;
    }
    @Override
    public final boolean onMessage(int eventId, Object payload) {
        switch (eventId) {
            case 12: // move left
                // Move and fire-start messages are ignored while dead, but the stop messages still
                // apply.
                if(healthComp.isAlive()) {
                    startMoving();

                    this.velocityX = -moveSpeed;
                }
                return true;
            case 13: // move right
                if(healthComp.isAlive()) {
                    startMoving();
                    velocityX = moveSpeed;
                }
                return true;
            case 14: // stop moving
                // The idle animation and code 37 are sent only if the submarine was moving.
                if (this.velocityX != 0f) {
                    playAnimation("idle");
                    PlatformCalls.sendCommandE(37);
                }
                velocityX = 0;
                return true;
            case 10: // start firing
                if(healthComp.isAlive()) {
                    attackTimer.setFlag(true);
                }
                return true;
            case 11: // stop firing
                  attackTimer.setFlag(false).reset();
                return true;
            default:
                return false;
        }
    }
}
