/*
 * Callback contract for platform events: an integer id plus an optional mutable EventData holding
 * a result flag, code, payload and extras.
 */
package com.alralor.scene.platform;

import java.util.HashMap;
import java.util.Map;

public interface EventListener {
    void onEvent(int eventId, EventData data);

    final class EventData {
        public boolean success;
        public int code;
        public Object data;

        /**
         * The map is final but its contents are not, so a listener can add entries and the caller
         * can read them.
         */
        public final Map<String, Object> extras = new HashMap<String, Object>();
    }
}
