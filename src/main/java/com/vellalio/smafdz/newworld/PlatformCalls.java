/*
 * Every method looks up the platform singleton's sound manager on each call and makes exactly one
 * call on it.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.platform.Platform;

/**
 * Static shortcuts that pass their ints unchanged to the sound manager.
 */
public final class PlatformCalls {
    public static void sendCode(int type) {
        Platform.getInstance().getSoundManager().playEffect(type);
    }

    public static void sendPair(int data, int order) {
        Platform.getInstance().getSoundManager().playSoundTagged(data, order);
    }

    public static void sendCommand(int value) {
        Platform.getInstance().getSoundManager().playMusic(value);
    }

    /**
     * Forwards its single value to stopSound, whereas sendStop forwards its tag to
     * stopSoundsWithId.
     */
    public static void sendCommandE(int value) {
        Platform.getInstance().getSoundManager().stopSound(value);
    }

    public static void sendStop(int tag) {
        Platform.getInstance().getSoundManager().stopSoundsWithId(tag);
    }
}
