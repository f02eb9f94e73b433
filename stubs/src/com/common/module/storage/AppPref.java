// Stand-in for the maker's common module (com.common.module, not served): AppPref, typed
// key/value settings kept in the app's SharedPreferences.
package com.common.module.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {
    private static AppPref instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppPref(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context; a new application (as in a new test) gets a new one.
     */
    public static synchronized AppPref getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppPref(app);
        }
        return instance;
    }

    public boolean getValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getValue(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getValue(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setValue(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
