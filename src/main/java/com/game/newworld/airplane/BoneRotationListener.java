/*
 * Skeleton listener that, on each update, passes the bullet actor's rotation to st.o().b;
 * spawnEmitter attaches it to each Spine bullet it builds.
 */
package com.game.newworld.airplane;

import com.esotericsoftware.spine.f0;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;

final class BoneRotationListener implements SpineComponent.SkeletonListener {
    final ComponentActor actor;
    final AirplaneEnemy outer;

    BoneRotationListener(AirplaneEnemy parent, ComponentActor a) {
        this.outer = parent;
        this.actor = a;
    }

    @Override
    public final void onSkeletonUpdate(f0 st) {
        float rot = this.actor.getRotation();
        st.o().b(rot);
    }
}
