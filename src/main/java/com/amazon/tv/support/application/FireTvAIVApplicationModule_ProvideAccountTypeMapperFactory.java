/*
 * Lets the component obtain an AccountTypeMapper from FireTvAIVApplicationModule. get delegates to
 * the static provideAccountTypeMapper, which calls the module method and rejects null. The
 * constructor and create only store the module, so no mapper is made until get runs.
 */
package com.amazon.tv.support.application;

import com.amazon.tv.utils.AccountTypeMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FireTvAIVApplicationModule_ProvideAccountTypeMapperFactory implements Factory<AccountTypeMapper> {
  public final FireTvAIVApplicationModule module;

  public FireTvAIVApplicationModule_ProvideAccountTypeMapperFactory(FireTvAIVApplicationModule module) {
    this.module = module;
  }

  @Override
  public AccountTypeMapper get() {
    return provideAccountTypeMapper(module);
  }

  public static FireTvAIVApplicationModule_ProvideAccountTypeMapperFactory create(FireTvAIVApplicationModule module) {
    return new FireTvAIVApplicationModule_ProvideAccountTypeMapperFactory(module);
  }

  public static AccountTypeMapper provideAccountTypeMapper(FireTvAIVApplicationModule instance) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null.
    return Preconditions.checkNotNull(instance.provideAccountTypeMapper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
