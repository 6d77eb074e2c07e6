/*
 * Base for the HIT slot, whose hit result ComponentActor.hit returns directly.
 */
package com.alralor.scene.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class HitComponent extends SystemComponent {
    @Override
    public final Subsystem getSubsystem() {
        return Subsystem.HIT;
    }

    public abstract Actor hit(float x, float y, boolean touchable);
}
