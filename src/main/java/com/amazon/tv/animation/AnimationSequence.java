package com.amazon.tv.animation;

/**
 * An animation made of parts played one after another. Subclasses decide when mCurrentAnimation
 * hands over to the next part; everything else is answered by the current part.
 */
public abstract class AnimationSequence extends Animation {
  protected Animation mCurrentAnimation;

  @Override
  public float update() {
    return mCurrentAnimation.update();
  }

  @Override
  public boolean isComplete() {
    return mCurrentAnimation.isComplete();
  }

  @Override
  public void reset() {
    mCurrentAnimation.reset();
  }

  @Override
  public void release() {
    mCurrentAnimation.release();
  }
}
