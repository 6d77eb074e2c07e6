/*
 * Builds analytics records of a type, a value and an extra string, with convenience factories for
 * success, level and charge records. Every factory fills and returns one shared instance, so each
 * call overwrites the fields of any record obtained earlier.
 */
package com.alralor.scene.platform;

public final class AnalyticsEvent {

    /**
     * This is the single object that of hands back. A caller that keeps a record across another
     * factory call sees the newer type, value and extra.
     */
    private static final AnalyticsEvent shared = new AnalyticsEvent();

    public static AnalyticsEvent ofSuccess(String type, String value) {
        return of(type, value, "ok");
    }

    public static AnalyticsEvent ofLevel(String eventName, int level) {
        // For example, ofLevel("start", 3) yields type LEVEL, value start and extra lv_3.
        return of("LEVEL", eventName, "lv_" + level);
    }

    public static AnalyticsEvent of(String type, String value, String extra) {
        AnalyticsEvent e = shared;
        e.type = type;
        e.value = value;
        e.extra = extra;
        return e;
    }

    public static AnalyticsEvent ofCharge(String id, String extra) {
        return of("CHARGE", id, extra);
    }


    public String type;
    public String value;
    public String extra;
}
