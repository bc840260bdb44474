/*
 * Runs on the controller's background executor and turns a successful eligible-offers response
 * into the controller's ViewModel. It copies the clickstream page types, loads the background and
 * plan logo bitmaps, and reads the text, token and plans of the first offer. An exception anywhere
 * in that work, including the ones thrown for a missing offer, a missing plan title or an
 * unsupported plan count, goes to logError and ends the run. Otherwise it posts UpdateViewRunnable
 * to the UI thread and then records an offer-rendered clickstream event on this thread.
 */
package com.amazon.tv.support.subscription;

import android.util.Log;

import com.amazon.tv.support.common.UrlToBitmapAdapter;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableGetEligibleOffersResponse;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableOffer;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentablePlan;

import java.util.ArrayList;
import java.util.regex.Matcher;

final class PopulateOfferRunnable implements Runnable {
	final OnDeviceSubscriptionController controller;
	final PresentableGetEligibleOffersResponse response;

	PopulateOfferRunnable(final OnDeviceSubscriptionController controller, final PresentableGetEligibleOffersResponse response) {
		this.controller = controller;
		this.response = response;
	}

	@Override
	public final void run() {
		try {
			// The clickstream block is optional; without it the page types stay null and are
			// reported as "UNKNOWN".
			if (response.clickStream != null) {
				controller.subPageType = response.clickStream.subPageType;
				controller.pageType = response.clickStream.pageType;
			}
			// Only the "1920x1080" image is used, and it is fetched here, off the UI thread.
			controller.viewModel.backgroundImageBitmap = UrlToBitmapAdapter.getBitmap(response.contextualBackground.backgroundImageUrlMap.get("1920x1080"));
			controller.viewModel.paymentInstrumentId = response.paymentInstrumentId;
			controller.viewModel.purchaseProtected = response.purchaseProtected;

			// This check comes after the background and payment fields are written, so a failure
			// leaves the ViewModel partly filled.
			if (response.presentableOffers == null || response.presentableOffers.size() == 0) {
				Log.e(OnDeviceSubscriptionController.TAG, "No presentable offer returned. " + response);
				throw new RuntimeException("No presentable offer");
			}

			// only the first offer is used
			final PresentableOffer offer = response.presentableOffers.get(0);

			// Stored for the ref of the accept request and its clickstream event.
			controller.acceptOfferRefMarker = offer.ref;
			controller.viewModel.offerBody = offer.offerPresentation.body;
			controller.viewModel.offerTerms = offer.offerPresentation.terms;
			controller.viewModel.acceptButtonText = offer.offerPresentation.actionText;
			controller.viewModel.offerToken = offer.offerToken;

			// Because data loads only once per controller, the list is empty when plans are added
			// below.
			if (controller.viewModel.plans == null) {
				controller.viewModel.plans = new ArrayList<>();
			}
			final Matcher matcher;
			// If we have multiple plans
			// the service will return presentablePlans as a list of 2 PresentablePlan's
			if (offer.presentablePlans.size() == 2) {
				for (final PresentablePlan presentablePlan : offer.presentablePlans) {
					final OnDeviceSubscriptionController.ViewModel.Plan plan = new OnDeviceSubscriptionController.ViewModel.Plan();
					plan.planTitle = presentablePlan.planPresentation.title;
					plan.planType = presentablePlan.planType;
					plan.logoImageBitmap = UrlToBitmapAdapter.getBitmap(presentablePlan.planPresentation.logoImageUrlMap.get("1920x1080"));
					controller.viewModel.plans.add(plan);
				}
				// If we have only 1 plan
				// the plan title is embedded in the offer body
			} else if (offer.presentablePlans.size() == 1) {
				final PresentablePlan presentablePlan = offer.presentablePlans.get(0);
				final OnDeviceSubscriptionController.ViewModel.Plan plan = new OnDeviceSubscriptionController.ViewModel.Plan();
				// A null offer body throws here and is reported like any other parse failure.
				matcher = OnDeviceSubscriptionController.pattern.matcher(controller.viewModel.offerBody);
				if (matcher.find()) {
					plan.planTitle = matcher.group(1);
				} else {
					Log.e(OnDeviceSubscriptionController.TAG, "No plan title tag returned for single offer response: " + response);
					throw new RuntimeException("No plan title found");
				}
				// Removes the tagged title so it isn't shown twice, e.g. "Try
				// <planTitle>Gold</planTitle> now" becomes "Try  now"; every copy of that exact
				// tagged text is removed.
				controller.viewModel.offerBody = controller.viewModel.offerBody.replace("<planTitle>" + plan.planTitle + "</planTitle>", "");
				plan.planType = presentablePlan.planType;
				plan.logoImageBitmap = UrlToBitmapAdapter.getBitmap(presentablePlan.planPresentation.logoImageUrlMap.get("1920x1080"));
				controller.viewModel.plans.add(plan);
			} else {
				Log.e(OnDeviceSubscriptionController.TAG, "Unsupported number of plans returned by customer onboarding service: " + response);
				throw new RuntimeException("Invalid response from the service");
			}
		} catch (final Exception e) {
			// The catch also covers runtime errors from null fields; returning skips both the view
			// update and the clickstream event.
			OnDeviceSubscriptionController.logError(controller, "Unable to to parse response", e);
			return;
		}
		// Posted before the clickstream call, so the view isn't kept waiting by its retries.
		controller.uiThreadHandler.post(new UpdateViewRunnable(this));
		OnDeviceSubscriptionController.recordClickstream(controller, controller.activityStartTimeStamp, System.currentTimeMillis(), "fireTv3PartyOfferRendered", null, controller.offerRefMarker);
	}
}
