/*
 * A pooled part tagged "bl-list" that holds a set of actors and a count.
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alralor.scene.components.TaggedPart;

import java.util.Set;

public final class BulletList extends TaggedPart {

    Set<Actor> actors;
    int count;

    public BulletList() {
        super();
        setTag("bl-list");
    }

    @Override
    public final void reset() {
        super.reset();
        // The set may be null; when present it is cleared rather than replaced, so the same
        // instance survives reuse.
        if(actors != null) {
            actors.clear();
        }
        count = 0;
    }
}
