/*
 * Reads the adult-content blocking flag from the secure settings and maps it to a three-state
 * value.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.provider.Settings;

public class GlobalSettingsUtil {

    public static final String SETTING_BLOCK_ADULT_CONTENT = "block_adult_content";
    public static final String SETTING_AUTO_REBLOCK_ADULT_CONTENT = "auto_reblock_adult_content";

    public enum SettingValue {
        INAPPLICABLE,
        FALSE,
        TRUE
    }

    static public SettingValue getBlockAdultContentSetting(Context context) {
        final int storedValue = Settings.Secure.getInt(
                context.getApplicationContext().getContentResolver(),
                SETTING_BLOCK_ADULT_CONTENT,
                0);

        // A missing setting defaults to 0 and reads as FALSE. Any stored number other than 0 or 1,
        // such as 2, gives INAPPLICABLE.
        switch (storedValue) {
            case 0:
                return SettingValue.FALSE;

            case 1:
                return SettingValue.TRUE;

            default:
                return SettingValue.INAPPLICABLE;
        }
    }
}
