// Stand-in for the ad SDK's reward video logger: writes to android.util.Log.
package jp.co.privonia.gnadsdk.rewardvideo;

import android.util.Log;

public class GNSLogger {
    private static final GNSLogger instance = new GNSLogger();

    public static GNSLogger getInstance() {
        return instance;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
