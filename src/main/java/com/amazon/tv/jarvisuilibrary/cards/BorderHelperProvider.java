package com.amazon.tv.jarvisuilibrary.cards;

import android.app.Application;

/**
 * Provides border helpers and makes a singleton
 */
public final class BorderHelperProvider {
    public ShadowBorderHelper mShadowBorderHelper;

    private BorderHelperProvider() {
    }

    /**
     * Holder class; Java creates INSTANCE only when this class is first touched.
     */
    public static abstract class Singleton {
        public static final BorderHelperProvider INSTANCE = new BorderHelperProvider();
    }

    public static BorderHelperProvider getInstance(){
        return Singleton.INSTANCE;
    }

    /**
     * One far-field helper is shared by every far-field view.
     */
    public static abstract class FarField {
        public static final FarFieldBorderHelper INSTANCE  = new FarFieldBorderHelper();
    }

    /**
     * Get an instance.
     * Create a new one if necessary.
     *
     * @param borderStyle Border style
     * @param application Application object
     * @return An instance of the IBorderHelper
     */
    public IBorderHelper get(int borderStyle, Application application) {
        switch (borderStyle) {
            case BorderedFrameLayout.BORDER_STYLE_FARFIELD:
                return FarField.INSTANCE;

            // Every style other than FARFIELD, including unknown values, gets the shadow helper.
            default:
                // Created on the first request, with that caller's application; later calls reuse
                // it and ignore their application argument.
                if (mShadowBorderHelper == null) {
                    mShadowBorderHelper = new ShadowBorderHelper(application);
                }
                return mShadowBorderHelper;
        }
    }
}
