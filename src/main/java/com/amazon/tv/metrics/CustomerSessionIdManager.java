package com.amazon.tv.metrics;

import android.util.Log;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.util.Utils;

import java.math.BigInteger;

/**
 * A Customer Session Id Manager getting a new SessionId based on the customer Id from the
 * MAP account manager. Generates a Session Id in the format : '246-8457031-3534017'.
 *
 */
public class CustomerSessionIdManager implements ISessionIdManager {

    /**
     * Default sessionId in case we failed to generate one.
     */
    public static final String DEFAULT_SESSION_ID = "123-1234567-1234567";

    private static final String TAG = Utils.safeTag(CustomerSessionIdManager.class.getSimpleName());

    private final MAPAccountManager mMapAccountManager;

    public CustomerSessionIdManager(MAPAccountManager mapAccountManager) {
        mMapAccountManager = mapAccountManager;
    }

    /**
     * Generates the customer session id. The flow is:
     * 1. Clean the directed id and transform it to a base 10 string.
     * 2. Get the substring of this base 10 string to fit into the 17 char format.
     * 3. Insert '-' at the 3rd and 11th position as defined in the session id format.
     * Falls back to {@link #DEFAULT_SESSION_ID} on any error.
     * @param directedId the user id we use to identify the user.
     */
    private String generateSessionId(String directedId) {
        try {
            // remove '.' from the string.
            final String directedIdClean = directedId.replaceAll("\\.", "");
            // Radix 36 accepts only 0-9 and letters, in either case. Any other character, or a
            // string that is empty once the dots are gone, throws NumberFormatException, and the
            // catch below returns the default.
            final BigInteger bigInteger = new BigInteger(directedIdClean, 36);
            final String digits = bigInteger.toString(10);
            // we are going to take the trailing 17 digits
            final long digitsToTrim = Math.max(0, (digits.length() - 17));
            final String longestFirstDigits = digits.substring((int) digitsToTrim);
            final long uid = Long.parseLong(longestFirstDigits);
            // ensure we have enough zeroes on the left
            final String paddedNumber = String.format("%017d", uid);
            final StringBuilder builder = new StringBuilder(paddedNumber);
            // The order matters: the second index counts the dash already inserted. Digits 3+7+7
            // give "246-8457031-3534017".
            builder.insert(3, '-');
            builder.insert(11, '-');
            // The result is always 19 characters: 17 digits plus two dashes.
            return builder.substring(0, 19);
        } catch (Exception e) {
            Log.e(TAG, "Error while generating the unique sessionID, using a default one.", e);
            return DEFAULT_SESSION_ID;
        }
    }

    @Override
    public String getSessionId() {
        final String account = mMapAccountManager.getAccount();
        if (account == null || account.isEmpty()) {
            Log.e(TAG, "DirectedId is null or empty, returning default session id");
            return DEFAULT_SESSION_ID;
        }
        return generateSessionId(account);
    }

}
