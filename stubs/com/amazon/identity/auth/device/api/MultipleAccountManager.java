/*
 * Stand-in for the account service's per-profile account mapping. No profile has its own
 * account here, so callers fall back to MAPAccountManager.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MultipleAccountManager {
    public MultipleAccountManager(Context context) {
    }

    public String getAccountForMapping(AccountMappingType... mappings) {
        return null;
    }

    /** A mapping of an account to a profile. */
    public static class AccountMappingType {
    }

    /** The primary account of a profile. */
    public static class PrimaryUserMappingType extends AccountMappingType {
        public final int mProfileId;

        public PrimaryUserMappingType(int profileId) {
            mProfileId = profileId;
        }
    }
}
