/*
 * Supplies AVODPurchaseHandlerFactory instances to Dagger. The three providers are stored at
 * construction. Each get() call asks them for a Context, an AivPurchasingFactory and an
 * AmazonProfileManager, in that order, and passes the values to a new AVODPurchaseHandlerFactory.
 */
package com.amazon.tv.support.purchase;

import android.content.Context;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.tv.support.common.AivPurchasingFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class AVODPurchaseHandlerFactory_Factory implements Factory<AVODPurchaseHandlerFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<AivPurchasingFactory> aivPurchasingFactoryProvider;

  private final Provider<AmazonProfileManager> amazonProfileManagerProvider;

  public AVODPurchaseHandlerFactory_Factory(Provider<Context> contextProvider,
      Provider<AivPurchasingFactory> aivPurchasingFactoryProvider,
      Provider<AmazonProfileManager> amazonProfileManagerProvider) {
    this.contextProvider = contextProvider;
    this.aivPurchasingFactoryProvider = aivPurchasingFactoryProvider;
    this.amazonProfileManagerProvider = amazonProfileManagerProvider;
  }

  @Override
  public AVODPurchaseHandlerFactory get() {
    // Every call yields a distinct factory, and the values are passed on exactly as the providers
    // return them.
    return new AVODPurchaseHandlerFactory(contextProvider.get(), aivPurchasingFactoryProvider.get(), amazonProfileManagerProvider.get());
  }
}
