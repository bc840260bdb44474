/*
 * Builds the screen for a subscription offer that has exactly one plan, filling text and images
 * from a parcelable view model and wiring both buttons to click handlers held by the hosting
 * activity. The view model is read from saved state when the fragment is recreated, otherwise from
 * the fragment arguments. onSaveInstanceState writes it back under the same "ViewModel" key, so a
 * recreated fragment can find it again. With no view model, the activity is told of a load error
 * and no view is returned.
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

/**
 * Subscription fragment with one single plan to subscribe to.
 */
public class SingleOfferSubscriptionFragment extends Fragment {

    private static final String TAG = SingleOfferSubscriptionFragment.class.getSimpleName();

    private ImageView backgroundImage;
    private ImageView logoImage;
    private TextView offerBodyText;
    private TextView planTitleText;
    private TextView acceptButton;
    private TextView moreWaysToSubscribeButton;

    private TextView offerTermsText;

    private OnDeviceSubscriptionController.ViewModel viewModel;
    /**
     * Set by casting getActivity(); the cast throws ClassCastException if the host is any other
     * activity type.
     */
    private OnDeviceSubscriptionActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "Creating single offer fragment");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_single_offer_subscription, container, false);

        activity = (OnDeviceSubscriptionActivity) getActivity();

        backgroundImage = (ImageView) rootView.findViewById(R.id.background_image);
        logoImage = (ImageView) rootView.findViewById(R.id.plan_logo);
        offerBodyText = (TextView) rootView.findViewById(R.id.offer_body);
        planTitleText = (TextView) rootView.findViewById(R.id.plan_title);
        acceptButton = (TextView) rootView.findViewById(R.id.accept_button);
        moreWaysToSubscribeButton = (TextView) rootView.findViewById(R.id.more_ways_to_subscribe_button);
        offerTermsText = (TextView) rootView.findViewById(R.id.offer_terms);

        // Arguments are read only when there is no saved state at all, so a saved Bundle without
        // the key leaves viewModel null.
        if (savedInstanceState != null) {
            viewModel = savedInstanceState.getParcelable("ViewModel");
        } else if (getArguments() != null) {
            viewModel = getArguments().getParcelable("ViewModel");
            Log.i(TAG, "Loaded view model from args: " + viewModel);
        }

        // Returning null here leaves the fragment with no view, and none of the fields below are
        // filled.
        if (viewModel == null) {
            activity.errorLoading();
            return null;
        }

        // A null plan list or one with two plans takes the else branch: the error is reported but
        // the view is still returned.
        if (viewModel.plans != null && viewModel.plans.size() == 1) {
            OnDeviceSubscriptionController.ViewModel.Plan plan = viewModel.plans.get(0);
            logoImage.setImageBitmap(plan.logoImageBitmap);
            // Body, title and terms go through Html.fromHtml so their markup is rendered, while
            // the button text is set as plain text.
            offerBodyText.setText(Html.fromHtml(viewModel.offerBody));
            planTitleText.setText(Html.fromHtml(plan.planTitle));
            acceptButton.setText(viewModel.acceptButtonText);
            offerTermsText.setText(Html.fromHtml(viewModel.offerTerms));
            backgroundImage.setImageBitmap(viewModel.backgroundImageBitmap);
        } else {
            activity.errorLoading();
        }
        // Listeners are attached in both branches, including the error one.
        acceptButton.setOnClickListener(activity.acceptOfferHandler);
        moreWaysToSubscribeButton.setOnClickListener(activity.moreWaysToSubscribeHandler);

        Log.i(TAG, "Single Offer Fragment Rendered");
        // Initial focus lands on the accept button.
        acceptButton.requestFocus();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        // Uses the same key that onCreateView reads from savedInstanceState.
        instanceState.putParcelable("ViewModel", viewModel);
        super.onSaveInstanceState(instanceState);
    }
}
