/*
 * Dagger factory that exposes AuthModule.provideTokenKeys as a Provider; every get calls the
 * module again, so any reuse of the shim comes from the wrapper the component places around this
 * factory.
 */
package com.amazon.tv.support.application;

import com.amazon.tv.utils.identity.AuthUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuthModule_ProvideTokenKeysFactory implements Factory<AuthUtil.TokenKeysShim> {
  public final AuthModule module;

  public AuthModule_ProvideTokenKeysFactory(AuthModule module) {
    this.module = module;
  }

  @Override
  public AuthUtil.TokenKeysShim get() {
    return provideTokenKeys(module);
  }

  public static AuthModule_ProvideTokenKeysFactory create(AuthModule module) {
    return new AuthModule_ProvideTokenKeysFactory(module);
  }

  public static AuthUtil.TokenKeysShim provideTokenKeys(AuthModule instance) {
    // A null shim from the module throws NullPointerException with this message rather than being
    // injected.
    return Preconditions.checkNotNull(instance.provideTokenKeys(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
