/*
 * Builds an animation whose velocity moves from the current velocity of another animation to a
 * target velocity over a fixed duration. It solves a small linear system with Android's Matrix and
 * feeds the result into a Quartic that starts at position zero.
 */
package com.amazon.tv.animation;

import android.graphics.Matrix;

public final class Accelerate extends Animation {
  /**
   * Calculates parameters to accelerate from the velocity of the given animation to finalVelocity
   * over the given duration.
   */
  public static Accelerate transition(float duration, float finalVelocity, Animation from) {
    float initialVelocity = initialVelocity(from);

    Vec3 constraints = new Vec3(
      finalVelocity - initialVelocity,
      0,
      0
    );

    Matrix constraintMatrix = new Matrix();
    // Row one makes the velocity gain x·T² + y·T equal the velocity change; row two makes the
    // ending acceleration 2x·T + y zero.
    constraintMatrix.setValues(new float[]{
      duration*duration, duration, 0,
      2*duration, 1, 0,
      0, 0, 1
    });
    // Solve the constraints for the polynomial coefficients
    constraintMatrix.invert(constraintMatrix);
    float[] inverse = new float[9];
    constraintMatrix.getValues(inverse);
    Vec3 coefficients = new Vec3(
      inverse[0]*constraints.x + inverse[1]*constraints.y + inverse[2]*constraints.z,
      inverse[3]*constraints.x + inverse[4]*constraints.y + inverse[5]*constraints.z,
      inverse[6]*constraints.x + inverse[7]*constraints.y + inverse[8]*constraints.z
    );

    // Dividing by 3 and 2 makes the Quartic's velocity x·t² + y·t + v0. For T=1 and a change of 2,
    // x=-2 and y=4, so velocity rises to v0+2 with zero acceleration at t=1.
    return new Accelerate(
      new Quartic(0, coefficients.x/3, coefficients.y/2, initialVelocity, 0),
      duration
    );
  }

  private Accelerate(IInterpolator interp, float duration) {
    super(interp, duration);
  }
}
