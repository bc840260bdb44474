package com.amazon.tv.animation;

/**
 * An interpolator maps a time in seconds to a position.
 */
public interface IInterpolator {

  /**
   * Animation.update() passes the elapsed time, clamped to the animation's duration.
   */
  float position(double seconds);

  /**
   * The rate of change of position at the given time, in units per second.
   */
  float velocity(double seconds);
}
