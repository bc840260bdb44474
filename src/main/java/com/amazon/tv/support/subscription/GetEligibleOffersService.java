package com.amazon.tv.support.subscription;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.LruCache;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.http.HttpManager;
import com.amazon.tv.metrics.ISessionIdManager;
import com.amazon.tv.metrics.SessionIdManagerProvider;
import com.amazon.tv.parentalcontrols.sdk.Utils;
import com.amazon.tv.support.R;
import com.amazon.tv.support.common.AIVServiceHandler;
import com.amazon.tv.support.common.ObjectMapperFactory;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableGetEligibleOffersRequest;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableGetEligibleOffersResponse;
import com.amazon.tv.util.ResourceMgr;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;

import dagger.android.AndroidInjection;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * A {@link Service} which provides the functionality to make a call to the CustomerOnboardingService to get eligible plans for a user.
 */
public class GetEligibleOffersService extends Service {
    public final static String TAG = "GetEligibleOffersService";
    /**
     * Guards the check-then-act sequences that span both maps. ConcurrentHashMap alone does not
     * make containsKey followed by put atomic.
     */
    public final Object lock = new Object();

    public MAPAccountManager mapAccountManager;
    public SyncEventReceiver syncEventReceiver = new SyncEventReceiver();
    public ISessionIdManager sessionIdManager;
    public CustomerOnboardingServiceHandler customerOnboardingServiceHandler;
    public HttpManager mHttpManager;
    // Binder given to clients
    public final IBinder binder = new GetEligibleOffersServiceBinder();
    public Executor asyncExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
    public ObjectMapper objectMapper = ObjectMapperFactory.getDefaultObjectMapperInstance();
    /**
     * Holds up to 50 responses. Entries are keyed by account and benefitId, so a different account
     * gets a cache miss.
     */
    public final LruCache<CacheKey, PresentableGetEligibleOffersResponse> responseCache = new LruCache<CacheKey, PresentableGetEligibleOffersResponse>(50);
    /**
     * An entry is present while a fetch for that benefitId is outstanding. It is removed when the
     * waiting callbacks are completed.
     */
    public final Map<String, Boolean> isProcessingBenefitIdRequest = new ConcurrentHashMap<>();
    // a mapping from benefitIdKey to queue of callbacks
    public final Map<String, Queue<GetEligibleOfferServiceCallback>> mapOfWaitingCallbackQueue = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        // Injection must come first so that mHttpManager is set before the handler is built below.
        AndroidInjection.inject(this);
        super.onCreate();
        final AIVServiceHandler aivServiceHandler = new AIVServiceHandler(ObjectMapperFactory.getDefaultObjectMapperInstance(),
                ResourceMgr.getInstance(getApplicationContext()));
        customerOnboardingServiceHandler = new CustomerOnboardingServiceHandler(mHttpManager, objectMapper, aivServiceHandler);
        sessionIdManager = SessionIdManagerProvider.getInstance();
        mapAccountManager = new MAPAccountManager(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.amazon.intent.SYNC");
        // Only senders holding this permission can trigger the cache dump.
        registerReceiver(syncEventReceiver, intentFilter, "com.amazon.tv.permission.SEND_SYNC_EVENT", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncEventReceiver);
    }

    /**
     * Called from the members injector during AndroidInjection.inject.
     */
    public void setHttpManager(HttpManager httpManager) {
        mHttpManager = httpManager;
    }

    /**
     * Callback notified with the result of an eligible offers request.
     */
    public static interface GetEligibleOfferServiceCallback {
        void onSuccess(PresentableGetEligibleOffersResponse response, String benefitId);

        void onError();
    }


    /**
     * Class for interaction with the {@link GetEligibleOffersService}.
     */
    public class GetEligibleOffersServiceBinder extends Binder {
        public GetEligibleOffersService getService() {
            // Return this instance so clients can call public methods
            return GetEligibleOffersService.this;
        }
    }

    /**
     * Method for building {@link PresentableGetEligibleOffersRequest}.
     *
     * @param benefitId the benefit id for which eligible DSNs has to be fetched
     * @return a {@link PresentableGetEligibleOffersRequest}
     */

    public final PresentableGetEligibleOffersRequest buildGetEligibleOfferRequest(final String benefitId) {
        // The client fields are fixed. Each call gets a fresh random requestId and the session id
        // current at build time.
        PresentableGetEligibleOffersRequest presentableGetEligibleOffersRequest =
                new PresentableGetEligibleOffersRequest();
        presentableGetEligibleOffersRequest.setClient("eleven");
        presentableGetEligibleOffersRequest.setClientVersion("V1");
        presentableGetEligibleOffersRequest.setPresentationContext("SIGNUP_FUNNEL");
        presentableGetEligibleOffersRequest.setPrimeCampaignId("primeCampaignId");
        presentableGetEligibleOffersRequest.setRequiredBenefits(benefitId);
        presentableGetEligibleOffersRequest.setTieRequiredBenefitsToEveryOffer(true);
        presentableGetEligibleOffersRequest.setSessionId(sessionIdManager.getSessionId());
        presentableGetEligibleOffersRequest.setRequestId(UUID.randomUUID().toString());
        return presentableGetEligibleOffersRequest;
    }

    /**
     * Checks the pin restriction for "Purchase from Stores".
     *
     * @return {@code true} if pin protected; {@code false} otherwise.
     */
    public final boolean isPurchaseProtected() {
        boolean purchaseProtected = false;
        // Restrictions are read only when parental controls are on. A missing key reads as false.
        if (Utils.isParentalControlsOn(this)) {
            RestrictionsManager rm = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
            Bundle appRestrictions = rm.getApplicationRestrictions();
            purchaseProtected = appRestrictions.getBoolean(getString(R.string.restriction_purchases));
        }
        return purchaseProtected;
    }

    /**
     * Method called by external components to get Eligible offers response for a benefitId
     *
     * @param benefitId the benefit id for which eligible DSNs has to be fetched
     * @param callback  a {@link GetEligibleOfferServiceCallback} to be invoked on success / error
     */
    public void getEligibleOffersResponse(final String benefitId, final GetEligibleOfferServiceCallback callback) {
        // getAccount may return null. CacheKey compares fields null-tolerantly, so a null account
        // still makes a usable key.
        final CacheKey cacheKey = new CacheKey(mapAccountManager.getAccount(), benefitId);

        // The callback is queued before the check. Only the first caller for a benefitId starts a
        // fetch; later callers wait in the same queue.
        synchronized (lock) {
            if (!mapOfWaitingCallbackQueue.containsKey(benefitId)) {
                mapOfWaitingCallbackQueue.put(benefitId, new ConcurrentLinkedQueue<GetEligibleOfferServiceCallback>());
            }
            mapOfWaitingCallbackQueue.get(benefitId).add(callback);
            // if already a request is being fetched by the task, no need to proceed
            if (isProcessingBenefitIdRequest.containsKey(benefitId)) {
                if (!isProcessingBenefitIdRequest.get(benefitId)) {
                    // For an entry mapped to false, waiting callbacks succeed at once with the
                    // cached response. A cache miss passes null.
                    succeedPendingCallbacks(benefitId, responseCache.get(cacheKey));
                }
                return;
            }

            //else add to the map the entry and start getting eligible plans for this benefitId
            isProcessingBenefitIdRequest.put(benefitId, true);
        }

        // Network work runs outside the lock. Callbacks are completed on the executor thread while
        // it holds the lock.
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PresentableGetEligibleOffersRequest presentableGetEligibleOffersRequest = buildGetEligibleOfferRequest(benefitId);
                    PresentableGetEligibleOffersResponse response = customerOnboardingServiceHandler.getEligibleOffersResponse(presentableGetEligibleOffersRequest);
                    response.purchaseProtected = isPurchaseProtected();
                    synchronized (lock) {
                        responseCache.put(cacheKey, response);
                        succeedPendingCallbacks(benefitId, response);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error getting eligible plans.", e);
                    // Without the lock, a caller could add a callback after the queue drains but
                    // before the queue is removed, and that callback would never be called.
                    synchronized (lock) {
                        failPendingCallbacks(benefitId);
                    }
                }
            }
        });
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Class for receiving sync events from the device.
     */
    public class SyncEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every waiting caller fails and the cache is emptied. A fetch still running later
            // fails an absent key, which does nothing. ConcurrentHashMap iteration tolerates the
            // removals made in the loop.
            synchronized (lock) {
                Log.i(TAG, "Dumping cache as received sync event");
                if (mapOfWaitingCallbackQueue != null) {
                    for (final String benefitId : mapOfWaitingCallbackQueue.keySet()) {
                        failPendingCallbacks(benefitId);
                    }
                }
                if (responseCache != null) {
                    responseCache.evictAll();
                }
            }
        }
    }

    /**
     * Execute the fail method on all the callers that are waiting for a offers response for a particular benefitId.
     *
     * @param benefitId the benefit id of the callbacks that needs to be failed.
     */

    public final void failPendingCallbacks(final String benefitId) {
        // Callers hold lock. Once the queue drains, both entries are dropped so the next request
        // for this benefitId starts a new fetch.
        while (mapOfWaitingCallbackQueue.containsKey(benefitId) && mapOfWaitingCallbackQueue.get(benefitId).size() > 0) {
            mapOfWaitingCallbackQueue.get(benefitId).remove().onError();
        }
        mapOfWaitingCallbackQueue.remove(benefitId);
        isProcessingBenefitIdRequest.remove(benefitId);
    }


    /**
     * Execute the success method on all the callers that are waiting for a offers response for a particular benefitId.
     *
     * @param benefitId                         the benefit id of the callbacks that need to be notified.
     * @param presentableGetEligibleOffersResponse a {@link PresentableGetEligibleOffersResponse} for the benefitId
     *                                          whose callers needs to be notified
     */
    public final void succeedPendingCallbacks(final String benefitId, final PresentableGetEligibleOffersResponse presentableGetEligibleOffersResponse) {
        // Callers hold lock. The response may be null and is passed unchanged to every waiting
        // callback.
        while (mapOfWaitingCallbackQueue.containsKey(benefitId) && mapOfWaitingCallbackQueue.get(benefitId).size() > 0) {
            mapOfWaitingCallbackQueue.get(benefitId).remove().onSuccess(presentableGetEligibleOffersResponse, benefitId);
        }
        mapOfWaitingCallbackQueue.remove(benefitId);
        isProcessingBenefitIdRequest.remove(benefitId);
    }


    /**
     * Equality and hash cover both fields null-tolerantly, as LruCache lookups require.
     */
    public static class CacheKey {
        public final String accountId;
        public final String benefitId;

        public CacheKey(String accountId, String benefitId) {
            this.accountId = accountId;
            this.benefitId = benefitId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CacheKey cacheKey = (CacheKey) o;
            return (Objects.equal(accountId, cacheKey.accountId) && Objects.equal(benefitId, cacheKey.benefitId));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(accountId, benefitId);
        }
    }
}
