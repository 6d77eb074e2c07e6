/*
 * Holds Sample, a record of int and float ranges with their times, a label, a payload and a
 * listener; toString prints only the ranges.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.ChannelDispatcher.ChannelListener;

public final class Samples {

	public static final class Sample {
		public int maxCount;
		public float maxValue;
		public int minCount;
		public float minValue;
		public ChannelListener<Sample> pool;
		public Object payload;
		public String label;
		public long maxTime;
		public long minTime;

		@Override
		public final String toString() {
			// For example "int[1, 5], float[0.5, 2.0]".
			return "int[" + this.minCount + ", " + this.maxCount + "], float[" + this.minValue + ", " + this.maxValue + "]";
		}
	}
}
