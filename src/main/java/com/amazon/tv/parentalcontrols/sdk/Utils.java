/*
 * Builds prefixed log tags cut to the platform length limit and reads the parental-controls state
 * from secure system settings.
 */
package com.amazon.tv.parentalcontrols.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public abstract class Utils {
    public static final String TAG = getSafeTag(Utils.class.getSimpleName());

    // Log tags are limited to 23 characters
    public static String getSafeTag(final String tag) {
        final String safeTag = "PCONLib-" + tag;

        // With the 8-character prefix, a 20-character tag becomes 28 characters and is cut to 23,
        // keeping only the tag's first 15 characters.
        return safeTag.length() > 23 ? safeTag.substring(0, 23) : safeTag;
    }

    public static boolean isParentalControlsOn(final Context appContext) {
        final ContentResolver resolver = appContext.getContentResolver();
        // A missing setting reads as the default 0, so only a stored value of exactly 1 counts as
        // on.
        final boolean isOn = Settings.Secure.getInt(resolver, "PARENTAL_CONTROLS_STATE", 0) == 1;

        return isOn;
    }
}
