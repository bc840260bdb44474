/*
 * Stand-in for the device platform's product-name formatter: formats the string with its
 * arguments; the device's own product names are not known here, so types carry no name.
 */
package com.amazon.android.util;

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

    public static String format(String name, Type type, Object... args) {
        return String.format(name, args);
    }
}
