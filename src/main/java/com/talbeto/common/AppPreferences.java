package com.talbeto.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for all of AppConfig's keys. A number never stored reads 0, a string
 * never stored reads "".
 */
public class AppPreferences {
    private static final String PREFS_NAME = "hdd_app_config";
    private static SharedPreferences preferences;

    public static void initPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public static void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static Integer getIntegerValue(String key) {
        return preferences.getInt(key, 0);
    }

    public static void setIntegerValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static long getLongValue(String key) {
        return preferences.getLong(key, 0);
    }

    public static void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void clearAllConfig() {
        preferences.edit().clear().apply();
    }
}
