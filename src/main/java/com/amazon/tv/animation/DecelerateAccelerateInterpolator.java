/*
 * Maps animation progress through two curves joined at 0.142: a steep rise first, then a power
 * curve that keeps increasing.
 */
package com.amazon.tv.animation;

import android.view.animation.Interpolator;

public final class DecelerateAccelerateInterpolator implements Interpolator  {

  @Override
  public float getInterpolation(float input) {
    // Piecewise curve split at the inflection point
    if (input < mInflectionPoint) {
      return (float)((1 - Math.pow(0.792 - input, 8)) - 0.85);
    } else {
      return (float)(0.08835 + Math.pow(input, 1.8));
    }
  }
  private final float mInflectionPoint = 0.142f;
}
