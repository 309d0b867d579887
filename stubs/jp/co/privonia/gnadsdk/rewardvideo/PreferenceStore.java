// Stand-in for the ad SDK's preference store, backed by SharedPreferences.
package jp.co.privonia.gnadsdk.rewardvideo;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceStore {
    private static final String NAME = "GNSPreferenceStore";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
