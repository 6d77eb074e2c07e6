/*
 * Keeps a live StringBuilder display text in one of two modes. Mode 1, from the base constructor,
 * shows base minus offset plus a supplied value. Mode 2, from the no-arg constructor, shows the
 * increment count.
 */
package com.vellalio.smafdz.newworld;

public final class Counter {
	long base;
	int count;
	int mode;
	int offset;
	public final StringBuilder text;

	public Counter(long baseValue) {
		this.text = new StringBuilder();
		this.base = baseValue;
		this.mode = 1;
		this.text.append(this.base);
	}

	public Counter() {
		this.text = new StringBuilder();
		this.mode = 2;
		this.text.append('0');
	}

	public final int getCount() {
		return this.count;
	}

	/**
	 * Each call first increments offset; with base 100, two addValue(0) calls show 99 and then 98.
	 */
	public final void addValue(int delta) {
		if (this.mode == 1) {
			this.offset++;
			this.text.setLength(0);
			this.text.append((this.base - this.offset) + delta);
		}
	}

	/**
	 * Rewrites the text with the current offset and does not change offset.
	 */
	public final void setValue(int offset) {
		if (this.mode == 1) {
			this.text.setLength(0);
			this.text.append((this.base - this.offset) + offset);
		}
	}

	public final boolean isCounting() {
		return this.mode == 2;
	}

	/**
	 * count grows in both modes, but the text only follows it in mode 2.
	 */
	public final void increment() {
		this.count++;
		if (this.mode == 2) {
			this.text.setLength(0);
			this.text.append(this.count);
		}
	}
}
