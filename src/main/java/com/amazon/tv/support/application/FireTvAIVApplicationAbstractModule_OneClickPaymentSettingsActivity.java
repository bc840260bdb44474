/*
 * Declares a Dagger subcomponent that injects OneClickPaymentSettingsActivity through
 * AndroidInjector. Naming it in the module's subcomponents lets the application's dispatching
 * injector find a factory for that activity.
 */
package com.amazon.tv.support.application;

import com.amazon.tv.support.purchase.oneclicksettings.OneClickPaymentSettingsActivity;
import dagger.android.AndroidInjector;

/**
 * This module declares the subcomponent that binds an Android component to the DI framework.
 */

@dagger.Module(
    subcomponents = FireTvAIVApplicationAbstractModule_OneClickPaymentSettingsActivity.OneClickPaymentSettingsActivitySubcomponent.class
)
public abstract class FireTvAIVApplicationAbstractModule_OneClickPaymentSettingsActivity {

  /**
   * Private, because the class only carries module annotations and is never instantiated.
   */
  private FireTvAIVApplicationAbstractModule_OneClickPaymentSettingsActivity() {
  }

  public interface OneClickPaymentSettingsActivitySubcomponent extends AndroidInjector<OneClickPaymentSettingsActivity> {
    interface Factory extends AndroidInjector.Factory<OneClickPaymentSettingsActivity> {
    }
  }
}
