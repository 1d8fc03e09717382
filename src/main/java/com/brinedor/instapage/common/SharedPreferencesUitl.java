/*
 * Static getters and setters over the application's default shared preferences. Reads take a
 * caller default for missing keys, and writes go through commit.
 */
package com.brinedor.instapage.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinedor.instapage.InstaPageApplication;

/**
 * Saved settings by key, in the app's default preferences.
 */
public class SharedPreferencesUitl {

    /**
     * The preferences are fetched through the application context on each call, so callers need no
     * Context of their own.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(InstaPageApplication.getContext());
    }

    public static String getUserDefaultString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setUserDefaultString(String key, String value) {
        // commit writes synchronously, so the value is stored once the call returns, at the cost
        // of blocking the calling thread.
        getPreferences().edit().putString(key, value).commit();
    }

    public static int getUserDefaultInteger(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setUserDefaultInteger(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static void setUserDefaultBool(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }
}
