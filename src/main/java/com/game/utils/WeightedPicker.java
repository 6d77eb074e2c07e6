/*
 * Picks a random index with probability proportional to the weights from a WeightSource. setSource
 * builds running totals, and pick() returns the first index whose total exceeds a random value.
 */
package com.game.utils;

import com.badlogic.gdx.math.MathUtils;

public final class WeightedPicker {
    WeightSource source;
    float[] cumulative;
    public WeightedPicker(WeightSource s) {this.setSource(s);}

    /**
     * 根据权重随机抽取一个索引
     *
     * @return 索引
     */
    public final int pick() {
        // With weights 1 and 3 the totals are 1 and 4, so r in [0,1) picks 0 and r in [1,4) picks
        // 1. An empty source makes this index -1 and throws.
        float r = MathUtils.random(cumulative[cumulative.length - 1]);
        for (int i = 0, len = cumulative.length; i < len; ++i) {
            if (r < cumulative[i])
                return i;
        }
        return cumulative.length - 1;
    }

    public final void setSource(WeightSource ws) {
        this.source = ws;
        int count = ws.count();
        float sum = 0f;
        cumulative = new float[count];
        for (int i = 0; i < count; ++i) {
            sum += source.weightAt(i);
            cumulative[i] = sum;
        }
    }

    public interface WeightSource {
        int count();
        float weightAt(int idx);
    }
}
