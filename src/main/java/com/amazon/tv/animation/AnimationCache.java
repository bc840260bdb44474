/*
 * Pools animations made by a factory and fills the pool with 25 at construction. Arrive takes from
 * mFreeAnimations, records live instances in mUsedAnimations and returns them on release, using
 * mDesiredSize as the cap.
 */
package com.amazon.tv.animation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AnimationCache<T extends Animation> {
  public interface AnimationFactory<T extends Animation> {
    T create();
  }
  public AnimationCache(Class<T> genericType, AnimationFactory<T> factory) {
    mAnimationFactory = factory;
    mFreeAnimations = new ArrayList<T>(25);
    mDesiredSize = 25;
    mGenericType = genericType;

    for (int cur = 0; cur < 25; cur++) {
      mFreeAnimations.add(mAnimationFactory.create());
    }
  }

  private static final String TAG = AnimationCache.class.getSimpleName();
  final AnimationFactory<T> mAnimationFactory;
  final ArrayList<T> mFreeAnimations;
  final Set<T> mUsedAnimations = new HashSet<T>();
  final int mDesiredSize;
  final Class mGenericType;
  private static int COUNT = 0;
}
