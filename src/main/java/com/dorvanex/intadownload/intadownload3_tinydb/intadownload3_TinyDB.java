/*
 * Wraps the default SharedPreferences of the given context as a store of boolean flags keyed by
 * string.
 */
package com.dorvanex.intadownload.intadownload3_tinydb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's default SharedPreferences, so they outlive the app.
 */
public class intadownload3_TinyDB {
    private SharedPreferences intadownload3_preferences;

    public intadownload3_TinyDB(Context context) {
        intadownload3_preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key) {
        // A key that was never written reads as false.
        return intadownload3_preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but later reads through the same preferences see
        // the new value at once.
        intadownload3_preferences.edit().putBoolean(key, value).apply();
    }
}
