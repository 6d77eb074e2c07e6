/*
 * Single-method tick callback; NoOp ignores every tick.
 */
package com.game.entry;

public interface Ticker {

    void tick();

    final class NoOp implements Ticker {

        @Override
        public void tick() {
        }
    }
}
