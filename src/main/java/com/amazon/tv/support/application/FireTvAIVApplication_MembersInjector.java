/*
 * Fills FireTvAIVApplication's dependencies through two static helpers. One writes the
 * mapAccountManager field directly; the other passes a DispatchingAndroidInjector to the
 * application's setter.
 */
package com.amazon.tv.support.application;

import com.amazon.identity.auth.device.api.MAPAccountManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

@SuppressWarnings({"all", "deprecation"})
public abstract class FireTvAIVApplication_MembersInjector implements MembersInjector {

  public static void injectMapAccountManager(FireTvAIVApplication instance,
      MAPAccountManager mapAccountManager) {
    // Direct field write, so mapAccountManager must remain accessible from this package rather
    // than private.
    instance.mapAccountManager = mapAccountManager;
  }

  public static void injectSetDispatchingActivityInjector(FireTvAIVApplication instance,
      DispatchingAndroidInjector injector) {
    instance.setDispatchingActivityInjector(injector);
  }
}
