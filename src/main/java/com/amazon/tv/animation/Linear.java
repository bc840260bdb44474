package com.amazon.tv.animation;

/**
 * Moves at a constant speed: position(t) = speed * t + start.
 */
public class Linear implements IInterpolator {
  public final float mSpeed;
  public final float mStart;

  public Linear(float speed, float start) {
    mSpeed = speed;
    mStart = start;
  }

  @Override
  public float position(double seconds) {
    return (float) (mSpeed * seconds + mStart);
  }

  @Override
  public float velocity(double seconds) {
    return mSpeed;
  }
}
