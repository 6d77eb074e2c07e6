/*
 * A callback object tied to one Airplane. Built from a param and 0.6f, its b() fires a bullet
 * through spawnBullet, using the plane's own ShadowSpot as the source of the bullet's motion.
 */
package com.game.newworld.airplane;

import com.esotericsoftware.spine.e0;

final class ReturnToIdleEvent extends e0 {
    @Override
    public final boolean b() {
        // fire a bullet
        airplane.spawnBullet(airplane.shadow);
        // spawnBullet reads airplane.shadow without a check, so the shadow must be assigned before
        // this callback runs.
        return false;
    }

    ReturnToIdleEvent(Airplane airplane, String param) {
        super(param, 0.6f, null);
        this.airplane = airplane;
    }

    final Airplane airplane;
}
