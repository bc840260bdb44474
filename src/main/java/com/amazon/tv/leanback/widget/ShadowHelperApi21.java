package com.amazon.tv.leanback.widget;

import android.view.View;

/**
 * Dynamic shadows of API 21: the view's Z.
 */
final class ShadowHelperApi21 {
    private ShadowHelperApi21() {
    }

    static void setZ(View view, float z) {
        view.setZ(z);
    }
}
