package com.sb.qrcode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one private preferences file whatever Context opens it. Writes are
 * committed at once, so a value is stored even when the screen finishes right after.
 */
public class SharedPreferencesStore {

    private static final String PREFS_NAME = "qrcode_prefs";

    private final SharedPreferences prefs;

    public SharedPreferencesStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getIntValueFromPreference(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void writeIntValueIntoPreference(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void writeBooleanValueIntoPreference(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void save(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
