package com.amazon.tv.support.purchase.oneclicksettings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.http.HttpManager;
import com.amazon.tv.support.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * A controller for maintaining some measure of separation between the code responsible for 
 * view related work, and the code responsible for behind the scenes logic.
 *
 */
public class OneClickPaymentSettingsController {
	private static final String TAG = "OCPSController";
    
	/**
	 * Held weakly so pending adapter callbacks do not keep the view or activity alive. Every
	 * callback must handle a null view.
	 */
	public final WeakReference<IOneClickPaymentSettingsControllerView> mView;
	/**
	 * May be null. Every use is checked, and only an error is logged in that case.
	 */
	public final IOneClickLoadPaymentSettingsCallback mIOneClickPaymentSettingsCallback;
	public final OneClickPaymentSettingsDataAdapter mOneClickPaymentSettingsDataAdapter;
	public final String mTitleExtra;
	public final String mMessageExtra;
	/**
	 * Used for resources and the package manager when building the view model.
	 */
	public final Context mAppContext;
	
    /**
     * This construct is used to create and do all the registrations required by the Controller
     * 
     * @param OneClickProgressView is reference to UI updater implementing the IOneClickPaymentSettingsControllerView
     * @param caller is the interface pointer through which the parent activity can be called back
     * @param context activity context
	 * @param extras is the data object to receive caller passed configurable messages for exit errors
	 * @param httpManager is the http manager used to execute requests by this controller
     */
	public OneClickPaymentSettingsController(IOneClickPaymentSettingsControllerView OneClickProgressView, IOneClickLoadPaymentSettingsCallback caller, final Context context, Bundle extras, HttpManager httpManager) {
		// A missing or empty "title" or "message" extra falls back to the default string resource.
		// For example, title "" with message "X" gives the default title and "X".
		this(OneClickProgressView, caller, 
				new OneClickPaymentSettingsDataAdapter(context, httpManager),
				context, 
				StringUtils.isNotEmpty(extras.getString("title")) ? extras.getString("title")
						: context.getString(R.string.one_click_payment_settings_default_title), 
				StringUtils.isNotEmpty(extras.getString("message")) ? extras.getString("message")
						: context.getString(R.string.one_click_payment_settings_default_message));
        
	}

	/**
	 * Lets a data adapter be supplied directly instead of built from context and httpManager.
	 */
	public OneClickPaymentSettingsController(IOneClickPaymentSettingsControllerView OneClickProgressView, IOneClickLoadPaymentSettingsCallback caller, 
			OneClickPaymentSettingsDataAdapter oneClickPaymentSettingsDataAdapter, final Context context, String titleExtra, String messageExtra) {
		mView = new WeakReference<IOneClickPaymentSettingsControllerView>(OneClickProgressView);
		mIOneClickPaymentSettingsCallback = caller;
		mOneClickPaymentSettingsDataAdapter = oneClickPaymentSettingsDataAdapter;
		mTitleExtra = titleExtra;
		mMessageExtra = messageExtra;
		mAppContext = context.getApplicationContext();
	}
    
    /**
     * Cancels the work of the data adapter.
     * 
     */
	public void finish() {
		mOneClickPaymentSettingsDataAdapter.cancel();
	}

	/**
	 * Loads the payment selection from the server and passes its back into the view.
	 */
	public void loadPaymentSelection() {
		mOneClickPaymentSettingsDataAdapter.getInstruments(new OneClickPaymentSettingsDataAdapter.IOnGetInstrumentsCompleted() {
			@Override
			public void onGetInstrumentsCompleted(final OneClickPaymentInstrument[] allSupportedInstruments) {
				// The view may already be collected. In that case the activity is told loading
				// failed, and it finishes with RESULT_CANCELED.
				IOneClickPaymentSettingsControllerView view = mView.get();
				if (view == null) {
					Log.i(TAG, "Null IOneClickPaymentSettingsControllerView while loading payment data from server");
					if (mIOneClickPaymentSettingsCallback != null) {
						mIOneClickPaymentSettingsCallback.onLoadingPaymentInstrumentsFailed();
					} else {
						Log.e(TAG, "Null IOneClickPaymentSettingsCallback passed.");
					}
				} else if (allSupportedInstruments == null || allSupportedInstruments.length == 0) {
					Log.i(TAG, "No instruments received while loading payment data from server");
					view.displayExitError(mTitleExtra, mMessageExtra);
				} else if (allSupportedInstruments.length > 0){
					final Resources res = mAppContext.getResources();
					final String title = res.getString(R.string.one_click_fixup_screen_title);
					// Description string formatted with the product name in its MEDIUM form.
					final String message = ProductNameFormatAdapter.format(mAppContext.getPackageManager(), res, R.string.one_click_fixup_screen_desc, ProductNameFormatAdapter.Type.MEDIUM);
					view.onUpdateView(new ViewModel(allSupportedInstruments, title, message));
				} else {
					view.onErrorLoading();
				}
			}
		});
	}

	/**
	 * When the user enters their payment information, this is notified so that payment information
	 * can be updated.
	 * @param instrumentSelected the instrument selected by the user.
	 */
	public void onPaymentSelected(final OneClickPaymentInstrument instrumentSelected) {
		mOneClickPaymentSettingsDataAdapter.setInstrument(instrumentSelected, new OneClickPaymentSettingsDataAdapter.IOnSetInstrumentCompleted() {
			@Override
			public void onSetInstrumentCompleted(boolean success) {
				// Same null-view handling as loading. A failed update also goes to
				// onLoadingPaymentInstrumentsFailed.
				IOneClickPaymentSettingsControllerView view = mView.get();
				if (view == null) {
					Log.i(TAG, "Null IOneClickPaymentSettingsControllerView while setting payment data on server");
					if (mIOneClickPaymentSettingsCallback != null) {
						mIOneClickPaymentSettingsCallback.onLoadingPaymentInstrumentsFailed();
					} else {
						Log.e(TAG, "Null IOneClickPaymentSettingsCallback passed.");
					}
				} else {
					// On failure the view shows the error dialog, and the user's OK finishes the
					// activity.
					if (success) {
						view.onPaymentSelectedSuccess(instrumentSelected);
					} else {
                        view.onErrorLoading();
                    }
				}
			}
		});
	}

	/**
	 * Views for displaying 1-Click Payment States.
	 */
    public static interface IOneClickPaymentSettingsControllerView {
        /**
         * Notifies that the payment selection has updated and should be shown to the user.
         */
		public void onUpdateView(ViewModel viewModel);

        /**
         * Notifies the view that the given payment option was selected by the user.
         */
        public void onPaymentSelected(OneClickPaymentInstrument instrumentSelected);

        /**
         * Notifies the view that the payment selection process was successful.
         */
        public void onPaymentSelectedSuccess(OneClickPaymentInstrument instrumentSelected);

        /**
         * Notifies the view that loading or updating the payment settings failed.
         */
        public void onErrorLoading();

        /**
         * Notifies the view that a permanent error happened and the settings can't be changed.
         */
        public void displayExitError(String title, String message);

    }
    
    public interface IOneClickLoadPaymentSettingsCallback {
    	/**
    	 * Notifies the listener that no payment instruments were returned in the response
    	 */
    	void onLoadingPaymentInstrumentsFailed();
    }

	/**
	 * Parcelable so it can be passed to the options fragment in its arguments bundle.
	 */
	public static class ViewModel implements Parcelable {
		public final OneClickPaymentInstrument[] mInstruments;
		public final String mTitle;
		public final String mMessage;

		public ViewModel(final OneClickPaymentInstrument[] instruments, final String title, final String message) {
			// A null array throws at construction; an empty array is accepted.
			Validate.notNull(instruments, "Can not construct view model with null instruments.");
			mInstruments = instruments;
			mTitle = title;
			mMessage = message;
		}

		/**
		 * Read order must match writeToParcel: instruments, title, message.
		 */
		private ViewModel(Parcel in) {
			Object[] instruments = in.readArray(OneClickPaymentInstrument.class.getClassLoader());
			mInstruments = Arrays.copyOf(instruments, instruments.length, OneClickPaymentInstrument[].class);
			mTitle = in.readString();
			mMessage = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Changing this order requires the same change in the Parcel constructor.
			dest.writeArray(mInstruments);
			dest.writeString(mTitle);
			dest.writeString(mMessage);
		}

		/**
		 * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
		 */
		public static final Creator<ViewModel> CREATOR = new Creator<ViewModel>() {

			@Override
			public ViewModel createFromParcel(Parcel in) {
				return new ViewModel(in);
			}

			@Override
			public ViewModel[] newArray(int size) {
				return new ViewModel[size];
			}
		};

		public OneClickPaymentInstrument[] getInstruments() {
			return mInstruments;
		}

		public String getMessage() {
			return mMessage;
		}

		public String getTitle() {
			return mTitle;
		}
	}
}
