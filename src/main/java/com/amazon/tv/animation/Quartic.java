/*
 * Evaluates a·t⁴+b·t³+c·t²+d·t+e and its derivative in double precision, then narrows to float.
 * Accelerate and Arrive solve for these coefficients.
 */
package com.amazon.tv.animation;

// ax4 + bx3 + cx2 + dx + e
public final class Quartic implements IInterpolator {
  public Quartic(float _a, float _b, float _c, float _d, float _e) {
    a = _a;
    b = _b;
    c = _c;
    d = _d;
    e = _e;
  }

  @Override
  public float position(double time) {
    return (float)(a*time*time*time*time + b*time*time*time + c*time*time + d*time + e);
  }

  @Override
  public float velocity(double time) {
    // The derivative of position, so velocity matches the curve exactly at every time.
    return (float)(4*a*time*time*time + 3*b*time*time + 2*c*time + d);
  }

  private final float a, b, c, d, e;
}
