/*
 * Reads and writes single values in the app's default SharedPreferences. Every call fetches the
 * shared instance anew, and writes use apply, which updates memory at once and writes to disk
 * asynchronously.
 */
package com.lantator.www.library.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences的读写
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        // Because apply returns before the disk write, a read straight after sees the new value,
        // but a process crash before the write can lose it.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removePref(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
