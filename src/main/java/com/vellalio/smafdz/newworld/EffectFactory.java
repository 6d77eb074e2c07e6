/*
 * Creates one-shot spine effect actors. Both the renderer and the actor come from PoolCache. The
 * effect's track is played once, and a listener on the animation state detaches the actor and
 * returns it to the pool. The caller only has to add the returned actor to a stage.
 */
package com.vellalio.smafdz.newworld;

import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.p;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.game.data.PoolCache;
import com.alralor.scene.platform.Platform;

public final class EffectFactory {
    public static ComponentActor createEffectByName(String spineName, final String track) {
        // The effect is looked up by name in the platform game data, and the work is handed to
        // createEffect.
        SpineInfo spineInfo = Platform.getInstance().getGameData().getSpine(spineName);
        return createEffect(spineInfo, track);
    }

    public static ComponentActor createEffect(SpineInfo spineInfo, final String track) {
        // pooled spine component built from the loaded skeleton data
        final SpineComponent component = PoolCache.obtainMeter(Platform.getInstance().loadSkeletonData(spineInfo, false));
        component.setBatch(Platform.getInstance().getPolygonBatch());

        final ComponentActor actor = PoolCache.obtainComponent();
        actor.addComponent(component);
        component.getSkeleton().t();

        // play the effect once, the listener recycles the actor
        p tk = component.getAnimationState();
        // The track name is resolved through the SpineInfo params before it is played, with false
        // as the loop argument.
        tk.m(spineInfo.getParam(track), false);
        tk.f(new m() {
            @Override
            public final void a(int track, int loop) {
                // event arrived
                actor.clearComponents();
                actor.remove();
                // return the actor to the pool
                PoolCache.releaseComponent(actor);
            }
        });

        // The actor is returned with no parent, so it shows only after the caller adds it
        // somewhere.
        return actor;
    }
}
