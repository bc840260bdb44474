/*
 * Constant-acceleration motion from position 0: position is v0·t + a·t²/2 and velocity is v0 +
 * a·t. Decelerate relies on it.
 */
package com.amazon.tv.animation;

// Motion with constant acceleration starting at position 0
public final class SimpleMotion implements IInterpolator {
  public SimpleMotion(float _v0, float _a) {
    s0 = 0;
    v0 = _v0;
    a = _a;
  }

  @Override
  public float position(double time) {
    return (float)(s0 + v0 * time + (1/2.0d) * a * time * time);
  }

  @Override
  public float velocity(double time) {
    return (float)(v0 + a * time);
  }

  private final float v0, a, s0;
}
