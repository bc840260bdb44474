/*
 * Stand-in for the device's i18n shared library's product-name formatter (used only where the
 * device lists that shared library): formats the string with its arguments.
 */
package com.amazon.i18n.util;

import android.content.res.Resources;

public final class ProductNameFormat {
    private ProductNameFormat() {
    }

    public enum Type {
        GENERIC, SHORT, MEDIUM, LONG, FULL, GENERATIONAL, DEFAULT;

        /** The resource id of this type's product name: none here. */
        public int getNameResId() {
            return 0;
        }
    }

    public static String format(Resources resources, int resId, Type type, Object... args) {
        return resources.getString(resId, args);
    }

    public static String format(Resources resources, String name, Type type, Object... args) {
        return String.format(name, args);
    }
}
