/*
 * Lets the component obtain the application Context from FireTvAIVApplicationModule. get delegates
 * to the static provideApplicationContext, which calls the module method and rejects null. create
 * and the constructor only store the module; the context is read when get runs.
 */
package com.amazon.tv.support.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FireTvAIVApplicationModule_ProvideApplicationContextFactory implements Factory<Context> {
  public final FireTvAIVApplicationModule module;

  public FireTvAIVApplicationModule_ProvideApplicationContextFactory(
      FireTvAIVApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideApplicationContext(module);
  }

  public static FireTvAIVApplicationModule_ProvideApplicationContextFactory create(
      FireTvAIVApplicationModule module) {
    return new FireTvAIVApplicationModule_ProvideApplicationContextFactory(module);
  }

  public static Context provideApplicationContext(FireTvAIVApplicationModule instance) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null.
    return Preconditions.checkNotNull(instance.provideApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
