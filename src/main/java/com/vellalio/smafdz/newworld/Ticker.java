/*
 * Counts combo hits that arrive within interval of each other. increment raises the count, reports
 * it to the MissionTracker with 7 and restarts the timer. Once elapsed reaches interval, update
 * calls reset. reset hides the listener's combo widgets and zeroes the count, returning the count
 * it had; e.g. with interval 2, hits at 0 and 1.5 reset at 3.5 and return 2.
 */
package com.vellalio.smafdz.newworld;

public final class Ticker {
    int count;
    float elapsed;
    final float interval;
    ComboHud listener;
    public Ticker(float interval) {
        this.interval = interval;
    }

    public final int reset() {
        int snapshot = count;
        ComboHud listener = this.listener;
        if (listener != null) {
            listener.comboLabel.setVisible(false);
            listener.comboBackdrop.setVisible(false);
            listener.lastCombo = -1;
        }
        elapsed = 0;
        count = 0;
        return snapshot;
    }

    public final int getCount() {
        return count;
    }

    public final int increment(MissionTracker inv) {
        ++count;
        int i = count;
        if (i > 0) {
            inv.update(7, Integer.valueOf(i));
        }
        elapsed = 0;
        return i;
    }

    public final void update(float dt) {
        elapsed += dt;
        if (elapsed >= interval) {
            reset();
        }
    }

    public final void setListener(ComboHud l) {
        this.listener = l;
    }
}
