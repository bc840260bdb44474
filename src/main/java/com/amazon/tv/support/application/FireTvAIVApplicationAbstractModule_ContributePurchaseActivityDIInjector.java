package com.amazon.tv.support.application;

import com.amazon.tv.support.purchase.PurchaseActivityDI;
import dagger.android.AndroidInjector;

/**
 * This module declares the subcomponent that binds an Android component to the DI framework.
 */

@dagger.Module(
    subcomponents = FireTvAIVApplicationAbstractModule_ContributePurchaseActivityDIInjector.PurchaseActivityDISubcomponent.class
)
public abstract class FireTvAIVApplicationAbstractModule_ContributePurchaseActivityDIInjector {

  private FireTvAIVApplicationAbstractModule_ContributePurchaseActivityDIInjector() {
  }

  /**
   * Declared as a subcomponent in the module annotation above. Dagger creates it through the
   * nested Factory.
   */
  public interface PurchaseActivityDISubcomponent extends AndroidInjector<PurchaseActivityDI> {
    interface Factory extends AndroidInjector.Factory<PurchaseActivityDI> {
    }
  }
}
