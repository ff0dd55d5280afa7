/*
 * Wraps one private SharedPreferences file in typed getValue and setValue overloads, so every
 * screen reads and writes the same keys through these static calls.
 */
package com.android.call.history;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session, all in one private preference file.
 */
public class Pref {

    private static final String PREF_NAME = "call_history_pref";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        // A key stored with another type makes SharedPreferences throw ClassCastException, so each
        // key must always be read with the same overload it was written with.
        return prefs(context).getString(key, defaultValue);
    }

    public static int getValue(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static boolean getValue(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setValue(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getValue right after this call already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
