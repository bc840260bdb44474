package com.amazon.tv.utils;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * Helpers for the app's HTTP requests and config sync.
 */
public final class Utils {
    private Utils() {
    }

    /** Same rule as {@link com.amazon.tv.util.Utils#safeTag(String)}: tags are cut to 23 characters. */
    public static String safeTag(String tag) {
        return com.amazon.tv.util.Utils.safeTag(tag);
    }

    /** The device serial number; Build.SERIAL when the caller may not read it. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return Build.SERIAL;
        }
    }
}
