/*
 * Stand-in for the purchase app, another program, which the purchase screen (PurchaseActivityDI)
 * opens with ACTION_VIEW firebat://tvod-purchase and the extras offerId and pconApplied, for a
 * result. It is no billing: it answers every purchase unpaid, a failed result whose
 * errorActionType UPDATE_PAYMENT_METHOD says that another payment method would fix it, unless a
 * test's own call to setAnswer sets it to pay or to cancel. The start command hands its answer
 * back to the screen as the system would.
 */
package com.amazon.tv.support.standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class PurchaseAppStandIn {
    private static final String TAG = "PurchaseAppStandIn";
    private static final Uri PURCHASE_URI = Uri.parse("firebat://tvod-purchase");

    public enum Answer { UNPAID, PAID, CANCELLED }

    private static volatile Answer sAnswer = Answer.UNPAID;

    private PurchaseAppStandIn() {
    }

    /** Only a test's own call may set this; UNPAID sets it back. */
    public static void setAnswer(Answer answer) {
        sAnswer = answer;
    }

    /** The purchase app's result (code and data) for a started intent, or null if the intent is not for it. */
    public static Instrumentation.ActivityResult answer(Intent intent) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || !PURCHASE_URI.equals(intent.getData())) {
            return null;
        }
        String offerId = intent.getStringExtra("offerId");
        Answer answer = sAnswer;
        Log.i(TAG, "purchase of offer " + offerId + " (pconApplied "
                + intent.getBooleanExtra("pconApplied", false) + "): " + answer);
        switch (answer) {
            case PAID:
                return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
            case CANCELLED:
                return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
            default:
                Intent data = new Intent()
                        .putExtra("errorCode", "UNPAID")
                        .putExtra("errorActionType", "UPDATE_PAYMENT_METHOD")
                        .putExtra("title", "Purchase not completed")
                        .putExtra("message", "Offer " + offerId + " was not paid for. Choose another payment method.");
                return new Instrumentation.ActivityResult(Activity.RESULT_FIRST_USER, data);
        }
    }
}
