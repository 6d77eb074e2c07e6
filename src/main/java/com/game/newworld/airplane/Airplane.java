/*
 * Drives the player plane. The constructor builds a spine-rendered entity that starts on its idle
 * animation. Each update eases the entity's Y toward moveSpeed and drags the ShadowSpot along with
 * it. spawnBullet launches a pooled bullet actor whose initial velocity and acceleration are read
 * from that ShadowSpot. getParentLevel finds the owning AirplaneLevel, and both the idle callback
 * and spawnBullet rely on it. spawnBullet reads config, shadow, bulletSkin, skeletonData and
 * dataSource without checks, so they must be assigned before it runs.
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.i0;
import com.esotericsoftware.spine.s;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.EventHandler;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.Block;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.Cooldown2;
import com.vellalio.smafdz.newworld.FlightPath;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.SpriteDef;
import com.vellalio.smafdz.newworld.ValueComponent;
import com.alralor.scene.platform.Platform;

public final class Airplane extends CharComponent {

    /**
     * Per-plane shot settings for spawnBullet: name selects the bone that bullets start from, and
     * y becomes each bullet's Block points.
     */
    static final class AirplaneData {
        public String name;
        public int x, y, delay;
    }

    @Override
    public final void onRemoved() {
        super.getOwner().removeEventHandler(this.dieListener);
        super.onRemoved();
    }

    /**
     * Returns null when there is no owner. If the owner sits inside an ActorLayer, the level is
     * that layer's parent; otherwise the owner's direct parent is cast to AirplaneLevel.
     */
    final AirplaneLevel getParentLevel() {
        AirplaneLevel levelActor = null;
        Actor entity0 = getOwner();
        if(entity0 != null) {
            Actor a = entity0.getParent();
            if(a instanceof ActorLayer) {
                a = a.getParent();
                levelActor = (AirplaneLevel) a;
            } else {
                levelActor = (AirplaneLevel) a;
            }
        }
        return levelActor;
    }

    public Airplane(Config countConfig) {
        // The base class receives the character data, and the whole Config is kept in lookup so
        // spawnBullet can read "scale" from it later.
        super(countConfig.getCharacterData());
        this.lookup = countConfig;

        // set the basic plane sprite
        ComponentActor entity = setupEntity();
        SpineComponent com = (SpineComponent) entity.getSystemComponent(Subsystem.RENDER);

        SpineInfo info = getSpineData();
        com.setAnimation(info.getParam("idle"));

        entity.addComponent((Component) new ValueComponent(info, "spine-data"));
        com.getAnimationState().c(1.0007505f);
        // Queues a callback built from the idle param; its b() sends platform code 15, but only
        // while the parent level exists and is running.
        com.getAnimationState().p().d(new e0(info.getParam("idle"), 0.01f, null) {
            @Override
            public final boolean b() {
                AirplaneLevel level = Airplane.this.getParentLevel();
                if(level != null && level.isRunning()) {
                    PlatformCalls.sendCode(15);
                }
                return false;
            }
        });

        CharComponent.getRenderComponent(getOwner()).getSkeleton().f(true);

        // update uses moveSpeed as the target Y, so a freshly built plane eases toward y = 200
        // until the level screen sets another value.
        this.moveSpeed = 200;
        // Cooldown2 starts with count 0, so its tryTrigger returns false until setFlag(true) is
        // called. Each update adds delta to it.
        cooldown = new Cooldown2(0.5f);
    }


    AirplaneData config;
    Config lookup;
    float moveSpeed;
    Cooldown2 cooldown;
    ShadowSpot shadow;
    /**
     * Registered elsewhere on the owner; onRemoved takes it off again.
     */
    EventHandler dieListener;
    /** The plane's own hp (set to 1 by the level); the base hp is AirplaneLevel.health. */
    HpComponent parentGroup;
    int phase;
    FlightPath path;

    @Override
    public final void update(float delta) {
        Cooldown2 cooldown = this.cooldown;
        cooldown.add(delta);

        Actor actor = getOwner();
        SpineInfo spineInfo = getSpineData();

        if(actor != null) {
            float y = actor.getY();
            // move toward the target value
            final float mixup = 0.2f;
            // Exponential easing that covers 20% of the remaining gap per frame: from y = 0 with
            // target 200, Y goes to 40, then 72, then 97.6.
            float newY = mixup * moveSpeed + y * (1.0f - mixup);
            actor.setY(newY);
            float oldDy = Math.abs(y - moveSpeed);
            float newDy = Math.abs(newY - moveSpeed);
            // True only on the frame that first brings Y within 2 units of the target, so idle is
            // requested once on arrival rather than every frame.
            if(oldDy >= 2.0f && newDy < 2.0f) {
                // change animation
                ComponentActor entity = getOwner();
                (entity == null ? null : ((SpineComponent) entity.getSystemComponent(Subsystem.RENDER)).getAnimationState())
                        .m(spineInfo.getParam("idle"), true);
            }

            Actor shadow = this.shadow;

            if(shadow != null) {
                // The shadow takes the plane's X and the freshly eased Y, so it never lags a frame
                // behind.
                shadow.setPosition(actor.getX(), newY);
            }
        }
    }

    final void spawnBullet(ShadowSpot spot) {
        final AirplaneData config = this.config;

        // shoot from the bone of the configured slot
        f0 state = CharComponent.getRenderComponent(getOwner()).getSkeleton();
        s bone = state.i(config.name).d();
        float x = bone.r();
        x += state.q();
        float y = bone.s();
        y += state.r();
        float angleDeg = bone.o();

        // setup the pieces
        MotionComponent m = PoolCache.obtain(MotionComponent.class);
        // The spot's start values become the bullet's initial velocity and its velocity values
        // become the bullet's acceleration, matching the path the ShadowSpot preview draws.
        m.velocityX = spot.getStartX();
        m.velocityY = spot.getStartY();
        m.accelX = spot.getVelocityX();
        m.accelY = spot.getVelocityY();
        // Slows time for bullets under strong downward pull: accelY = -500 gives 1 - 500/2400 +
        // 0.01 ≈ 0.80; accelY 0 or above gives 1.01, capped to 1; -2400 or below gives 0.01.
        final float limit = -2400.0f;
        float accel = MathUtils.clamp(m.accelY, limit, 0);
        float k = 0.01f;
        float kAdd = 1 - accel / limit;
        float speedScale = kAdd + k;
        if(speedScale > 1.0f) {
            speedScale = 1.0f;
        }

        float vx = m.velocityX, vy = m.velocityY;
        float v = (float) Math.sqrt(vx * vx + vy * vy);

        final float finalSpeedScale = speedScale;

        // make a new bullet, with individual track
        PolygonSpriteBatch render = Platform.getInstance().getPolygonBatch();
        SpineComponent renderer = PoolCache.obtainMeter(skeletonData);
        renderer.setBatch(render);
        final f0 myState = renderer.getSkeleton();
        myState.g(bone.m(), bone.n());
        myState.o().b(angleDeg);
        myState.t();

        renderer.getAnimationState().m("animation", true);

        // Each frame the bullet scales delta by speedScale, adds acceleration to velocity, moves
        // by the new velocity and faces along it. It stops moving only if its MotionComponent is
        // missing.
        ComponentActor entity = new ComponentActor() {
            @Override
            public final void act(float delta) {
                super.act(delta);
                MotionComponent movement = getComponent(MotionComponent.class);
                if(movement == null) {
                    return;
                }
                delta *= finalSpeedScale;
                movement.velocityX += movement.accelX * delta;
                movement.velocityY += movement.accelY * delta;
                float speedAngle = (float) Math.atan2(movement.velocityY, movement.velocityX);
                setPosition(getX() + movement.velocityX * delta, getY() + movement.velocityY * delta);
                setRotation((float) (180.0f * speedAngle / Math.PI));
            }

            @Override
            public final void draw(SpriteBatch batch, float parentAlpha) {
                myState.o().b(180.0f - getRotation());
                super.draw(batch, parentAlpha);
            }
        };
        // "scale" is a percentage with a default of 100: a value of 150 gives 1.5 for both the
        // actor and its Block.
        final float scaleR = lookup.getInt("scale", 100) / 100.0f;
        entity.setScale(scaleR);
        entity.addComponent(renderer);
        entity.addComponent(m);
        renderer.getAnimationState().m(dataSource.getParam("animation"), true);

        // A pooled Block carries the hit data: combo 1, the bullet skin, the same scale, and
        // config.y as points.
        final Block block = PoolCache.obtain(Block.class);
        block.setCombo(1);
        block.withDef(this.bulletSkin);
        block.setScale(scaleR);

        block.setPoints(config.y);
        entity.addComponent(block);
        entity.setPosition(x, y);

        // The plane must be inside an AirplaneLevel here, because getParentLevel returns null
        // without an owner and the result is used without a check.
        getParentLevel().addBullet(entity);

        PlatformCalls.sendCode(11);
    }

    /**
     * The bullet's look: bulletSkin goes to the Block, skeletonData builds the pooled renderer,
     * and dataSource supplies the "animation" param.
     */
    SpriteDef bulletSkin;
    i0 skeletonData;
    SpineInfo dataSource;
}
