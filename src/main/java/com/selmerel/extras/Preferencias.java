/*
 * Wraps one private SharedPreferences file behind typed static helpers keyed by plain strings.
 * Each call looks the file up again, so the helpers need only a Context.
 */
package com.selmerel.extras;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (profile JSON, login flag, counters, cached photo), under the literal
 * keys the screens use. Absent values read as 0, false or "".
 */
public class Preferencias {

    /**
     * Name of the preferences file that every helper reads and writes.
     */
    private static final String ARQUIVO = "Preferencias";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public static void savePref(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void savePref(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    public static void savePref(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void savePref(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException, so each key must
     * keep one type.
     */
    public static int getPrefInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    public static long getPrefLong(Context context, String key) {
        return get(context).getLong(key, 0);
    }

    public static boolean getPrefBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    public static String getPrefString(Context context, String key) {
        return get(context).getString(key, "");
    }
}
