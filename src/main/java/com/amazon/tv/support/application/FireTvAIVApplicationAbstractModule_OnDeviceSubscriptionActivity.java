/*
 * Declares a Dagger subcomponent that injects OnDeviceSubscriptionActivity through
 * AndroidInjector. Naming it in the module's subcomponents lets the application's dispatching
 * injector find a factory for that activity.
 */
package com.amazon.tv.support.application;

import com.amazon.tv.support.subscription.OnDeviceSubscriptionActivity;
import dagger.android.AndroidInjector;

/**
 * This module declares the subcomponent that binds an Android component to the DI framework.
 */

@dagger.Module(
    subcomponents = FireTvAIVApplicationAbstractModule_OnDeviceSubscriptionActivity.OnDeviceSubscriptionActivitySubcomponent.class
)
public abstract class FireTvAIVApplicationAbstractModule_OnDeviceSubscriptionActivity {

  /**
   * Private, because the class only carries module annotations and is never instantiated.
   */
  private FireTvAIVApplicationAbstractModule_OnDeviceSubscriptionActivity() {
  }

  public interface OnDeviceSubscriptionActivitySubcomponent extends AndroidInjector<OnDeviceSubscriptionActivity> {
    interface Factory extends AndroidInjector.Factory<OnDeviceSubscriptionActivity> {
    }
  }
}
