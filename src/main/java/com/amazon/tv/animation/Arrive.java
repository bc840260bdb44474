/*
 * Fits a quartic so motion starts at a position with a velocity and ends at finalPosition with
 * zero velocity and zero acceleration after the duration. Instances come from a static pool and
 * are returned on release. Every call shares static scratch buffers, so concurrent calls would
 * overwrite each other's intermediate values.
 */
package com.amazon.tv.animation;

import android.graphics.Matrix;

/**
 * A quartic motion that starts at a position with a given velocity and comes to rest at a final
 * position. Instances are pooled in a cache.
 */
public class Arrive extends Animation {
  /**
   * The pool is keyed by Arrive.class, which transition compares against the exact runtime class
   * of the animation being replaced.
   */
  private static final AnimationCache<Arrive> sAnimationCache =
    new AnimationCache<Arrive>(Arrive.class, new AnimationCache.AnimationFactory<Arrive>() {
      @Override
      public Arrive create() {
        return new Arrive();
      }
    });
  /**
   * Scratch storage reused by every transition call to avoid allocation.
   */
  private static final Vec3 sVec3 = new Vec3(0,0,0);
  private static final Matrix sMatrix = new Matrix();
  private static final float[] sMatrixValues = new float[9];

  public static Arrive transition(float duration, float position, float finalPosition, Animation animationToReplace) {
    return transition(duration, position, finalPosition, 0, animationToReplace);
  }

  public static Arrive transition(float duration, float position, float finalPosition, Animation frameMotion, Animation animationToReplace) {

    // If frameMotion is also the animation being replaced, it is not released here. The
    // five-argument overload reuses or releases that one, so a single object is not released
    // twice.
    if (frameMotion != animationToReplace) {
      if (null != frameMotion) {
        frameMotion.release();
      }
    }

    float velocity = initialVelocity(frameMotion);
    return transition(duration, position, finalPosition, velocity, animationToReplace);
  }

  public static Arrive transition(float duration, float position, float finalPosition, float velocity, Animation animationToReplace) {
    // The constraints are: velocity change -v brings velocity to zero, ending acceleration 0, and
    // the displacement beyond v·T reaching finalPosition.
    sVec3.x = 0 - velocity;
    sVec3.y = 0;
    sVec3.z = finalPosition - position - velocity*duration;


    sMatrix.reset();
    // Rows give the velocity gain, the ending acceleration and the displacement beyond v·T, in
    // terms of x=4a, y=3b and z=2c.
    sMatrixValues[0] = duration*duration*duration;
    sMatrixValues[1] = duration*duration;
    sMatrixValues[2] = duration;
    sMatrixValues[3] = 3*duration*duration;
    sMatrixValues[4] = 2*duration;
    sMatrixValues[5] = 1;
    sMatrixValues[6] = duration*duration*duration*duration/4;
    sMatrixValues[7] = duration*duration*duration/3;
    sMatrixValues[8] = duration*duration/2;
    sMatrix.setValues(sMatrixValues);
    sMatrix.invert(sMatrix);
    // Multiply the inverted matrix with the constraints
    sMatrix.getValues(Vec3.sMat3x3Values);
    float[] inverse = Vec3.sMat3x3Values;
    float x = inverse[0]*sVec3.x + inverse[1]*sVec3.y + inverse[2]*sVec3.z;
    float y = inverse[3]*sVec3.x + inverse[4]*sVec3.y + inverse[5]*sVec3.z;
    float z = inverse[6]*sVec3.x + inverse[7]*sVec3.y + inverse[8]*sVec3.z;
    sVec3.x = x;
    sVec3.y = y;
    sVec3.z = z;

    // Dividing by 4, 3 and 2 turns the solved x, y and z back into the polynomial's a, b and c.
    IInterpolator quartic = new Quartic(sVec3.x/4, sVec3.y/3, sVec3.z/2, velocity, position);
    // Reuse the replaced animation when it is an Arrive, otherwise take one from the cache
    Arrive arrive;
    if (animationToReplace != null) {
      // An Arrive being replaced is reconfigured in place and keeps its slot in mUsedAnimations.
      // Any other animation is released and a pooled Arrive is used instead.
      if (sAnimationCache.mGenericType.equals(animationToReplace.getClass())) {
        arrive = (Arrive)animationToReplace;
        arrive.setInterpolator(quartic);
        arrive.setDuration(duration);
        arrive.reset();
        return arrive;
      }
      animationToReplace.release();
    }
    // An empty pool falls back to the factory, so transition always returns an instance.
    if (sAnimationCache.mFreeAnimations.isEmpty()) {
      arrive = sAnimationCache.mAnimationFactory.create();
    } else {
      arrive = sAnimationCache.mFreeAnimations.remove(sAnimationCache.mFreeAnimations.size() - 1);
    }
    sAnimationCache.mUsedAnimations.add(arrive);
    arrive.setInterpolator(quartic);
    arrive.setDuration(duration);
    arrive.reset();
    return arrive;
  }

  @Override
  public final void release() {
    // Only instances tracked as used go back to the pool. The size check runs before adding, so
    // the free list can reach 26: at 25 one more is kept, and at 26 it is dropped.
    if (sAnimationCache.mUsedAnimations.remove(this)
        && sAnimationCache.mFreeAnimations.size() <= sAnimationCache.mDesiredSize) {
      sAnimationCache.mFreeAnimations.add(this);
    }
  }

  /**
   * Private, so new instances only come from the pool's factory.
   */
  private Arrive() {
  }
}
