/*
 * A pooled part whose two flags, visible and active, both start true.
 */
package com.game.newworld.airplane;

import com.alralor.scene.components.TaggedPart;

public final class FlagComponent extends TaggedPart {
    boolean visible, active;
    public FlagComponent() {
        this.visible = true;
        this.active = true;
    }
}
