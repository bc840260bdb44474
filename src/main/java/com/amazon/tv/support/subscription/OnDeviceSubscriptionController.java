/*
 * Drives an offer screen. loadOffers binds the offers service, whose callbacks fill the shared
 * ViewModel on a background executor and post view updates to the UI thread. acceptOffer then
 * sends a subscribe request built from that ViewModel and tells the view whether it succeeded.
 * Clickstream events go to the data collection service with retries, and timings and counters
 * collect in one concurrent metric event that finish records. The isFinished flag set by finish
 * keeps later results away from the view, and acceptOffer depends on the offer token, payment
 * instrument and accept ref marker set while the offer is populated.
 */
package com.amazon.tv.support.subscription;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.tv.metrics.ISessionIdManager;
import com.amazon.tv.support.common.RetryStrategyFactory;
import com.amazon.tv.support.common.RetryingCallable;
import com.amazon.tv.support.common.UrlToBitmapAdapter;
import com.amazon.tv.support.common.exceptions.ClickstreamValidationException;
import com.amazon.tv.support.metrics.PmetMetrics;
import com.amazon.tv.support.metrics.clickstream.DataCollectionServiceHandler;
import com.amazon.tv.support.metrics.clickstream.model.ClickStreamRequest;
import com.amazon.tv.support.metrics.clickstream.model.Entry;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableSubscribeOfferRequest;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableSubscribeOfferResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Controller class for the ODS activity. Manages network requests and populates {@link
 * com.amazon.tv.support.subscription.OnDeviceSubscriptionController.ViewModel} with the data
 * returned from service requests.
 */
public class OnDeviceSubscriptionController {
	/**
	 * Used as the log tag, as the metric event's name and as the name of the counter added in the
	 * constructor.
	 */
	static final String TAG = OnDeviceSubscriptionController.class.getSimpleName();

	// Extracts the plan title embedded in a single-plan offer body
	static final Pattern pattern = Pattern.compile("<planTitle>(.*?)</planTitle>");

	/**
	 * Set by finish; logError, UpdateViewRunnable and the accept-success post all check it before
	 * touching the view.
	 */
	final AtomicBoolean isFinished;
	/**
	 * Set by EligibleOffersCallback on the first successful response; a later success throws.
	 */
	final AtomicBoolean hasAttemptedToLoadData;
	/**
	 * Written in place by PopulateOfferRunnable on the executor thread, then handed to the view by
	 * UpdateViewRunnable after the post.
	 */
	final ViewModel viewModel;
	final Executor asyncTaskExecutor;
	final Handler uiThreadHandler;
	final View view;
	private final CustomerOnboardingServiceHandler customerOnboardingServiceHandler;
	final DataCollectionServiceHandler dataCollectionServiceHandler;
	private final ISessionIdManager sessionIdManager;
	private final UrlToBitmapAdapter urlToBitmapAdapter;

	// ref markers reported with clickstream events and the accept request
	final String offerRefMarker;
	/**
	 * Filled from the first offer's ref during population, and null until then; it is sent as the
	 * ref of the accept request and its clickstream event.
	 */
	String acceptOfferRefMarker;

	/**
	 * Wall-clock milliseconds at construction, sent as the ue start value of every clickstream
	 * entry.
	 */
	final long activityStartTimeStamp;

	/**
	 * Copied from the response's clickstream data when it is present; recordClickstream sends
	 * "UNKNOWN" while they are null.
	 */
	String pageType;
	String subPageType;

	/** Metrics */
	final PmetMetrics mMetrics;
	final MetricEvent mMetricEvent;
	/**
	 * nanoTime stamps set at loadOffers, at service connection and at offer display; each timer
	 * that reads one is skipped while it is still null.
	 */
	Long mGetEligibleOffersNanos;
	Long mServiceConnectionNanos;
	Long mOfferDisplayNanos;
	/**
	 * Saved by loadOffers so that acceptOffer can add its per-benefit counter.
	 */
	String mBenefitType;

	final OfferServiceConnection offerServiceConnection;

	/**
	 * Fields are written and read back in the same order; changing one side without the other
	 * corrupts every field after it.
	 */
	protected static class ViewModel implements Parcelable {

		List<Plan> plans;
		String paymentInstrumentId;
		Bitmap backgroundImageBitmap;
		String offerBody;
		String offerTerms;
		String offerToken;
		String acceptButtonText;
		boolean purchaseProtected;

		static class Plan implements Parcelable {
			Bitmap logoImageBitmap;
			String planTitle;
			String planType;

			@Override
			public String toString() {
				return "Plan{" +
						"logoImageBitmap=" + logoImageBitmap +
						", planTitle='" + planTitle + '\'' +
						", planType='" + planType + '\'' +
						'}';
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(final Parcel dest, final int flags) {
				// The order must match the Parcel constructor: logo, then title, then type.
				dest.writeParcelable(logoImageBitmap, flags);
				dest.writeString(planTitle);
				dest.writeString(planType);
			}

			private Plan(final Parcel in) {
				logoImageBitmap = in.readParcelable(Bitmap.class.getClassLoader());
				planTitle = in.readString();
				planType = in.readString();
			}

			public static final Creator<Plan> CREATOR = new Creator() {
				@Override
				public Object createFromParcel(final Parcel source) {
					return new Plan(source);
				}

				@Override
				public Object[] newArray(final int size) {
					return new Plan[size];
				}
			};

			/**
			 * Used by PopulateOfferRunnable, which fills the fields one by one.
			 */
			Plan() {
				super();
			}
		}

		@Override
		public String toString() {
			return "ViewModel{" +
					"plans=" + plans +
					", paymentInstrumentId='" + paymentInstrumentId + '\'' +
					", backgroundImageBitmap=" + backgroundImageBitmap +
					", offerBody='" + offerBody + '\'' +
					", offerTerms='" + offerTerms + '\'' +
					", offerToken='" + offerToken + '\'' +
					", acceptButtonText='" + acceptButtonText + '\'' +
					'}';
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			// writeList stores each Plan with its class, so readList can rebuild them through
			// Plan's CREATOR using Plan's class loader.
			dest.writeList(plans);
			dest.writeString(paymentInstrumentId);
			dest.writeParcelable(backgroundImageBitmap, flags);
			dest.writeString(offerBody);
			dest.writeString(offerTerms);
			dest.writeString(offerToken);
			dest.writeString(acceptButtonText);
			// The boolean travels as the string "true" or "false" and is parsed back by
			// Boolean.valueOf, which reads any other string as false.
			dest.writeString(String.valueOf(purchaseProtected));
		}

		private ViewModel(final Parcel in) {
			// The list is created first because readList appends into the list it is given.
			plans = new ArrayList<>();
			in.readList(plans, Plan.class.getClassLoader());
			paymentInstrumentId = in.readString();
			backgroundImageBitmap = in.readParcelable(Bitmap.class.getClassLoader());
			offerBody = in.readString();
			offerTerms = in.readString();
			offerToken = in.readString();
			acceptButtonText = in.readString();
			purchaseProtected = Boolean.valueOf(in.readString());
		}

		private ViewModel() {
			super();
		}

		public static final Creator<ViewModel> CREATOR = new Creator() {
			@Override
			public Object createFromParcel(final Parcel source) {
				return new ViewModel(source);
			}

			@Override
			public Object[] newArray(final int size) {
				return new ViewModel[size];
			}
		};
	}

	/**
	 * Implemented by the screen: updateView receives the filled ViewModel, successfulSignup
	 * follows an accepted offer, and errorLoading is called by logError.
	 */
	interface View {
		void updateView(ViewModel viewModel);

		void successfulSignup();

		void errorLoading();
	}

	/**
	 * Stamps the start time, creates the concurrent metric event named by TAG from the metrics
	 * proxy and counts one construction against it; the metrics argument must carry its proxy and
	 * program.
	 */
	OnDeviceSubscriptionController(final View view,
								   final String offerRefMarker,
								   final CustomerOnboardingServiceHandler customerOnboardingServiceHandler,
								   final DataCollectionServiceHandler dataCollectionServiceHandler,
								   final Executor asyncTaskExecutor,
								   final Handler uiThreadHandler,
								   final ISessionIdManager sessionIdManager,
								   final UrlToBitmapAdapter urlToBitmapAdapter,
								   final PmetMetrics metrics,
								   final OfferServiceConnection offerServiceConnection) {
		this.view = view;
		this.offerRefMarker = offerRefMarker;
		this.customerOnboardingServiceHandler = customerOnboardingServiceHandler;
		this.dataCollectionServiceHandler = dataCollectionServiceHandler;
		this.asyncTaskExecutor = asyncTaskExecutor;
		this.uiThreadHandler = uiThreadHandler;
		this.sessionIdManager = sessionIdManager;
		this.urlToBitmapAdapter = urlToBitmapAdapter;

		isFinished = new AtomicBoolean(false);
		hasAttemptedToLoadData = new AtomicBoolean(false);
		viewModel = new ViewModel();

		activityStartTimeStamp = System.currentTimeMillis();

		mMetrics = metrics;
		this.offerServiceConnection = offerServiceConnection;
		mMetricEvent = mMetrics.mProxy.createConcurrentMetricEvent(mMetrics.mProgram, TAG);
		mMetricEvent.addCounter(TAG, 1);
	}

	/** Starts loading: binds the offers service, which hands the benefit's offers to EligibleOffersCallback. */
	public final void loadOffers(final String benefitType) {
		// Both values are stored before binding, because the callbacks and UpdateViewRunnable read
		// them later.
		mBenefitType = benefitType;
		mGetEligibleOffersNanos = System.nanoTime();
		// The call chain runs ServiceConnectionCallback, then the bound service, then
		// EligibleOffersCallback with the same benefit type.
		offerServiceConnection.getEligibleOffersService(new ServiceConnectionCallback(this, benefitType, new EligibleOffersCallback(this, benefitType)));
	}

	/** Ends the screen's work: later results are only logged, and the screen's metric event is recorded. */
	public final void finish() {
		// The flag is set before recording, so runnables already posted will skip the view.
		isFinished.set(true);
		mMetrics.mProxy.record(mMetricEvent);
	}

	/**
	 * Logs the message with its optional exception and calls errorLoading only while the instance
	 * isn't finished; callers include the UI thread, the executor and the service callback.
	 */
	static void logError(final OnDeviceSubscriptionController instance, final String msg, final Exception e) {
		Log.e(TAG, msg, e);
		if (!instance.isFinished.get()) {
			instance.view.errorLoading();
		}
	}

	/**
	 * Sends one page-hit entry tagged with tag, covering ue to ld, and blocks the calling thread
	 * while RetryingCallable retries ClickstreamValidationException and IOException under the DCS
	 * retry strategy. A final failure is logged at info level and never reaches the caller or the
	 * view.
	 */
	static void recordClickstream(final OnDeviceSubscriptionController instance, final long ue, final long ld, final String tag, final String action, final String refMarker) {
		final ClickStreamRequest request = new ClickStreamRequest();
		final Entry entry = new Entry();
		entry.ue = ue;
		entry.ld = ld;
		entry.pageType = instance.pageType == null ? "UNKNOWN" : instance.pageType;
		entry.subPageType = instance.subPageType == null ? "UNKNOWN" : instance.subPageType;
		entry.refMarker = refMarker;
		entry.hitType = Entry.HIT_TYPE.PAGE_HIT.toString();
		// Each request holds exactly one entry with exactly one tag.
		entry.tags = Collections.singletonList(tag);
		entry.action = action;
		request.entryList = Collections.singletonList(entry);

		try {
			RetryingCallable.retryingCall(new RecordClickstreamCallable(instance, request),
					RetryStrategyFactory.buildDCSRetryStrategy(),
					Arrays.asList(ClickstreamValidationException.class, IOException.class));
		} catch (Exception e) {
			Log.i(TAG, "Unable to log clickstream via DCS", e);
		}
	}

	/**
	 * Combines fixed client fields with the token and payment instrument from the ViewModel; a new
	 * random requestId makes every accept attempt a distinct request.
	 */
	static PresentableSubscribeOfferRequest createAcceptRequest(final OnDeviceSubscriptionController instance) {
		final PresentableSubscribeOfferRequest presentableSubscribeOfferServiceRequest = new PresentableSubscribeOfferRequest();
		presentableSubscribeOfferServiceRequest.client = "eleven";
		presentableSubscribeOfferServiceRequest.clientVersion = "V1";
		presentableSubscribeOfferServiceRequest.offerToken = instance.viewModel.offerToken;
		presentableSubscribeOfferServiceRequest.paymentInstrumentId = instance.viewModel.paymentInstrumentId;
		presentableSubscribeOfferServiceRequest.sessionId = instance.sessionIdManager.getSessionId();
		presentableSubscribeOfferServiceRequest.requestId = UUID.randomUUID().toString();
		presentableSubscribeOfferServiceRequest.ref = instance.acceptOfferRefMarker;
		return presentableSubscribeOfferServiceRequest;
	}

	/**
	 * Adds the accept timer and benefit counter on the calling thread, then moves the network call
	 * to the executor.
	 */
	public final void acceptOffer() {
		if (mOfferDisplayNanos != null) {
			mMetricEvent.addTimer("OfferAcceptTime", PmetMetrics.timeSince(mOfferDisplayNanos));
		}
		if (mBenefitType != null) {
			mMetricEvent.addCounter("OfferAccept_benefit:" + mBenefitType, 1);
		}
		asyncTaskExecutor.execute(new Runnable() {
			@Override
			public final void run() {
				final PresentableSubscribeOfferRequest request = createAcceptRequest(OnDeviceSubscriptionController.this);
				try {
					long nanoTime = System.nanoTime();
					final CustomerOnboardingServiceHandler handler = customerOnboardingServiceHandler;
					// The URL is the device proxy base, the subscribe path and the proxy request
					// parameters; Uri.Builder then encodes and appends the query values.
					final Uri.Builder builder = Uri.parse(handler.aivServiceHandler.getDeviceProxyUrl()
							+ "cdp/acquisition/planOffers/v1/PresentableSubscribeForOffers"
							+ handler.aivServiceHandler.getDeviceProxyRequestParams()).buildUpon();
					builder.appendQueryParameter("client", request.client);
					builder.appendQueryParameter("clientVersion", request.clientVersion);
					builder.appendQueryParameter("primeCampaignId", request.primeCampaignId);
					builder.appendQueryParameter("sessionId", request.sessionId);
					builder.appendQueryParameter("requestId", request.requestId);
					builder.appendQueryParameter("paymentInstrumentId", request.paymentInstrumentId);
					builder.appendQueryParameter("offerToken", request.offerToken);
					builder.appendQueryParameter("ref", request.ref);
					// The GET blocks the executor thread; objectMapper is read as Jackson, whose
					// parse failures are IOExceptions and land in the catch below.
					final String responseBody = handler.httpManager.doGetAndGetResponse(builder.build());
					Log.i(CustomerOnboardingServiceHandler.TAG, "Subscribe returned: " + responseBody);
					final PresentableSubscribeOfferResponse subscribeResponse = handler.objectMapper.readValue(responseBody, PresentableSubscribeOfferResponse.class);
					Log.i(TAG, "Accept offer response: " + subscribeResponse);
					// Recorded only after the response has been parsed.
					mMetricEvent.addTimer("OfferAcceptServerResponseTime", PmetMetrics.timeSince(nanoTime));
					if (StringUtils.equalsIgnoreCase("success", subscribeResponse.status.status)) {
						uiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								// The finished flag is checked again on the UI thread, so a finish
								// between the post and the run suppresses successfulSignup.
								if (!isFinished.get() && "success".equalsIgnoreCase(subscribeResponse.status.status)) {
									view.successfulSignup();
								}
							}
						});
						// Sent after the post on the executor thread, so the retrying call doesn't
						// delay the view.
						recordClickstream(OnDeviceSubscriptionController.this, activityStartTimeStamp, System.currentTimeMillis(), "fireTv3PartyOfferAccepted", Entry.ACTION.PURCHASE.toString(), acceptOfferRefMarker);
					} else {
						logError(OnDeviceSubscriptionController.this, "Server OfferAccept did not return success " + subscribeResponse.status.errorCode, null);
					}
				} catch (final IOException e) {
					// Network and parse failures reach the view through logError.
					logError(OnDeviceSubscriptionController.this, "Error accepting offer.", e);
				}
			}
		});
	}
}
