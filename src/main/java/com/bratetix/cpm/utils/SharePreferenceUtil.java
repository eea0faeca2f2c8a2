/*
 * Static wrappers over the context's default SharedPreferences. Each getter reads one key and
 * returns the caller's default when the key is absent, and each setter opens an editor, puts one
 * value and applies it. removeKeyArray puts several removals into a single edit.
 */
package com.bratetix.cpm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

/**
 * sharedPreference
 */
public class SharePreferenceUtil {
    public static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringValue(@NonNull Context context, String key) {
        // Returns null when the key is absent.
        return getSharedPreferences(context).getString(key, null);
    }

    public static String getStringValue(@NonNull Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static int getIntValue(@NonNull Context context, String key, int defValue) {
        // As with the other typed getters, a key stored under a different type makes
        // SharedPreferences throw ClassCastException instead of returning the default.
        return getSharedPreferences(context).getInt(key, defValue);
    }

    public static float getFloatValue(@NonNull Context context, String key, float defValue) {
        return getSharedPreferences(context).getFloat(key, defValue);
    }

    public static boolean getBooleanValue(@NonNull Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static long getLongValue(@NonNull Context context, String key, long defValue) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    public static String setValue(@NonNull Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value, but a failed disk write is not reported.
        getSharedPreferences(context).edit().putString(key, value).apply();
        // Returns the key it was given; the other setValue overloads return nothing.
        return key;
    }

    public static void setValue(@NonNull Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setValue(@NonNull Context context, String key, float value) {
        getSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static void setValue(@NonNull Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setValue(@NonNull Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * 移除key数组
     */
    public static void removeKeyArray(@NonNull Context context, String... keyArray) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context)
                    .edit();
            // All removals go into one editor and one apply, so they are committed together. An
            // empty array still applies an empty edit.
            for (String key : keyArray) {
                editor.remove(key);
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
