/*
 * Holds the velocity, acceleration and a per-component time factor that MotionSystem integrates
 * into the owner's position and rotation. It is stored in the DYNAMIC slot.
 */
package com.alralor.scene.components;

public class MotionComponent extends SystemComponent {
    public float velocityX;
    public float velocityY;
    public float accelX;
    public float accelY;
    public float timeScale = 1f; // /time dependent scale

    @Override
    public final Subsystem getSubsystem() {
        return Subsystem.DYNAMIC;
    }

    @Override
    public final void reset() {
        super.reset();
        accelY = accelX = velocityY = velocityX = 0;
        timeScale = 1f;
    }
}
