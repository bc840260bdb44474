/*
 * Builds constant-deceleration motion from position 0 that comes to rest exactly at finalPosition,
 * taking its starting speed from another animation or from a given value.
 */
package com.amazon.tv.animation;

final public class Decelerate extends Animation {
  /**
   * Decelerate allows you to provide just a final position, and lets itself calculate the constraints.
   */
  public static Decelerate transition(float finalPosition, Animation from) {
    return transition(finalPosition, initialVelocity(from));
  }

  public static Decelerate transition(float finalPosition, float initialVelocity) {
    float duration = 0;
    float acceleration = 0;
    // A near-zero distance keeps acceleration and duration at zero, so there is no division by
    // zero.
    if (Math.abs(finalPosition) > 0.000001f) {
      // For v0=4 and finalPosition=8: acceleration is -16/16 = -1 and duration is 4, and the
      // position at t=4 is 16 - 8 = 8.
      acceleration = -initialVelocity*initialVelocity / (2*(finalPosition));
      duration = -initialVelocity / acceleration;
    }

    return new Decelerate(new SimpleMotion(initialVelocity, acceleration), duration);
  }

  private Decelerate(IInterpolator interp, float duration) {
    super(interp, duration);
    mDuration = duration;
  }

  public final float mDuration;
}
