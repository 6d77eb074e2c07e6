package com.melvonex.newworld.ui;

import com.alralor.scene.HudFactory;

/**
 * Animates a shown number toward a target. Each update moves current 20% of the remaining gap and
 * returns true while it changed, and it snaps to the target once within 1. Going from 0 to 100
 * gives 20, 36, 48.8 and so on. formatInto writes the truncated value with thousands grouping into
 * a reused builder.
 */
public final class SmoothCounter
{
    private long target;
    private double current;
    private int lastFrame;
    private boolean done;

    public SmoothCounter setTarget(long value) {
        target = value;
        done = false;
        return this;
    }

    public StringBuilder formatInto(StringBuilder sb) {
        long val = (long) current;
        sb.setLength(0);
        return sb.append(HudFactory.formatThousands(val));
    }

    public SmoothCounter(long value) {
        target = value;
        current = value;
        lastFrame = -1;
        done = true;
    }

    public boolean update() {
        if (done) return false;

        if (Math.abs(current - target) < 1) {
            current = target;
            done = true;
            return true;
        }

        // This is 0.8 of the current value plus about 0.2 of the target.
        current = current * 0.8D + (double)target * 0.19999999999999996D;
        return true;
    }

}
