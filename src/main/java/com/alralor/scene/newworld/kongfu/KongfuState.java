/*
 * Holds an index starting at 0 beside a fixed maxIndex of 1, with no behaviour of its own.
 */
package com.alralor.scene.newworld.kongfu;

public final class KongfuState {
    int index = 0;
    final int maxIndex = 1;

    public KongfuState() {
    }
}
