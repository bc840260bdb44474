/*
 * Renders a two-plan subscription offer from a parcelable view model, which comes from saved state
 * first and otherwise from the fragment arguments. The first plan fills one logo and title pair
 * and the second plan fills the other. The titles, offer body and terms are parsed as HTML. Both
 * buttons use handlers owned by the hosting activity, and the model is saved again so a recreated
 * fragment can restore it.
 */
package com.amazon.tv.support.subscription;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.support.R;

public class DualOfferSubscriptionFragment extends Fragment {

    private static final String TAG = DualOfferSubscriptionFragment.class.getSimpleName();

    /**
     * Set by casting getActivity() in onCreateView, so the host must be an
     * OnDeviceSubscriptionActivity or the cast throws ClassCastException.
     */
    private OnDeviceSubscriptionActivity activity;

    private ImageView backgroundImage;
    private ImageView primeLogoImage;
    private TextView primePlanTitleText;
    private ImageView thirdPartyLogoImage;
    private TextView thirdPartyPlanTitleText;
    private TextView offerBodyText;
    private TextView acceptButton;
    private TextView moreWaysToSubscribeButton;
    private TextView offerTermsText;

    /**
     * Kept after onCreateView so onSaveInstanceState can write the same model back.
     */
    private OnDeviceSubscriptionController.ViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.i(TAG, "Creating single offer fragment");

        View ret = inflater.inflate(R.layout.fragment_dual_offer_subscription, container, false);

        activity = (OnDeviceSubscriptionActivity) getActivity();

        backgroundImage = (ImageView) ret.findViewById(R.id.background_image);
        primeLogoImage = (ImageView) ret.findViewById(R.id.prime_plan_logo);
        primePlanTitleText = (TextView) ret.findViewById(R.id.prime_plan_title);
        thirdPartyLogoImage = (ImageView) ret.findViewById(R.id.third_party_plan_logo);
        thirdPartyPlanTitleText = (TextView) ret.findViewById(R.id.third_party_plan_title);
        offerBodyText = (TextView) ret.findViewById(R.id.offer_body);
        acceptButton = (TextView) ret.findViewById(R.id.accept_button);
        moreWaysToSubscribeButton = (TextView) ret.findViewById(R.id.more_ways_to_subscribe_button);
        offerTermsText = (TextView) ret.findViewById(R.id.offer_terms);

        // Saved state takes priority over arguments, so a recreated fragment shows the model it
        // last saved; both reads use the key "ViewModel", which onSaveInstanceState writes.
        if (savedInstanceState != null) {
            this.viewModel = savedInstanceState.getParcelable("ViewModel");
        } else if (getArguments() != null) {
            this.viewModel = getArguments().getParcelable("ViewModel");
            Log.i(TAG, "Loaded view model from args: " + this.viewModel);
        }

        // With no model from either source, the activity's errorLoading is called and no view is
        // returned.
        if (viewModel == null) {
            activity.errorLoading();
            return null;
        }

        // The plans list must hold at least two entries: index 0 feeds the first column and index
        // 1 the second, and get throws IndexOutOfBoundsException on a shorter list.
        final OnDeviceSubscriptionController.ViewModel.Plan primePlan = viewModel.plans.get(0);
        primeLogoImage.setImageBitmap(primePlan.logoImageBitmap);
        primePlanTitleText.setText(Html.fromHtml(primePlan.planTitle));

        final OnDeviceSubscriptionController.ViewModel.Plan thirdPartyPlan = viewModel.plans.get(1);
        thirdPartyLogoImage.setImageBitmap(thirdPartyPlan.logoImageBitmap);
        thirdPartyPlanTitleText.setText(Html.fromHtml(thirdPartyPlan.planTitle));

        offerBodyText.setText(Html.fromHtml(viewModel.offerBody));

        // The button label is set as plain text, unlike the HTML-parsed fields around it.
        acceptButton.setText(viewModel.acceptButtonText);
        offerTermsText.setText(Html.fromHtml(viewModel.offerTerms));

        backgroundImage.setImageBitmap(viewModel.backgroundImageBitmap);

        acceptButton.setOnClickListener(activity.acceptOfferHandler);
        moreWaysToSubscribeButton.setOnClickListener(activity.moreWaysToSubscribeHandler);

        Log.i(TAG, "Dual Offer Fragment Rendered");
        // Focus starts on the accept button, so directional navigation begins there.
        acceptButton.requestFocus();
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("ViewModel", this.viewModel);
        super.onSaveInstanceState(outState);
    }
}
