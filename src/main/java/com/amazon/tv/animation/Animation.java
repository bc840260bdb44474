package com.amazon.tv.animation;

import com.amazon.tv.util.FrameTime;
import com.amazon.tv.util.Releasable;

import java.util.concurrent.TimeUnit;

/**
 * An Animation manages the progress of an Interpolator over time. The member function update()
 * advances the animation and returns the state of the interpolator at the current time.
 *
 * The Animation can be locked to either real time (i.e., wall-clock) or frame time, which
 * advances by a fixed step of 1/60 s on every update.
 *
 * Timing: each update advances the animation by the elapsed time, clamped to a maximum step.
 */
public abstract class Animation implements Releasable {

  /**
   * Conversions from seconds: MAX_UPDATE_TIMESTEP_NS is 100,000,000 ns (0.1 s) and
   * FRAME_UPDATE_TIME_NS is round(1e9 / 60) = 16,666,667 ns.
   */
  public static final long NANOS_PER_SEC = TimeUnit.SECONDS.toNanos(1);
  public static final long MAX_UPDATE_TIMESTEP_NS = Math.round((double)NANOS_PER_SEC * 0.1);
  public static final long FRAME_UPDATE_TIME_NS = Math.round((double)NANOS_PER_SEC * (1.0 / 60.0));

  /**
   * Static, so setting it switches every Animation to frame time, whatever its own mFrameLock
   * says.
   */
  public static boolean DEBUG_FORCE_FRAME_LOCK = false;

  public IInterpolator mInterpolator;
  public long mAnimTimeNs;
  public long mDurationNs;
  public long mFrameTimeNs;
  public long mRawTimeNs = 0;
  public boolean mFrameLock;


  /**
   * For pooled animations: setInterpolator, setDuration and reset() make it ready.
   */
  protected Animation() {
  }

  public Animation(IInterpolator tween, float durationInSeconds) {
    this(tween, durationInSeconds, false);
  }

  public Animation(IInterpolator tween, float durationInSeconds, boolean frameLocked) {
    super();
    mInterpolator = tween;
    // The cast truncates, so 0.5 s becomes 500,000,000 ns.
    mDurationNs = (long) (durationInSeconds * NANOS_PER_SEC);
    mAnimTimeNs = 0;
    mFrameTimeNs = 0;
    mFrameLock = frameLocked;
    mRawTimeNs = rawTimeNs ();
  }

  /**
   * Primes the frame clock on the calling (UI) thread, whose Choreographer it reads.
   */
  public static void init() {
    FrameTime.getNanos();
  }

  /**
   * The velocity of the given animation at its current time, 0 for none. A sequence answers with
   * its current part.
   */
  public static float initialVelocity(Animation animation) {
    if (animation instanceof AnimationSequence) {
      return initialVelocity(((AnimationSequence) animation).mCurrentAnimation);
    }
    return animation == null || animation.mInterpolator == null ? 0
        : animation.mInterpolator.velocity((double) animation.mAnimTimeNs / NANOS_PER_SEC);
  }

  public void setInterpolator(IInterpolator interpolator) {
    mInterpolator = interpolator;
  }

  public void setDuration(float durationInSeconds) {
    mDurationNs = (long) (durationInSeconds * NANOS_PER_SEC);
  }

  public boolean isComplete() {
    // A negative duration is never reported as complete.
    return mDurationNs < 0 ? false : mAnimTimeNs >= mDurationNs;
  }

  @Override
  public void release() {
  }

  public void reset() {
    mAnimTimeNs = 0;
    mFrameTimeNs = 0;
    mRawTimeNs = rawTimeNs ();
  }

  public float update() {

    // Increment frame timer by a fixed amount
    mFrameTimeNs += FRAME_UPDATE_TIME_NS;

    // Compute the delta based on the real or frame time, depending on what is being timed
    long delta = rawTimeNs() - mRawTimeNs;
    // The raw clock takes the full delta before clamping, so time beyond the clamp is dropped, not
    // carried forward. A 0.5 s stall moves the animation by only 0.1 s.
    mRawTimeNs += delta;

    // Clamp delta to a max value, then update the animation time with a clamped delta
    delta = Math.min(delta, MAX_UPDATE_TIMESTEP_NS);
    mAnimTimeNs += delta;

    // If the animation is done, clamp the animation time to the animation duration
    if (mAnimTimeNs > mDurationNs) {
      mAnimTimeNs = mDurationNs;
    }

    // Sample the tween at the animation's current time
    double nominalTime = (double) mAnimTimeNs / (double) NANOS_PER_SEC;
    float realizedValue = mInterpolator.position(nominalTime);

    return realizedValue;
  }

  public final long rawTimeNs () {
    return (mFrameLock || DEBUG_FORCE_FRAME_LOCK) ? (long) mFrameTimeNs : FrameTime.getNanos();
  }
}
