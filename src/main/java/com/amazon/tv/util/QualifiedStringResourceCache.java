/*
 * Cache whose value type is String: both processResString overloads return their input unchanged,
 * so lookups yield the resource or override text after {{n}} substitution.
 */
package com.amazon.tv.util;

import android.content.Context;

public class QualifiedStringResourceCache extends QualifiedResourceCache<String> {
    public QualifiedStringResourceCache(Context context, int size) {
        super(context, size);
    }

    @Override
    public String processResString(String resString) {
        return resString;
    }

    @Override
    public String[] processResString(String[] resArray) {
        return resArray;
    }
}
