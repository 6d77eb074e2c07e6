/*
 * Death check used by createFall: the key is "die1" when the actor's y is at or above 110 and
 * "die2" below it, so y 110 gives "die1".
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alralor.scene.components.ComponentActor;

final class FallDeathAction extends AirplaneEnemy.DeathAction {
    final ComponentActor actor;
    final AirplaneEnemy outer;

    FallDeathAction(AirplaneEnemy parent, ComponentActor actor) {
        parent.super();
        this.outer = parent;
        this.actor = actor;
    }

    @Override
    final String deathAnimName() {
        Actor act = this.actor;
        float y = act.getY();
        return y >= 110 ? "die1" : "die2";
    }
}
