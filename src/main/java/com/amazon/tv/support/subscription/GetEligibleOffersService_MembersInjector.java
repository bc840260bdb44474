/*
 * Dagger member-injection helper that passes the HttpManager to GetEligibleOffersService through
 * its setter. It is reached by AndroidInjection.inject in onCreate, before the handler is built
 * from mHttpManager.
 */
package com.amazon.tv.support.subscription;

import com.amazon.tv.http.HttpManager;

import dagger.MembersInjector;

public abstract class GetEligibleOffersService_MembersInjector
    implements MembersInjector<GetEligibleOffersService> {

  public static void injectSetHttpManager(GetEligibleOffersService instance, HttpManager setHttpManager) {
    instance.setHttpManager(setHttpManager);
  }
}
