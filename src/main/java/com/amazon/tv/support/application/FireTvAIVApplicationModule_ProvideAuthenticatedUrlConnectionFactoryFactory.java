/*
 * Lets the component obtain an AuthenticatedUrlConnectionFactory from FireTvAIVApplicationModule.
 * get delegates to the static provideAuthenticatedUrlConnectionFactory, which calls the module
 * method and rejects a null result. The constructor and create only store the module, so each get
 * asks the module for a new connection factory.
 */
package com.amazon.tv.support.application;

import com.amazon.tv.utils.AuthenticatedUrlConnectionFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FireTvAIVApplicationModule_ProvideAuthenticatedUrlConnectionFactoryFactory implements Factory<AuthenticatedUrlConnectionFactory> {
  public final FireTvAIVApplicationModule module;

  public FireTvAIVApplicationModule_ProvideAuthenticatedUrlConnectionFactoryFactory(
      FireTvAIVApplicationModule module) {
    this.module = module;
  }

  @Override
  public AuthenticatedUrlConnectionFactory get() {
    return provideAuthenticatedUrlConnectionFactory(module);
  }

  public static FireTvAIVApplicationModule_ProvideAuthenticatedUrlConnectionFactoryFactory create(
      FireTvAIVApplicationModule module) {
    return new FireTvAIVApplicationModule_ProvideAuthenticatedUrlConnectionFactoryFactory(module);
  }

  public static AuthenticatedUrlConnectionFactory provideAuthenticatedUrlConnectionFactory(
      FireTvAIVApplicationModule instance) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null, so no null factory reaches HttpManager.
    return Preconditions.checkNotNull(instance.provideAuthenticatedUrlConnectionFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
