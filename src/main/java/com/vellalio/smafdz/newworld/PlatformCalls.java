package com.vellalio.smafdz.newworld;

import com.alralor.scene.platform.Platform;

/**
 * Static shortcuts that pass their ints unchanged to the platform bridge.
 */
public final class PlatformCalls {
    public static void sendCode(int type) {
        Platform.getInstance().getBridge().sendCode(type);
    }

    public static void sendPair(int data, int order) {
        Platform.getInstance().getBridge().sendPair(data, order);
    }

    public static void sendCommand(int value) {
        Platform.getInstance().getBridge().sendCommand(value);
    }

    public static void sendSignal(int value) {
        Platform.getInstance().getBridge().sendSignal(value);
    }
}
