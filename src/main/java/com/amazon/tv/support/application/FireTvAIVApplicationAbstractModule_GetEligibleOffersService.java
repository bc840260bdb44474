package com.amazon.tv.support.application;

import com.amazon.tv.support.subscription.GetEligibleOffersService;
import dagger.android.AndroidInjector;

/**
 * This module declares the subcomponent that binds an Android component to the DI framework.
 */

@dagger.Module(
    subcomponents = FireTvAIVApplicationAbstractModule_GetEligibleOffersService.GetEligibleOffersServiceSubcomponent.class
)
public abstract class FireTvAIVApplicationAbstractModule_GetEligibleOffersService {

  private FireTvAIVApplicationAbstractModule_GetEligibleOffersService() {
  }

  /**
   * Declared as a subcomponent in the module annotation above. Dagger creates it through the
   * nested Factory.
   */
  public interface GetEligibleOffersServiceSubcomponent extends AndroidInjector<GetEligibleOffersService> {
    interface Factory extends AndroidInjector.Factory<GetEligibleOffersService> {
    }
  }
}
