package com.amazon.tv.support.purchase.oneclicksettings;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneClickJsonParser {

    public static final String TAG = OneClickJsonParser.class.getSimpleName();

    public final OneClickHelper mOneClickHelper;

    public OneClickJsonParser(OneClickHelper oneClickHelper) {
        mOneClickHelper = oneClickHelper;
    }

    /**
     * Checks if the status code in the json string is successful.
     *
     * @return true if the status code is successful
     */
    public boolean checkStatusCodeIsSuccess(String statusCodeJsonString) {
        // Malformed JSON or a missing message or statusCode is rethrown unchecked rather than read
        // as failure; the "Success" match ignores case.
        final boolean statusCodeSuccess;
        try {
            final JSONObject jsonObject = new JSONObject(statusCodeJsonString);
            final JSONObject messageJsonObject = jsonObject.getJSONObject("message");
            final String statusCode = messageJsonObject.getString("statusCode");
            statusCodeSuccess = statusCode.equalsIgnoreCase("Success");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException while extracting status code from JSON string", e);
            throw new RuntimeException(e);
        }

        return statusCodeSuccess;
    }

    /**
     * Converts [json] to [Array<OneClickPaymentInstrument>] using JSONObject.
     * Returns {null} if [json] is not a successful response.
     */
    public OneClickPaymentInstrument[] jsonStringToInstruments(String json) {
        try {
            if (!checkStatusCodeIsSuccess(json)) {
                Log.d(TAG, "Json string did not contain successful status code. Json string: " + json);
                return null;
            }

            final JSONObject responseJsonObject = new JSONObject(json);
            final JSONObject messageJsonObject = responseJsonObject.getJSONObject("message");
            final JSONObject bodyJsonObject = messageJsonObject.getJSONObject("body");
            final JSONArray instruments = bodyJsonObject.getJSONArray("instruments");

            // The array is sized to the kept instruments, since slots are filled in order.
            // Example: 4 instruments, 1 BankAccount, checking accounts not valid: array of 3.
            int instrumentCount = instruments.length();

            // If checking accounts aren't valid for the user, they are left out of the list.
            if (!mOneClickHelper.isCheckingAccountValid()) {

                // Count out the account instruments to size the result array.
                for (int j = 0; j < instruments.length(); j++) {
                    if (isAccountTypeInstrument(instruments.getJSONObject(j))) {
                        instrumentCount--;
                    }
                }
            }

            final OneClickPaymentInstrument[] pojos = new OneClickPaymentInstrument[instrumentCount];

            int i = 0;
            // Skip account instruments unless checking accounts are valid.
            for (int j = 0; j < instruments.length(); j++) {
                final JSONObject instrument = (JSONObject) instruments.get(j);

                // Must use the same filter as the counting pass above, or the array overflows or
                // keeps null slots.
                if (mOneClickHelper.isCheckingAccountValid() || !isAccountTypeInstrument(instrument)) {
                    if (instrument.optString("expires", "").equals("/")) {
                        // An expiration date of "/" is treated as empty.
                        instrument.put("expires", "");
                    }

                    // A missing instrumentId, addressId, description, name or type throws and is
                    // rethrown unchecked; expires falls back to empty.
                    pojos[i] = new OneClickPaymentInstrument(
                            instrument.getString("instrumentId"), instrument.getString("addressId"),
                            instrument.getString("description"), instrument.optString("expires", ""),
                            instrument.getString("name"), instrument.getString("type"));
                    ++i;
                }
            }

            return pojos;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException while converting JSON string to Instrument POJO", e);
            throw new RuntimeException(e);
        }
    }

    public final boolean isAccountTypeInstrument(final JSONObject instrument) {
        // Exact, case-sensitive match; an instrument with no type is never an account.
        return instrument.optString("type", "").equals("BankAccount");
    }
}
