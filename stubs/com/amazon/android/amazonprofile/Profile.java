/*
 * Stand-in for the device's profile service: one profile.
 */
package com.amazon.android.amazonprofile;

public class Profile {
    private final String mProfileId;

    public Profile(String profileId) {
        mProfileId = profileId;
    }

    public String getProfileId() {
        return mProfileId;
    }
}
