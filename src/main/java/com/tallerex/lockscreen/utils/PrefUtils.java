/*
 * Static getters and setters for single values in the app's default SharedPreferences, one pair
 * per value type. Each getter returns the supplied default when the context is null or the key is
 * absent. Each setter does nothing on a null context. Writes use commit(), which saves
 * synchronously and blocks the calling thread until the file is written.
 */
package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException here
     * instead of returning the default.
     */
    public static boolean getBooleanPreference(Context context, String key,
                                               boolean defaultValue) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return pref.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static void setBooleanPreference(Context context, String key,
                                            boolean newValue) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // commit() returns whether the write reached disk; that boolean is not passed back to
            // the caller.
            pref.edit().putBoolean(key, newValue).commit();
        }
    }

    /**
     * Each type needs its own getter because SharedPreferences keeps the stored type with the
     * value, so an int saved here cannot be read back with getLongPreference.
     */
    public static int getIntPreference(Context context, String key,
                                       int defaultValue) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return pref.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static void setIntPreference(Context context, String key, int newValue) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            pref.edit().putInt(key, newValue).commit();
        }
    }

    public static long getLongPreference(Context context, String key,
                                         long defaultValue) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return pref.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Writing to an existing key replaces its value, even if the old value was of another type.
     */
    public static void setLongPreference(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            pref.edit().putLong(key, value).commit();
        }
    }

    /**
     * Returns null when the key is absent and null was passed as the default.
     */
    public static String getStringPreference(Context context, String key,
                                             String defaultValue) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return pref.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static void setStringPreference(Context context, String key, String newValue) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            pref.edit().putString(key, newValue).commit();
        }
    }

    /**
     * Floats are stored as floats, so a value written with setIntPreference must be read back with
     * getIntPreference, not this method.
     */
    public static float getFloatPreference(Context context, String key,
                                           float defaultValue) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return pref.getFloat(key, defaultValue);
        }
        return defaultValue;
    }

    public static void setFloatPreference(Context context, String key, float newValue) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            pref.edit().putFloat(key, newValue).commit();
        }
    }

    /**
     * Requires a non-null context, which is passed straight to PreferenceManager. Removing a key
     * that is absent leaves the stored values unchanged.
     */
    public static void clearPref(Context context, String key) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        pref.edit().remove(key).commit();
    }

}
