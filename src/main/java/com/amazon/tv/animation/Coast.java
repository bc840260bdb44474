package com.amazon.tv.animation;

/**
 * A Coast animation moves at a constant speed over a period of time.
 */
public class Coast extends Animation {

  public Coast(IInterpolator tween, float durationInSeconds, boolean frameLocked)
  {
    super(tween, durationInSeconds, frameLocked);
  }

  /**
   * Wraps a Linear interpolator that starts at x1 and moves x0 per second. Each update() samples
   * it at the elapsed seconds.
   */
  public static Coast coast(float durationInSeconds, float x0, float x1, boolean frameLocked) {
    Linear tween = new Linear(x0, x1);
    Coast coast = new Coast(tween, durationInSeconds, frameLocked);
    return coast;
  }

  /**
   * Carries on from where the given animation has got to, at the speed it has reached.
   */
  public static Coast transition(float durationInSeconds, Animation from) {
    float position = from.mInterpolator.position((double) from.mAnimTimeNs / NANOS_PER_SEC);
    return new Coast(new Linear(initialVelocity(from), position), durationInSeconds, false);
  }
}
