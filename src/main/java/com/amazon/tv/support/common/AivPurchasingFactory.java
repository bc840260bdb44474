package com.amazon.tv.support.common;

import android.content.Context;

/**
 * A factory for generating instances of AivPurchasing.
 */
public final class AivPurchasingFactory {
  /**
   * Stored as passed in, so this factory holds the caller's context for its lifetime.
   */
  public final Context mContext;

  public AivPurchasingFactory(Context context) {
    mContext = context;
  }
}
