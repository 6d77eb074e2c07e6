/*
 * Builds, once at construction, an array that holds for each given name the value the f0 returns
 * from i for that name. The rectangle, vector and entity fields are only declared here.
 */
package com.alralor.scene.newworld.kongfu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.p0;
import com.alralor.scene.components.ComponentActor;

public final class BoneLookup {
    final Rectangle bounds = new Rectangle();
    final Vector2 tmpPosition = new Vector2();
    ComponentActor entity;
    p0[] bones;
    f0 skeleton;
    String[] boneNames;

    public BoneLookup(f0 state, String[] names) {
        this.skeleton = state;
        this.boneNames = names;

        // bones has the same length and order as names, so bones[k] always belongs to names[k]. An
        // empty names array gives an empty bones array, and a null one throws at names.length.
        this.bones = new p0[names.length];
        int i = 0;
        final int n = names.length;
        while (i < n) {
            this.bones[i] = state.i(names[i]);
            ++i;
        }
    }
}
