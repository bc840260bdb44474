/*
 * Lets the component obtain an AuthUtil.ActorAccessTokenShim from FireTvAIVApplicationModule. get
 * delegates to the static provideActorAccessTokenShim, which calls the module method and rejects
 * null. The constructor and create only keep the module, so each get builds a new shim through the
 * module.
 */
package com.amazon.tv.support.application;

import com.amazon.tv.utils.identity.AuthUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FireTvAIVApplicationModule_ProvideActorAccessTokenShimFactory implements Factory<AuthUtil.ActorAccessTokenShim> {
  public final FireTvAIVApplicationModule module;

  public FireTvAIVApplicationModule_ProvideActorAccessTokenShimFactory(
      FireTvAIVApplicationModule module) {
    this.module = module;
  }

  @Override
  public AuthUtil.ActorAccessTokenShim get() {
    return provideActorAccessTokenShim(module);
  }

  public static FireTvAIVApplicationModule_ProvideActorAccessTokenShimFactory create(
      FireTvAIVApplicationModule module) {
    return new FireTvAIVApplicationModule_ProvideActorAccessTokenShimFactory(module);
  }

  public static AuthUtil.ActorAccessTokenShim provideActorAccessTokenShim(FireTvAIVApplicationModule instance) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null.
    return Preconditions.checkNotNull(instance.provideActorAccessTokenShim(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
