package com.amazon.tv.support.subscription.model.customeronboardingservice;

/**
 * POJO encapsulating Presentable Eligible Offers Response
 */
public abstract class PresentableGetEligibleOffersResponse {

}
