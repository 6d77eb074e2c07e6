package com.game.entry;

import com.alralor.scene.platform.PlatformNotifier;

/**
 * Notifies the platform on the third tick since the last notification,
 * or on any tick at least {@link #THRESHOLD} milliseconds after it.
 */
public final class ThrottledTicker implements Ticker {

    static final long THRESHOLD = 60 * 1000; // mills seconds
    int tickCount = 0;
    long lastTime = -1;

    @Override
    public void tick() {
        ++tickCount;
        long now = System.currentTimeMillis();
        // lastTime stays -1 until the first notification, so before then only the third tick can
        // notify. Each notification restarts both the count and the clock.
        boolean testResult = (tickCount >= 3) ||
            (lastTime > 0 && (now - lastTime >= THRESHOLD));
        if (testResult) {
            PlatformNotifier.sendPhase3();
            tickCount = 0;
            lastTime = now;
            if (lastTime < 0) {
                lastTime = System.currentTimeMillis();
            }
        }
    }
}
