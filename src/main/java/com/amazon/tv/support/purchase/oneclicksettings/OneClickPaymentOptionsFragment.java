/*
 * Builds the payment fix-up screen inside OneClickPaymentSettingsActivity. onCreateView inflates
 * the layout, takes the view callback and metrics reporter from the host activity, and binds the
 * cancel button. When a ViewModel parcelable is in the arguments, it also fills the title, message
 * and instrument list. The list is a RecyclerView inflated from a ViewStub and fed by
 * PaymentInstrumentsAdapter, which reads the ViewModel's instrument array by position and forwards
 * a tap to onPaymentSelected on the activity's callback. The host must be
 * OneClickPaymentSettingsActivity, since the context is cast to it.
 */
package com.amazon.tv.support.purchase.oneclicksettings;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.leanback.app.BaseFragment;
import com.amazon.tv.support.R;
import com.amazon.tv.support.common.MetricReportThreadHandler;
import com.amazon.tv.support.metrics.MinervaMetrics$FireTvAivProxyOneClickFixUp;
import com.amazon.tv.support.metrics.clickstream.model.Entry;

import org.apache.commons.lang3.StringUtils;

/**
 * This fragment manages the user interaction with the group of payment methods.
 * It shows an error message at the top followed by zero or more payment instruments
 * and a cancel button that finishes the activity.
 */
public class OneClickPaymentOptionsFragment extends BaseFragment {

  public static final String TAG = OneClickPaymentOptionsFragment.class.getSimpleName();

  /**
   * Taken from the cast context in onCreateView; the cancel handler uses it to report and finish.
   */
  public OneClickPaymentSettingsActivity mActivity;

  /**
   * Handed to the adapter so a tap on an instrument reaches the activity.
   */
  public OneClickPaymentSettingsActivity.OneClickView mPaymentSettingsView;
  public IMetricsReporter mMetricsReporter;

  /**
   * Set by initDefaultViewElements, which must run before initDefaultHandlers and before any
   * ViewModel binding.
   */
  public TextView mTitleTextView;
  public TextView mDescriptionTextView;
  public View mClickableCancelView;

  @Nullable
  @Override
  public View onCreateView(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    final View rootView =
        inflater.inflate(R.layout.one_click_payment_settings_fragment, container, false);

    // The cast throws ClassCastException if this fragment is hosted by any other context.
    mActivity = (OneClickPaymentSettingsActivity) getContext();
    mPaymentSettingsView = mActivity.getOneClickView();
    mMetricsReporter = mActivity.getMetricsReporter();

    // Order matters: initDefaultHandlers attaches a listener to mClickableCancelView, which is
    // null until initDefaultViewElements has run.
    initDefaultViewElements(rootView);
    initDefaultHandlers();

    // Missing arguments or a missing "ViewModel" key both give null.
    final OneClickPaymentSettingsController.ViewModel viewModel = getArguments() != null? (OneClickPaymentSettingsController.ViewModel) getArguments().getParcelable("ViewModel") : null;

    // With no view model, the screen keeps the layout's defaults and a working cancel button, with
    // no instrument list and no focus request.
    if (viewModel == null) {
      Log.d(TAG, "Null view model passed to the OneClickPaymentOptionsFragment in onCreateView.");
      return rootView;
    }

    inflateViewsWithViewModel(rootView, viewModel);
    // Focus starts on cancel rather than on the first instrument.
    mClickableCancelView.requestFocus();
    return rootView;
  }

  public final void inflateViewsWithViewModel(
          @NonNull final View rootView,
          @NonNull final OneClickPaymentSettingsController.ViewModel viewModel) {

    mTitleTextView.setText(viewModel.getTitle());
    mDescriptionTextView.setText(viewModel.getMessage());
    initRecyclerView(rootView, viewModel);
  }

  /**
   * Records the cancel counter and a pageTouch clickstream entry with the current time in
   * milliseconds, then finishes the host activity.
   */
  public final void initDefaultHandlers() {
    mClickableCancelView.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                MetricReportThreadHandler.recordCounterMetric(mMetricsReporter, MinervaMetrics$FireTvAivProxyOneClickFixUp.ONE_CLICK_FIXUP_CANCELED);
                mActivity.reportClickStream(Entry.HIT_TYPE.PAGE_TOUCH.toString(),
                                            Entry.ACTION.ONE_CLICK_FIXUP_CANCELED.toString(),
                                            System.currentTimeMillis());
                mActivity.finish();
              }
            });
  }

  public final void initDefaultViewElements(
           @NonNull final View view) {
    mTitleTextView = view.findViewById(R.id.title_text);
    mDescriptionTextView = view.findViewById(R.id.description_text);

    mClickableCancelView = view.findViewById(R.id.cancel_button_layout);
  }

  public final void initRecyclerView(
          @NonNull final View parentView,
          @NonNull final OneClickPaymentSettingsController.ViewModel viewModel) {
    // A ViewStub can be inflated only once, so this must run at most once for a given root view.
    final ViewStub stub = parentView.findViewById(R.id.instruments_recyclerview_stub);
    RecyclerView recyclerView = (RecyclerView) stub.inflate();

    final RecyclerView.Adapter adapter =
            new PaymentInstrumentsAdapter(
                    mPaymentSettingsView,
                    viewModel);
    recyclerView.setAdapter(adapter);
    // Declares that item changes do not resize the RecyclerView itself.
    recyclerView.setHasFixedSize(true);
  }

  /**
   * Keeps the ViewModel rather than a copy of its array. The item count and each bound row are
   * read from getInstruments() at call time.
   */
  public static class PaymentInstrumentsAdapter
          extends RecyclerView.Adapter<PaymentInstrumentsAdapter.ViewHolder> {
    public final OneClickPaymentSettingsController.ViewModel mViewModel;
    public final OneClickPaymentSettingsController.IOneClickPaymentSettingsControllerView mPaymentControllerView;

    public PaymentInstrumentsAdapter(
            @NonNull OneClickPaymentSettingsActivity.OneClickView paymentControllerView,
            @NonNull final OneClickPaymentSettingsController.ViewModel viewModel) {
      mViewModel = viewModel;
      mPaymentControllerView = paymentControllerView;
    }

    /**
     * The listener is set again on every bind, so a recycled holder always selects the instrument
     * now at its position.
     */
    @Override
    public void onBindViewHolder(PaymentInstrumentsAdapter.ViewHolder holder, final int position) {
      final OneClickPaymentInstrument instrument = mViewModel.getInstruments()[position];

      holder.mInstrumentView.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  mPaymentControllerView.onPaymentSelected(instrument);
                }
              });

      holder.mInstrumentNameTextView.setText(instrument.getName());
      holder.mInstrumentDescriptionTextView.setText(instrument.getDescription());

      // A non-empty value is formatted with the instrument_expiration_description string.
      // OneClickJsonParser has already turned an expiration of "/" into "", so that case takes the
      // else branch. Setting "" there also clears text left in a recycled holder.
      if (!StringUtils.isEmpty(instrument.getExpirationDate())) {
        holder.mInstrumentExpirationTextView.setText(
            holder
                .itemView
                .getResources()
                .getString(
                    R.string.instrument_expiration_description, instrument.getExpirationDate()));
      } else {
        // The expiration date may be null or empty.
        holder.mInstrumentExpirationTextView.setText("");
      }
    }

    @NonNull
    @Override
    public PaymentInstrumentsAdapter.ViewHolder onCreateViewHolder(
            @NonNull final ViewGroup parent, int viewType) {
      // Inflated with attachToRoot false because RecyclerView attaches item views itself.
      final View recyclerViewItemLayout =
              LayoutInflater.from(parent.getContext()).inflate(R.layout.one_click_instrument, parent, false);

      return new ViewHolder(recyclerViewItemLayout);
    }

    @Override
    public int getItemCount() {
      return mViewModel.getInstruments().length;
    }

    /**
     * Looks up the row's views once per holder, so binding only sets text and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
      public final View mInstrumentView;
      public final TextView mInstrumentNameTextView;
      public final TextView mInstrumentDescriptionTextView;
      public final TextView mInstrumentExpirationTextView;

      public ViewHolder(@NonNull final View itemView) {
        super(itemView);

        itemView.setClickable(true);
        mInstrumentView = itemView.findViewById(R.id.instrument_layout);
        mInstrumentNameTextView = itemView.findViewById(R.id.name_text);
        mInstrumentDescriptionTextView = itemView.findViewById(R.id.description_text);
        mInstrumentExpirationTextView = itemView.findViewById(R.id.expiration_text);

        // Adds an accessibility extra marking the expiration text as a date, with both key and
        // value taken from string resources.
        mInstrumentExpirationTextView.setAccessibilityDelegate(
            new View.AccessibilityDelegate() {
              @Override
              public void onInitializeAccessibilityNodeInfo(
                  View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Resources resources = itemView.getResources();
                info.getExtras()
                    .putString(
                        resources.getString(R.string.accessibility_view_type),
                        resources.getString(R.string.accessibility_type_date));
              }
            });
      }
    }
  }
}
