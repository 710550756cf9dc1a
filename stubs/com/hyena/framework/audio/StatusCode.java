// Stand-in for the maker's framework class com.hyena.framework.audio.StatusCode: the play status
// codes PlayerBusService reports to PlayStatusChangeListener (values as the app's listeners test them).
package com.hyena.framework.audio;

public class StatusCode {
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_PREPARING = 2;
    public static final int STATUS_PLAYING = 4;
    public static final int STATUS_PAUSED = 5;
    public static final int STATUS_STOPPED = 6;
    public static final int STATUS_COMPLETED = 7;

    /** Name of a status, for logs. */
    public static String a(int status) {
        switch (status) {
            case STATUS_ERROR: return "error";
            case STATUS_PREPARING: return "preparing";
            case STATUS_PLAYING: return "playing";
            case STATUS_PAUSED: return "paused";
            case STATUS_STOPPED: return "stopped";
            case STATUS_COMPLETED: return "completed";
            default: return "status " + status;
        }
    }
}
