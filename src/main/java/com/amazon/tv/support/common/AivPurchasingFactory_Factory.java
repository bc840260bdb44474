/*
 * Supplies AivPurchasingFactory instances to Dagger by asking the stored Context provider for a
 * Context on each get() call and wrapping it in a new factory.
 */
package com.amazon.tv.support.common;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class AivPurchasingFactory_Factory implements Factory<AivPurchasingFactory> {
  private final Provider<Context> contextProvider;

  public AivPurchasingFactory_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AivPurchasingFactory get() {
    // Each call builds a distinct object, so two calls never share an instance.
    return new AivPurchasingFactory(contextProvider.get());
  }
}
