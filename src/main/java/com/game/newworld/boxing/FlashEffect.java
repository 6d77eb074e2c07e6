/*
 * Holds a flash for a fighter at a given frame: a white tint copied from Color.WHITE and scales of
 * 3.9 (start), 4.0 (end) and 5.0 (peak).
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.graphics.Color;

public final class FlashEffect {
    Fighter owner;
    int frame;
    Color tint;
    float startScale;
    float endScale;
    float peakScale;

    public FlashEffect(Fighter owner, int frame) {
        tint = new Color(Color.WHITE);
        startScale = 3.9F;
        endScale = 4.0F;
        peakScale = 4.0F + 1.0F;
        this.owner = owner;
        this.frame = frame;
    }
}
