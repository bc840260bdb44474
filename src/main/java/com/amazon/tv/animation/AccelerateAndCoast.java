package com.amazon.tv.animation;

final public class AccelerateAndCoast extends AnimationSequence {
  private AccelerateAndCoast(float duration, float finalVelocity, Animation animationToReplace) {
    mCurrentAnimation = Accelerate.transition(duration, finalVelocity, animationToReplace);
    // A maximal duration means the coast phase effectively never completes.
    mCoastDuration = Float.MAX_VALUE;
  }

  public static AccelerateAndCoast transition(float duration, float finalVelocity, Animation animationToReplace) {
    return new AccelerateAndCoast(duration, finalVelocity, animationToReplace);
  }

  /**
   * Advances the animation. Returns the newest interpolated value of the animation after it has
   * been advanced to the current time.
   */
  @Override
  public final float update() {
    // This frame's position comes from the animation that was current before any switch, and Coast
    // takes over from the next update.
    float position = mCurrentAnimation.update();
    // mSteadyState makes the switch to Coast happen at most once.
    if ( !mSteadyState && mCurrentAnimation.isComplete() ) {
      mSteadyState = true;
      mCurrentAnimation = Coast.transition(mCoastDuration, mCurrentAnimation);
    }
    return position;
  }

  private boolean mSteadyState = false;
  private final float mCoastDuration;
}
