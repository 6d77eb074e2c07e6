/*
 * Base for per-frame logic that ComponentActor.act calls with time-scaled delta.
 */
package com.alralor.scene.components;

public abstract class Behavior extends Component {

    @Override
    public final Subsystem getSubsystem() {
        return Subsystem.BEHAVIOR;
    }

    public abstract void update(float deltaTime);
}
