/*
 * Static bridge from game code to the event listener of the Platform singleton. sendPhase1 to
 * sendPhase5 call sendIfEnabled with codes 1 to 5. sendIfEnabled forwards only while the
 * instance's statusData.success is false. fetchData hands the instance's reused queryData to the
 * listener under id 6 and returns that same object, which isEnabled then reads.
 */
package com.alralor.scene.platform;

public final class PlatformNotifier {

    public static void sendPhase1() {
        sendIfEnabled(1);
    }

    public static void sendPhase2() {
        sendIfEnabled(2);
    }

    public static void sendPhase3() {
        sendIfEnabled(3);
    }

    public static void sendPhase4() {
        sendIfEnabled(4);
    }

    public static void sendPhase5() {
        sendIfEnabled(5);
    }

    /**
     * Forwards any code without consulting statusData. When the Platform instance is absent, it
     * does nothing.
     */
    public static void send(int phaseCode) {
        Platform instance = Platform.getInstance();
        if (instance != null) {
            instance.getEventListener().onEvent(phaseCode, null);
        }
    }

    private static void sendIfEnabled(int phaseCode) {
        Platform instance = Platform.getInstance();
        // The event goes out only when success is false. Once success is true, the phase calls
        // stop reaching the listener.
        if (!instance.statusData.success) {
            instance.getEventListener().onEvent(phaseCode, null);
        }
    }


    /** Called by LevelScreen on every frame; the activity takes no per-frame event. */
    public static void onUpdate() {
    }

    public static boolean isEnabled() {
        return fetchData().success;
    }

    public static EventListener.EventData fetchData() {
        Platform instance = Platform.getInstance();
        // The same queryData object is returned on every call, so results from an earlier fetch
        // are overwritten by the listener on the next one.
        EventListener.EventData data = instance.queryData;
        instance.getEventListener().onEvent(6, data);
        return data;
    }
}
