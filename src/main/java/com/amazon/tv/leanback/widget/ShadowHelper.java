/*
 * Keeps one shared instance that sets a view's z value by handing the view and value to its
 * implementation object, which passes them on to ShadowHelperApi21.
 */
package com.amazon.tv.leanback.widget;

import android.view.View;

public final class ShadowHelper {
    public static final ShadowHelper sInstance = new ShadowHelper();
    public boolean mSupportsDynamicShadow = true;
    public ShadowHelperVersionImpl mImpl = new ShadowHelperApi21Impl();

    public interface ShadowHelperVersionImpl {
        void setZ(View view, float z);
    }

    public static final class ShadowHelperApi21Impl implements ShadowHelperVersionImpl {

        /**
         * Because this constructor is private, only ShadowHelper can create the implementation, so
         * callers reach it through getInstance and setZ.
         */
        private ShadowHelperApi21Impl() {
        }

        @Override
        public void setZ(View view, float z) {
            ShadowHelperApi21.setZ(view, z);
        }
    }

    public static ShadowHelper getInstance() {
        return sInstance;
    }

    public void setZ(View view, float z) {
        this.mImpl.setZ(view, z);
    }
}
