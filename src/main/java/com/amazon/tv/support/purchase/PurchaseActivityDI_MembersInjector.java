/*
 * Static helpers that apply each injected dependency to a PurchaseActivityDI by calling its
 * matching @Inject setter. Each takes the target instance and one value and does nothing else, so
 * the setter's own code decides what is stored. PurchaseActivityDI.onCreate triggers this through
 * AndroidInjection.inject, before super.onCreate.
 */
package com.amazon.tv.support.purchase;

import android.content.Context;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;

import dagger.MembersInjector;

@SuppressWarnings("nullness")
public abstract class PurchaseActivityDI_MembersInjector
    implements MembersInjector<PurchaseActivityDI> {

  public static void injectSetIMetricsReporter(
    PurchaseActivityDI instance, IMetricsReporter mMetricsReporter) {
    instance.setIMetricsReporter(mMetricsReporter);
  }

  public static void injectSetCustomerAttributeStore(
      PurchaseActivityDI instance, CustomerAttributeStore mCustomerAttributeStore) {
    instance.setCustomerAttributeStore(mCustomerAttributeStore);
  }

  public static void injectSetPurchaseErrorResponseHandler(
      PurchaseActivityDI instance,
      PurchaseActivityDI.PurchaseErrorResponseHandler mPurchaseErrorResponseHandler) {
    instance.setPurchaseErrorResponseHandler(mPurchaseErrorResponseHandler);
  }

  public static void injectSetContext(PurchaseActivityDI instance, Context mContext) {
    instance.setContext(mContext);
  }
}
