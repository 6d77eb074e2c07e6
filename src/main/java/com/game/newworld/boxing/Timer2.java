/*
 * Counts elapsed time up to a duration; elapsed starts at 5, so any duration of 5 or less starts
 * ready.
 */
package com.game.newworld.boxing;

/** Accumulates time until the duration is reached. */
public final class Timer2 {
    float duration;
    float elapsed;

    final void tick(float deltaTime) {
        if (elapsed < duration) elapsed += deltaTime;
    }

    final boolean isReady() {
        return elapsed >= duration;
    }

    Timer2(float duration) {
        elapsed = 5;
        this.duration = duration;
    }
}
