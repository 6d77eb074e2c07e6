/*
 * Picks random items while capping how many times in a row the same index can come up; pick tracks
 * the last index and keeps a run counter per slot.
 */
package com.alralor.scene;

/**
 * "有限重复"随机选择器。随机命中上次位置时 repeatCount 递增；超过 maxRepeat 后把该元素与
 * 数组末尾交换，再在其余位置中随机选取（repeatCount 重置为 1）。
 * 命中其它位置时直接返回，并把该位置的 repeatCount 置为 1。
 */
public final class RepeatLimitedPicker<T> {

    private T[] items;
    private int[] counts;
    private int last;
    private int limit;

    public RepeatLimitedPicker(T[] items, int maxRepeat) {
        if (items == null || items.length < 2 || maxRepeat <= 0) {
            throw new IllegalArgumentException("bad args");
        }
        //noinspection unchecked
        this.items = (T[]) new Object[items.length];
        this.counts = new int[this.items.length];
        this.last = 0;
        this.limit = maxRepeat;
        // Copies the caller's array, since pick swaps elements in place.
        System.arraycopy(items, 0, this.items, 0, this.items.length);
    }

    public final T pick() {
        int n = this.items.length;
        int pos = (int) ((double) n * Math.random());
        if (pos == this.last) {
            // Example with limit 2: after an item is picked (count 1), a repeat raises its count
            // to 2 and returns it; the next repeat sees 2 >= 2, moves that item to the end and
            // draws from the first n-1 slots.
            if (this.counts[pos]++ >= this.limit) {
                int edge = n - 1;
                if (pos != edge) {
                    T t = this.items[pos];
                    this.items[pos] = this.items[edge];
                    this.items[edge] = t;
                }
                pos = (int) ((double) edge * Math.random());
                this.counts[pos] = 1;
                this.last = pos;
            }
        } else {
            this.counts[pos] = 1;
            this.last = pos;
        }
        return this.items[pos];
    }
}
