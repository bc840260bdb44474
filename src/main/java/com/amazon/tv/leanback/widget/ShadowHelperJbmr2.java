/*
 * Groups a focus shadow view and a normal shadow view together.
 */
package com.amazon.tv.leanback.widget;

import android.view.View;

final class ShadowHelperJbmr2 {
	static final class ShadowImpl {
		View mFocusShadow;
		View mNormalShadow;
	}

}
