/*
 * Returns the string resource id for the long form of the product name.
 */
package com.amazon.tv.util;

import com.amazon.android.util.ProductNameFormat;

public class ProductUtils {
    public static int getProductNameResId() {
        return ProductNameFormat.Type.LONG.getNameResId();
    }
}
