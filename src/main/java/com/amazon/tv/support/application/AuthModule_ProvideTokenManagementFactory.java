/*
 * Dagger factory that exposes AuthModule.provideTokenManagement as a Provider; get and the static
 * helper call the module each time, leaving caching to the wrapper the component puts around this
 * factory.
 */
package com.amazon.tv.support.application;

import com.amazon.identity.auth.device.api.TokenManagement;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuthModule_ProvideTokenManagementFactory implements Factory<TokenManagement> {
  public final AuthModule module;

  public AuthModule_ProvideTokenManagementFactory(AuthModule module) {
    this.module = module;
  }

  @Override
  public TokenManagement get() {
    return provideTokenManagement(module);
  }

  public static AuthModule_ProvideTokenManagementFactory create(AuthModule module) {
    return new AuthModule_ProvideTokenManagementFactory(module);
  }

  public static TokenManagement provideTokenManagement(AuthModule instance) {
    // A null token manager from the module throws NullPointerException with this message instead
    // of being handed on.
    return Preconditions.checkNotNull(instance.provideTokenManagement(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
