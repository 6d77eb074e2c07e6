/*
 * A plain counter that starts at zero and goes up by one on each increment.
 */
package com.game.newworld.airplane;

public final class Counter {
    int count;
    public final void increment() {
        count++;
    }
    public Counter() {
        this.count = 0;
    }
}
