/*
 * Records a tap time in static state shared by all callers, and answers once whether that tap
 * happened within the last second.
 */
package com.alralor.scene;

/**
 * 最近一次标记的时间窗口检测：标记后 1 秒内查询返回 true，查询会清除标记。
 */
public final class TapWindow {

    /** 窗口时长（毫秒） */
    private static final long WINDOW_MS = 1000L;

    private static long lastTapTimeMs;
    private static boolean tapPending;

    /**
     * 记录一次标记及其时间。
     */
    public static void markTap() {
        tapPending = true;
        lastTapTimeMs = System.currentTimeMillis();
    }

    /**
     * 查询并消费最近的标记窗口。
     *
     * @return true 表示"刚刚发生过标记"；调用后标记被清除，再次查询返回 false。
     */
    public static boolean consumeRecentTap() {
        if (!tapPending) return false;
        long t = System.currentTimeMillis();
        long elapsed = t - lastTapTimeMs;
        tapPending = false;
        // A negative elapsed time counts as outside the window; a query 999 ms after markTap
        // returns true, and one at 1000 ms returns false.
        return elapsed >= 0 && elapsed < WINDOW_MS;
    }
}
