/*
 * Holds one process-wide instance that chooses, when it is constructed, how shadow focus levels
 * are applied. On API level 18 and up it cross-fades a normal and a focused shadow by alpha. Below
 * that, calls do nothing. Callers go through mImpl and can check mSupportsShadow first.
 */
package com.amazon.tv.leanback.widget;

import android.os.Build;

final class StaticShadowHelper {
    static final StaticShadowHelper sInstance = new StaticShadowHelper();
    ShadowHelperVersionImpl mImpl;
    boolean mSupportsShadow;

    private static final class ShadowHelperJbmr2Impl implements ShadowHelperVersionImpl {
        private ShadowHelperJbmr2Impl() {
        }

        ShadowHelperJbmr2Impl(byte b) {
            this();
        }

        /**
         * Sets the two alphas so they always sum to 1; a level of 0.25 gives the normal shadow
         * 0.75 and the focus shadow 0.25. The argument must be a ShadowHelperJbmr2.ShadowImpl or
         * the cast throws.
         */
        @Override
        public final void setShadowFocusLevel(Object shadowImpl, float level) {
            ShadowHelperJbmr2.ShadowImpl impl = (ShadowHelperJbmr2.ShadowImpl) shadowImpl;
            impl.mNormalShadow.setAlpha(1.0f - level);
            impl.mFocusShadow.setAlpha(level);
        }
    }

    interface ShadowHelperVersionImpl {
        void setShadowFocusLevel(Object shadowImpl, float level);
    }

    private static final class ShadowHelperStubImpl implements ShadowHelperVersionImpl {
        private ShadowHelperStubImpl() {
        }

        ShadowHelperStubImpl(byte b) {
            this();
        }

        @Override
        public final void setShadowFocusLevel(Object shadowImpl, float level) {
        }
    }

    private StaticShadowHelper() {
        if (Build.VERSION.SDK_INT >= 18) {
            this.mSupportsShadow = true;
            this.mImpl = new ShadowHelperJbmr2Impl();
            return;
        }
        this.mSupportsShadow = false;
        this.mImpl = new ShadowHelperStubImpl();
    }

    public static StaticShadowHelper getInstance() {
        return sInstance;
    }
}
