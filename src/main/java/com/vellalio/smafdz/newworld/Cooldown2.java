/*
 * A timer that fires once value has reached maxValue, gated by count. add accumulates time.
 * tryTrigger fires and restarts the timer, keeping count at 1 only while flag is set, so with flag
 * cleared it fires a single time. setFlag and reset change the gate, isReady tests the same
 * condition without side effects, and setFillRatio jumps the timer to a fraction of maxValue.
 */
package com.vellalio.smafdz.newworld;

public final class Cooldown2 {
    float value;
    float maxValue;

    int count;
    boolean flag;

    public final Cooldown2 setFillRatio(float fillRatio) {
        // The ratio is clamped to [0, 1]: with a maxValue of 0.5, a ratio of 1.5 sets value to
        // 0.5, so the timer counts as full.
        if(fillRatio < 0) {
            fillRatio = 0;
        } else if(fillRatio > 1){
            fillRatio = 1;
        }
        value = maxValue * fillRatio;
        return this;
    }

    public final Cooldown2 reset() {
        count = 0;
        return this;
    }

    public final Cooldown2 setFlag(boolean flag) {
        if(flag) {
            count = 1;
        } else {
            // Clearing the flag closes the gate only while the timer is at most half full. With a
            // max of 0.5, a value of 0.2 closes it; a value of 0.3 leaves a pending shot.
            if(value * 2 <= maxValue) {
                count = 0;
            }
        }
        this.flag = flag;
        return this;
    }

    public Cooldown2(float maxTime) {
        this.maxValue = maxTime;
        this.value = 0;
        this.count = 0;
        this.flag = false;
    }
    public final void add(float delta) {
        value += delta;
    }
    public final boolean tryTrigger() {
        // A timer that is not yet full or a closed gate both block firing. A new Cooldown2 starts
        // with count 0, so it never fires until setFlag(true).
        if(value < maxValue || count == 0) {
            return false;
        }
        value = 0;
        // With flag set, the gate stays open and the cooldown repeats every maxValue seconds;
        // without it, another shot needs setFlag(true).
        count = (flag ? 1 : 0);
        return true;
    }
    public final boolean isReady() {
        return !(value < maxValue) && count != 0;
    }

    public final boolean isFlag() {
        return flag;
    }
}
