// Stand-in for the ad SDK's logger: writes to android.util.Log the messages at or above its priority.
package jp.co.privonia.gnadsdk.common;

import android.util.Log;

public class GNAdLogger {
    private final String tag;
    private int priority;

    /**
     * @param tag      Log tag
     * @param priority lowest android.util.Log priority written; Integer.MAX_VALUE writes nothing
     */
    public GNAdLogger(String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void i(String className, String message) {
        if (Log.INFO >= priority)
            Log.i(tag, "[" + className + "] " + message);
    }

    public void w(String className, String message) {
        if (Log.WARN >= priority)
            Log.w(tag, "[" + className + "] " + message);
    }

    public void w(String className, String message, Throwable throwable) {
        if (Log.WARN >= priority)
            Log.w(tag, "[" + className + "] " + message, throwable);
    }
}
