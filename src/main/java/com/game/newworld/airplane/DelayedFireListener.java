/*
 * Created by createAttack for the shoot animation with 0.7f; its b() calls fireBomb and returns
 * false.
 */
package com.game.newworld.airplane;

import com.esotericsoftware.spine.e0;

final class DelayedFireListener extends e0 {
    final AirplaneEnemy outer;

    DelayedFireListener(AirplaneEnemy parent, String animName, Object listener) {
        super(animName, 0.7f, listener);
        this.outer = parent;
    }

    @Override
    public final boolean b() {
        outer.fireBomb();
        return false;
    }
}
