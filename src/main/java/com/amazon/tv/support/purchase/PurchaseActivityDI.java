package com.amazon.tv.support.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.support.R;
import com.amazon.tv.support.common.MetricReportThreadHandler;
import com.amazon.tv.support.metrics.MinervaMetrics$FireTvAivProxy;
import com.amazon.tv.support.purchase.oneclicksettings.OneClickPaymentSettingsActivity;

import dagger.android.AndroidInjection;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The activity that proxies purchases to PVDE. On success it returns RESULT_OK. If the failure
 * can be fixed by choosing another payment method, it opens OneClickPaymentSettingsActivity;
 * otherwise the error message is shown to the user and the activity finishes.
 */
public class PurchaseActivityDI extends Activity {

  public static final String TAG = PurchaseActivityDI.class.getSimpleName();
  /**
   * The purchase screen is found by ACTION_VIEW on this URI, not by a class name.
   */
  public static final Uri INTENT_PVDE_PURCHASE_URI = Uri.parse("firebat://tvod-purchase");

  // True between onResume and onPause; results arrive before onResume, so none is gated on it.
  public boolean mIsActivityResumed = false;
  // Set when the purchase app is started, so onResume starts it once; cleared when the fix-up
  // screen returns OK, so the next onResume starts the purchase again.
  public boolean mPurchaseStarted = false;

  public Context mContext;
  public IMetricsReporter mMetricsReporter;
  public CustomerAttributeStore mCustomerAttributeStore;
  public PurchaseErrorResponseHandler mPurchaseErrorResponseHandler;
  /**
   * Zero means no attempt is being timed. onResume sets it when it launches the purchase, and
   * emitPurchaseTimeMetric resets it after recording.
   */
  public long mPurchaseStartTimestamp = 0;

  // Incoming Request Codes
  private static final int FIRST_PVDE_REQUEST_CODE = 0;
  /**
   * Code 0 tags results from the fix-up screen and code 1 results from the purchase screen;
   * onActivityResult ignores any other code.
   */
  private static final int PVDE_PURCHASE_REQUEST_CODE = 1;

  /**
   * Uses the full data URI of the starting intent as the purchase id and stamps the current time.
   * The permission argument limits delivery to receivers holding com.amazon.avod.SDK_ACCESS.
   * Without intent data, it only logs and sends nothing.
   */
  public final void broadcastPurchaseNotification(@NonNull final String action) {
    if (getIntent() == null || getIntent().getData() == null) {
      Log.e(
          TAG,
          "Bad data provided for the intent to start this activity."
              + " Please look into manifest to see the correct data.");
      return;
    }
    final Intent intent = new Intent(action);
    intent.putExtra("tvodPurchaseId", getIntent().getData().toString());
    intent.putExtra("tvodPurchaseTimestampMs", System.currentTimeMillis());
    mContext.sendBroadcast(intent, "com.amazon.avod.SDK_ACCESS");
  }

  /**
   * The dialog is not cancelable, so only its button closes it, and that button finishes the
   * activity; every path through this dialog ends the activity.
   */
  public void displayExitError(@NonNull final String title, @NonNull final String message) {
    new AlertDialog.Builder(PurchaseActivityDI.this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setNeutralButton(
            getString(R.string.error_ok),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                PurchaseActivityDI.this.finish();
              }
            })
        .create()
        .show();
  }

  /**
   * Example: a start at 1000 ms and a result at 3500 ms record 2500 ms, sent as 2,500,000,000 ns.
   * Resetting to zero means only the first result after a start is timed.
   */
  public final void emitPurchaseTimeMetric() {
    if (mPurchaseStartTimestamp == 0) {
      return;
    }

    final long timeTakenMillis = System.currentTimeMillis() - mPurchaseStartTimestamp;
    Log.i(TAG, "Purchase result received after " + timeTakenMillis + " msec");
    MetricReportThreadHandler.recordDurationMetric(
        mMetricsReporter,
        MinervaMetrics$FireTvAivProxy.PURCHASE_COMPLETION_TIME,
        TimeUnit.MILLISECONDS.toNanos(timeTakenMillis));
    mPurchaseStartTimestamp = 0;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.i(
        TAG,
        "Received activity result: RequestCode: " + requestCode + ", ResultCode: " + resultCode);

    // A non-OK result from the fix-up screen ends the activity; after an OK result from it the
    // onResume that follows starts the purchase again.
    if (requestCode == FIRST_PVDE_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
      finish();
    } else if (requestCode == FIRST_PVDE_REQUEST_CODE) {
      mPurchaseStarted = false;
    }

    final int pvdeRequest = PVDE_PURCHASE_REQUEST_CODE;

    if (requestCode == pvdeRequest) {
      if (resultCode == Activity.RESULT_OK) {
        purchaseSuccess();
      } else if (resultCode == Activity.RESULT_CANCELED) {
        finish();
      } else {
        // Any of these extras may be absent and read as null. purchaseFailure then falls back to
        // the generic dialog or skips the fix-up check.
        final String errorCode = data.getStringExtra("errorCode");
        final String errorActionType = data.getStringExtra("errorActionType");
        final String errorTitle = data.getStringExtra("title");
        final String errorMessage = data.getStringExtra("message");

        purchaseFailure(errorCode, errorActionType, errorTitle, errorMessage);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection runs before super.onCreate, so the injected fields are set before any lifecycle
    // callback reads them.
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onPause() {
    super.onPause();
    mIsActivityResumed = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    mIsActivityResumed = true;

    // Runs on every resume, even after the purchase has started. A result map containing the error
    // key is taken to mean no account, and the dialog shown here finishes the activity.
    if (mCustomerAttributeStore
        .peekAttribute("primaryAccount", "PFM")
        .containsKey("error_code_key")) {
      Log.e(TAG, "No account logged in. Cannot complete purchase without account information");
      showErrorDialog();
      return;
    }

    if (getIntent() == null
        || getIntent().getData() == null
        || getIntent().getData().getQueryParameter("asin") == null) {
      Log.e(
          TAG,
          "Required intent parameters to purchase activity not passed (Intent or Data or ASIN "
              + "null). Showing error message to customer. This could happen if AivComrade is "
              + "receiving null ASIN from the server.");

      // The error dialog finishes the activity when dismissed.
      showErrorDialog();
    } else if (!mPurchaseStarted) {
      mPurchaseStarted = true;
      broadcastPurchaseNotification("com.amazon.tv.aivproxy.PURCHASE_STARTED_NOTIFICATION");
      final Intent intent = getIntent();

      // The ASIN query parameter becomes the offerId extra; for example, ...?asin=X sends offerId
      // "X".
      final String offerID = intent.getData().getQueryParameter("asin");

      Log.i(TAG, "Starting purchase request with PVDE and param: OfferID: " + offerID);
      mPurchaseStartTimestamp = System.currentTimeMillis();
      // pconApplied is copied from the starting intent and defaults to false when that extra is
      // absent.
      final boolean pconApplied = intent.getBooleanExtra("pconApplied", false);
      final Intent pvdeIntent = new Intent(Intent.ACTION_VIEW, INTENT_PVDE_PURCHASE_URI);
      pvdeIntent.putExtra("offerId", offerID);
      pvdeIntent.putExtra("pconApplied", pconApplied);
      startActivityForResult(pvdeIntent, PVDE_PURCHASE_REQUEST_CODE);
    }
  }

  /**
   * Timing and the error counter are always recorded; the fix-up screen or dialog only follows
   * while not finishing. It runs from onActivityResult, which comes before onResume.
   */
  public final void purchaseFailure(
      String ErrorCode, String ErrorActionType, String ErrorTitle, String ErrorMessage) {
    emitPurchaseTimeMetric();

    Log.e(
        TAG,
        String.format(
            "Purchase failure: ErrorCode: %s ErrorActionType: %s ErrorTile: %s ErrorMessage: %s",
            ErrorCode, ErrorActionType, ErrorTitle, ErrorMessage));

    // The counter is picked from AIV_PURCHASE_ERROR by the error code, so each code can be counted
    // separately.
    MetricReportThreadHandler.recordCounterMetric(
        mMetricsReporter, MinervaMetrics$FireTvAivProxy.AIV_PURCHASE_ERROR.get(ErrorCode));

    if (isFinishing()) {
      return;
    }

    // The fix-up screen opens only for a non-null action type listed in the resource array. Its
    // result returns under code 0 and is handled at the top of onActivityResult.
    if (ErrorActionType != null
        && mPurchaseErrorResponseHandler.shouldShowPaymentFixUpActivity(ErrorActionType)) {
      Log.i(
          TAG,
          "Purchase failure is recoverable with OneClickPaymentSettingsActivity."
              + " Starting activity");
      final Intent oneClickFixActivityIntent =
          new Intent(mContext, OneClickPaymentSettingsActivity.class);
      oneClickFixActivityIntent.putExtra("title", ErrorTitle);
      oneClickFixActivityIntent.putExtra("message", ErrorMessage);

      startActivityForResult(oneClickFixActivityIntent, FIRST_PVDE_REQUEST_CODE);
    } else {
      Log.e(TAG, "Purchase failure is unrecoverable. Showing error message and returning failure");
      // Uses the server's title and message only when both are present; otherwise the generic
      // error strings are shown.
      if (ErrorTitle != null && ErrorMessage != null) {
        displayExitError(ErrorTitle, ErrorMessage);
      } else {
        showErrorDialog();
      }
    }
  }

  /**
   * Records the timing and success counter and broadcasts success, then sets RESULT_OK before
   * finish so the caller receives OK rather than the default cancel.
   */
  public final void purchaseSuccess() {
    emitPurchaseTimeMetric();
    Log.i(TAG, "Purchase successful. Returning finishing activity with OK result");

    MetricReportThreadHandler.recordCounterMetric(
        mMetricsReporter, MinervaMetrics$FireTvAivProxy.AIV_PURCHASE_SUCCESS);

    broadcastPurchaseNotification(
        "com.amazon.tv.aivproxy.PURCHASE_SUCCESS_NOTIFICATION");
    setResult(Activity.RESULT_OK);
    PurchaseActivityDI.this.finish();
  }

  /**
   * Treats a failure as recoverable by an exact, case-sensitive match of the action type against
   * the trigger_payment_options_screen_list string array. The Context is injected through the
   * constructor.
   */
  public static class PurchaseErrorResponseHandler {
    public Context mContext;

    @Inject
    public PurchaseErrorResponseHandler(Context context) {
      mContext = context;
    }
    public boolean shouldShowPaymentFixUpActivity(@NonNull final String ErrorActionType) {
      return ArrayUtils.contains(
          mContext.getResources().getStringArray(R.array.trigger_payment_options_screen_list),
          ErrorActionType);
    }
  }

  /**
   * Shows the Error Dialog.
   */
  public final void showErrorDialog() {
    // The counter is recorded even when the activity is already finishing; only the dialog is
    // skipped.
    MetricReportThreadHandler.recordCounterMetric(mMetricsReporter, MinervaMetrics$FireTvAivProxy.CLIENT_PURCHASE_ERROR);

    if (isFinishing()) {
      return;
    }

    displayExitError(getString(R.string.attention_title), getString(R.string.loading_activity_error_no_retry));
  }

  /**
   * Method-injection setter called by Dagger through PurchaseActivityDI_MembersInjector during
   * AndroidInjection.inject.
   */
  @Inject
  public void setIMetricsReporter(final IMetricsReporter metricsReporter) {
    mMetricsReporter = metricsReporter;
  }

  @Inject
  public void setPurchaseErrorResponseHandler(PurchaseErrorResponseHandler purchaseErrorResponseHandler) {
    mPurchaseErrorResponseHandler = purchaseErrorResponseHandler;
  }

  @Inject
  public void setContext(final Context context) {
    mContext = context;
  }

  @Inject
  public void setCustomerAttributeStore(CustomerAttributeStore customerAttributeStore) {
    mCustomerAttributeStore = customerAttributeStore;
  }

}
