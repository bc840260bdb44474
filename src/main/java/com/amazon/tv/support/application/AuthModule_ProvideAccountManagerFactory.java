/*
 * Dagger factory that exposes AuthModule.provideAccountManager as a Provider; get and the static
 * helper both call the module on every use, so caching is left to the wrapper the component puts
 * around this factory.
 */
package com.amazon.tv.support.application;

import com.amazon.identity.auth.device.api.MAPAccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuthModule_ProvideAccountManagerFactory implements Factory<MAPAccountManager> {
  public final AuthModule module;

  public AuthModule_ProvideAccountManagerFactory(AuthModule module) {
    this.module = module;
  }

  @Override
  public MAPAccountManager get() {
    return provideAccountManager(module);
  }

  public static AuthModule_ProvideAccountManagerFactory create(AuthModule module) {
    return new AuthModule_ProvideAccountManagerFactory(module);
  }

  public static MAPAccountManager provideAccountManager(AuthModule instance) {
    // A null from the module throws NullPointerException with this message instead of reaching the
    // injected field.
    return Preconditions.checkNotNull(instance.provideAccountManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
