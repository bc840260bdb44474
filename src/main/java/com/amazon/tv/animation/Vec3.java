package com.amazon.tv.animation;

/**
 * Three floats, used as the constraint and coefficient vectors of the motion solvers.
 */
public final class Vec3 {
  /**
   * Shared scratch space for a 3x3 matrix, so the solvers allocate nothing per transition.
   */
  public static final float[] sMat3x3Values = new float[9];

  public float x;
  public float y;
  public float z;

  public Vec3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
