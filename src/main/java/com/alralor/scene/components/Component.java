/*
 * Base for every component; the owning ComponentActor sets owner before onAdded and clears it
 * after onRemoved.
 */
package com.alralor.scene.components;

public abstract class Component {
    ComponentActor owner;

    public abstract Subsystem getSubsystem();

    public void onAdded() {
    }

    public void onRemoved() {
    }

    public final ComponentActor getOwner() {
        return owner;
    }

    public void reset() {
        this.owner = null;
    }
}
