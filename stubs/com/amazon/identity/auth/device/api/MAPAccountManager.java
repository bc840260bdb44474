/*
 * Stand-in for the device's account (sign-in) service, which only exists on the device.
 * The account lives in this process: signed out until a test or the start command signs in.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPAccountManager {
    private static volatile String sAccount;

    public MAPAccountManager(Context context) {
    }

    /** The signed-in account's directed id, or null when signed out. */
    public String getAccount() {
        return sAccount;
    }

    /** Signs in as {@code directedId}, or out with null (tests and the start command only). */
    public static void setAccount(String directedId) {
        sAccount = directedId;
    }
}
