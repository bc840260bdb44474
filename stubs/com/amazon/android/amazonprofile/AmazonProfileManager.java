/*
 * Stand-in for the device's profile service. The device has one program and no active profile
 * until a test or the start command sets one.
 */
package com.amazon.android.amazonprofile;

import android.content.Context;

public class AmazonProfileManager {
    private static final AmazonProfileManager INSTANCE = new AmazonProfileManager();
    private static final String PROGRAM_ID = "default";
    private static volatile Profile sActiveProfile;

    public static AmazonProfileManager getAmazonProfileManager(Context context) {
        return INSTANCE;
    }

    /** Sets the active profile of the device's program, or none with null. */
    public static void setActiveProfile(Profile profile) {
        sActiveProfile = profile;
    }

    public String getDefaultProgramIdOnDevice() {
        return PROGRAM_ID;
    }

    public Profile getActiveProfileForProgramId(String programId) {
        return PROGRAM_ID.equals(programId) ? sActiveProfile : null;
    }
}
