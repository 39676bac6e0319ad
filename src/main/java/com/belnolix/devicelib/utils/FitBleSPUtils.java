/*
 * Holds one process-wide wrapper over the library's private preferences file: the first
 * getInstance call builds it, later calls return it and ignore their context, and addOrModify
 * stores longs there.
 */
package com.belnolix.devicelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences file.
 */
public class FitBleSPUtils {

    private static final String PREFERENCES_NAME = "fit_ble_kit";

    private static FitBleSPUtils instance;

    private final SharedPreferences preferences;

    private FitBleSPUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized FitBleSPUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FitBleSPUtils(context);
        }
        return instance;
    }

    /**
     * Stores the value under key, replacing any earlier one.
     */
    public void addOrModify(String key, long value) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putLong(key, value).apply();
    }
}
