package com.amazon.tv.view;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.SparseArray;

/**
 * Provides dimming colour filters. The resulting LightingColorFilters are cached per 8 bit dim value
 * and shared between all instances.
 */
public final class DimmingColorFilter {

	/**
	 * Shared by every instance and keyed by the 0..255 intensity, so at most 256 filters are ever
	 * created.
	 */
	private static final SparseArray<ColorFilter> FILTERS = new SparseArray<ColorFilter>(256);
	private final float mMaxDimAmount;
	/** The amount to adjust the component intensities. Allowed values between 0 - no change and 1 -
	 * complete black */
	public float mDimAmount = 0.0f;

	public DimmingColorFilter(final float maxDimAmount) {
		this.mMaxDimAmount = maxDimAmount;
	}

	public DimmingColorFilter() {
		this(0.5f);
	}

	/**
	 * Sets the dimmed amount. Scales given value to the maximum dim amount
	 *
	 * @param fadeAmount
	 *            a value in [0f, 1f] to be scaled
	 * @return whether or not the amount changed
	 */
	public final boolean setDimmedAmount(final float fadeAmount) {
		// With the default maximum of 0.5, a fade of 1 gives 0.5 and a fade of 0.4 gives 0.2. The
		// result is compared exactly with the stored amount.
		final float amount = fadeAmount * this.mMaxDimAmount;
		boolean changed = false;
		if (amount != this.mDimAmount) {
			this.mDimAmount = amount;
			changed = true;
		}
		return changed;
	}

	/**
	 * Returns a filter that dims the colour components by the current dim amount scaled by alpha.
	 *
	 * @param alpha
	 *            the alpha
	 * @return ColorFilter that dims the colour components, or null if the scaled amount is outside 0..255
	 */
	public final ColorFilter getColorFilter(final int alpha) {
		// Grouping by 8 bit value in order to use as key into SparseArray.
		final int componentIntensity = (int) (this.mDimAmount * alpha);
		ColorFilter colorFilter = null;
		if (componentIntensity >= 0 && componentIntensity <= 0xff) {
			colorFilter = FILTERS.get(componentIntensity);
			if (colorFilter == null) {
				final int amount = color8bitDimmed(componentIntensity);
				// Multiplies each channel by 255 minus the intensity and adds nothing: a dim of
				// 0.5 at alpha 255 gives intensity 127 and multiplier 128.
				colorFilter = new LightingColorFilter(Color.rgb(amount, amount, amount), 0);
				FILTERS.put(componentIntensity, colorFilter);
			}
		}
		return colorFilter;

	}

	private static int color8bitDimmed(final int componentIntensity) {
		return 0xff - componentIntensity;
	}
}
