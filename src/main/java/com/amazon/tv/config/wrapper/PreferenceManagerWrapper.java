/*
 * Wraps the static default-preferences lookup in an instance method, so callers hold it as an
 * object.
 */
package com.amazon.tv.config.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Hands out the app's default SharedPreferences.
 */
public class PreferenceManagerWrapper {
    public SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
