/*
 * Death check used by createParachuteDrop: visible and active gives "die1", visible only "die3",
 * active only "die2", neither "die4".
 */
package com.game.newworld.airplane;

final class ParachuteDeathAction extends AirplaneEnemy.DeathAction {
    final FlagComponent parachute;
    final AirplaneEnemy outer;

    ParachuteDeathAction(AirplaneEnemy parent, FlagComponent flag) {
        parent.super();
        this.outer = parent;
        this.parachute = flag;
    }

    @Override
    final String deathAnimName() {
        boolean visible = this.parachute.visible;
        boolean active = this.parachute.active;

        if (visible) {
            return active ? "die1" : "die3";
        } else {
            return active ? "die2" : "die4";
        }
    }
}
