/*
 * Loads the user's one-click payment instruments from a web service and saves a newly selected
 * one, each as an AsyncTask run on the injected executor, with results handed to listener
 * callbacks. OneClickUrlLibrary builds the request URIs, HttpManager sends the requests and
 * OneClickJsonParser reads the replies. The mCurrentAsyncTask field is shared by both operations,
 * so an adapter runs at most one request at a time. A request is refused while a task is pending,
 * and the field is cleared only in a task's onPostExecute or onCancelled.
 */
package com.amazon.tv.support.purchase.oneclicksettings;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.config.DeviceInfoBase;
import com.amazon.tv.http.HttpManager;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.UserLocationManager;

import java.io.IOException;
import java.util.concurrent.Executor;

public class OneClickPaymentSettingsDataAdapter {

    public static final String TAG = "OneClickPaymentSettingsDataAdapter";

    /**
     * Dependencies are passed in so they can be replaced; the Context constructor below fills them
     * from singletons.
     */
    public final DeviceInfo mDeviceInfo;
    public final UserLocationManager mUserLocationManager;
    public final ResourceMgr mResourceMgr;
    public final HttpManager mHttpManager;
    public final OneClickJsonParser mOneClickJsonParser;
    public final Executor mBackgroundExecutor;

    /**
     * Holds the task in flight or null, and acts as the busy flag for getInstruments and
     * setInstrument; it is reset only from the task callbacks on the main thread.
     */
    public AsyncTask mCurrentAsyncTask;

    public interface IOnGetInstrumentsCompleted {
        void onGetInstrumentsCompleted(OneClickPaymentInstrument[] instruments);
    }

    public interface IOnSetInstrumentCompleted {
        void onSetInstrumentCompleted(boolean didSucceed);
    }

    public OneClickPaymentSettingsDataAdapter(final DeviceInfo deviceInfo,
                                              final UserLocationManager userLocationManager,
                                              final ResourceMgr resourceMgr,
                                              final HttpManager httpManager,
                                              final OneClickJsonParser oneClickJsonParser,
                                              final Executor backgroundExecutor) {
        mDeviceInfo = deviceInfo;
        mUserLocationManager = userLocationManager;
        mResourceMgr = resourceMgr;
        mHttpManager = httpManager;
        mOneClickJsonParser = oneClickJsonParser;
        mBackgroundExecutor = backgroundExecutor;
        mCurrentAsyncTask = null;
    }
    /**
     * Uses AsyncTask.THREAD_POOL_EXECUTOR, but the mCurrentAsyncTask guard still limits this
     * adapter to one request at once.
     */
    public OneClickPaymentSettingsDataAdapter(final Context context,
                                              final HttpManager httpManager) {
        this(DeviceInfoBase.getInstance(),
                UserLocationManager.getInstance(),
                ResourceMgr.getInstance(context),
                httpManager,
                new OneClickJsonParser(new OneClickHelper()),
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the listener is
     * never called. The field stays set until onCancelled runs, so a request made right after
     * cancel() can still be refused.
     */
    public void cancel() {
        if (mCurrentAsyncTask != null) {
            mCurrentAsyncTask.cancel(true);
        }
    }

    /**
     * Returns false and does no work when any task, get or set, is pending. True means the task
     * started and the listener will be called unless the task is cancelled.
     */
    public boolean getInstruments(final IOnGetInstrumentsCompleted listener) {
        boolean shouldAbort = mCurrentAsyncTask != null;
        if (!shouldAbort) {
            mCurrentAsyncTask =
                    new LoadInstrumentsFromServer(listener).executeOnExecutor(mBackgroundExecutor);
        }
        return !shouldAbort;
    }

    /**
     * Shares the same guard as getInstruments, so a set is refused while a load is still running,
     * and the reverse.
     */
    public boolean setInstrument(final OneClickPaymentInstrument instrument,
                                 final IOnSetInstrumentCompleted listener) {
        boolean shouldAbort = mCurrentAsyncTask != null;
        if (!shouldAbort) {
            mCurrentAsyncTask =
                    new SetSelectedInstrumentOnServer(listener, instrument).executeOnExecutor(mBackgroundExecutor);
        }
        return !shouldAbort;
    }

    public class LoadInstrumentsFromServer extends AsyncTask<Void, Void, OneClickPaymentInstrument[]> {
        public IOnGetInstrumentsCompleted mListener;

        public LoadInstrumentsFromServer(final IOnGetInstrumentsCompleted listener) {
            mListener = listener;
        }

        @Override
        public OneClickPaymentInstrument[] doInBackground(final Void... voids) {
            String response;
            OneClickPaymentInstrument[] result = null;
            try {
                if (isCancelled()) {
                    return null;
                }
                final Uri uri = OneClickUrlLibrary.getUriForGetOneClickPreferences(mResourceMgr,
                        mUserLocationManager,
                        mDeviceInfo);
                response = mHttpManager.doGetAndGetResponse(uri);
                result = mOneClickJsonParser.jsonStringToInstruments(response);
            } catch (IOException e) {
                Log.e(TAG, "Unable to load one click payment settings information.", e);
            }
            return result;
        }

        /**
         * Clears the busy flag so that a later request can start.
         */
        @Override
        public void onCancelled() {
            mCurrentAsyncTask = null;
            Log.e(TAG, "LoadInstrumentsFromServer AsyncTask cancelled.");
        }

        /**
         * The listener runs before the field is cleared, so a new getInstruments or setInstrument
         * call made inside the listener returns false.
         */
        @Override
        public void onPostExecute(final OneClickPaymentInstrument[] instruments) {
            mListener.onGetInstrumentsCompleted(instruments);
            mCurrentAsyncTask = null;
        }
    }

    public class SetSelectedInstrumentOnServer extends AsyncTask<Void, Void, Boolean> {
        public IOnSetInstrumentCompleted mListener;
        public OneClickPaymentInstrument mSelectedInstrument;

        public SetSelectedInstrumentOnServer(final IOnSetInstrumentCompleted listener,
                                             final OneClickPaymentInstrument selectedInstrument) {
            mListener = listener;
            mSelectedInstrument = selectedInstrument;
        }

        @Override
        public Boolean doInBackground(final Void... voids) {
            String response;
            boolean result = false;
            try {
                // A null instrument or one missing mandatory properties fails at once with no
                // network call.
                if (isCancelled() ||
                        mSelectedInstrument == null ||
                        !mSelectedInstrument.hasAllMandatoryProperties()) {
                    return Boolean.FALSE;
                }

                final Uri uri = OneClickUrlLibrary.getUriForSetOneClickPreferences(mResourceMgr,
                        mUserLocationManager,
                        mDeviceInfo);
                // The POST body carries only the instrument id and the address id, encoded as form
                // fields.
                final String postInfo =
                        OneClickUrlLibrary.createPostFormString(mSelectedInstrument.getInstrumentId(),
                                mSelectedInstrument.getAddressId());
                response = mHttpManager.doPostAndGetResponse(uri, postInfo);
                // The result is true only when the parser finds a success status in the response.
                // An IOException leaves it false.
                result = mOneClickJsonParser.checkStatusCodeIsSuccess(response);
            } catch (IOException e) {
                Log.e(TAG, "Unable to set one click payment settings on server.", e);
            }
            return result;
        }

        @Override
        public void onCancelled() {
            mCurrentAsyncTask = null;
            Log.e(TAG, "SetSelectedInstrumentOnServer AsyncTask cancelled.");
        }

        @Override
        public void onPostExecute(final Boolean result) {
            // The result is never null, because doInBackground returns either Boolean.FALSE or a
            // boxed boolean. As in the load task, the listener runs before the guard is cleared.
            mListener.onSetInstrumentCompleted(result);
            mCurrentAsyncTask = null;
        }
    }
}
