/*
 * Prepares components on game actors: hit points, shield effects and idle Spine animation.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;

public final class SceneHelper {
    /**
     * Refills hit points to max, then dispatches minValue 1.0 on channel 2 only when a GameScene
     * is current.
     */
    public static HpComponent prepare(HpComponent hp) {
        hp.setHp(hp.getMaxHp());
        GameScene scene = GameScene.current();
        if(scene!=null) {
            var event = scene.obtainEvent();
            event.minValue = 1.0f;
            scene.getEventQueue().dispatch(event, 2);
        }
        return hp;
    }

    /**
     * Reuses the actor's EffectHolder or attaches a new one; each call adds another shield of 3.0.
     */
    public static StatusEffect.ShieldEffect attachEffect(ComponentActor actor) {
        EffectHolder holderC = actor.getComponent(EffectHolder.class);
        if(holderC==null) {
            holderC = new EffectHolder();
            actor.addComponent(holderC);
        }
        StatusEffect.ShieldEffect shieldEffect = new StatusEffect.ShieldEffect(3.0f);
        holderC.addEffect(shieldEffect);
        return shieldEffect;
    }
    /**
     * Needs a spine-data part holding a SpineInfo with parsed params, plus a SpineComponent; the
     * idle entry goes to the animation state.
     */
    public static SpineComponent playIdleSpine(ComponentActor actor) {
        ValueComponent data = (ValueComponent) actor.getPart("spine-data");
        SpineComponent c = actor.getComponent(SpineComponent.class);
        c.getAnimationState().m(((SpineInfo) data.value).getParam("idle"), true);
        c.getSkeleton().t();
        return c;
    }
}
