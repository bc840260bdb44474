/*
 * Lets the component obtain an AuthenticationMethodFactory from FireTvAIVApplicationModule, which
 * needs a Context. The constructor and create keep the module and a Context provider. Each get
 * resolves the provider at that moment and passes the context to the static
 * provideAuthenticationMethodFactory. That method calls the module method and rejects a null
 * result.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FireTvAIVApplicationModule_ProvideAuthenticationMethodFactoryFactory implements Factory<AuthenticationMethodFactory> {
  public final FireTvAIVApplicationModule module;

  public final Provider<Context> contextProvider;

  public FireTvAIVApplicationModule_ProvideAuthenticationMethodFactoryFactory(
      FireTvAIVApplicationModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthenticationMethodFactory get() {
    // The context is fetched from the provider on every call, not captured when the factory is
    // built.
    return provideAuthenticationMethodFactory(module, contextProvider.get());
  }

  public static FireTvAIVApplicationModule_ProvideAuthenticationMethodFactoryFactory create(
      FireTvAIVApplicationModule module, Provider<Context> contextProvider) {
    return new FireTvAIVApplicationModule_ProvideAuthenticationMethodFactoryFactory(module, contextProvider);
  }

  public static AuthenticationMethodFactory provideAuthenticationMethodFactory(
      FireTvAIVApplicationModule instance, Context context) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null.
    return Preconditions.checkNotNull(instance.provideAuthenticationMethodFactory(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
