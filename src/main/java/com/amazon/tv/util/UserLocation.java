/*
 * Holds an immutable pair of country of residence and preferred marketplace, either of which may
 * be null, and converts it to and from a broadcast Intent. The creators put both values and an
 * optional source tag in string extras under private keys, and the static readers pull them back
 * out by the same keys. equals and hashCode compare both fields, treating null as a value of its
 * own.
 */
package com.amazon.tv.util;

import android.content.Intent;

/**
 * A tuple of a countryOfResidence and a preferredMarketplace.
 *
 * This represents the countryOfResidence (COR) and preferredMarketplace (PFM) for an Amazon user.
 *
 */
public class UserLocation {

    /** Fired whenever either COR or PFM changes. */
    public static final String ACTION_USER_LOCATION_CHANGED = "com.amazon.tv.launcher.UserLocationChanged";
    private static final String EXTRA_COUNTRY_OF_RESIDENCE = "countryOfResidence";
    private static final String EXTRA_PREFERRED_MARKETPLACE = "preferredMarketplace";

    private static final String EXTRA_BROADCAST_SOURCE = "broadcastSource";

    private final String mCountryOfResidence;
    private final String mPreferredMarketplace;

    /**
     * Constructor a new UserLocation.
     */
    public UserLocation(final String countryOfResidence, final String preferredMarketplace) {
        mCountryOfResidence = countryOfResidence;
        mPreferredMarketplace = preferredMarketplace;
    }

    /**
     * Returns a UserLocation instance from the Intent.
     */
    public static UserLocation createFromUserLocationChangedIntent(final Intent intent) {
        // A missing extra comes back as null, so an Intent built from a null location yields a
        // location with both fields null.
        return new UserLocation(intent.getStringExtra(EXTRA_COUNTRY_OF_RESIDENCE),
                intent.getStringExtra(EXTRA_PREFERRED_MARKETPLACE));
    }

    public static Intent createUserLocationChangedIntent(final UserLocation userLocation) {
        return createUserLocationChangedIntent(userLocation, null);
    }

    public static Intent createUserLocationChangedIntent(final UserLocation userLocation, final String broadcastSource) {
        Intent result = new Intent(ACTION_USER_LOCATION_CHANGED);
        // A null location leaves out both extras, giving an Intent that carries only the action.
        if (userLocation != null) {
            result.putExtra(EXTRA_COUNTRY_OF_RESIDENCE, userLocation.getCountryOfResidence()).putExtra(
                    EXTRA_PREFERRED_MARKETPLACE, userLocation.getPreferredMarketplace());
        }
        // With no source given the extra is omitted, and
        // getBroadcastSourceFromUserLocationChangedIntent then returns null.
        if (broadcastSource != null) {
            result.putExtra(EXTRA_BROADCAST_SOURCE, broadcastSource);
        }
        return result;
    }

    public static String getBroadcastSourceFromUserLocationChangedIntent(final Intent intent) {
        return intent.getStringExtra(EXTRA_BROADCAST_SOURCE);
    }

    @Override
    public boolean equals(Object object) {
        boolean result;

        if (this == object) {
            result = true;
        } else if (object == null || getClass() != object.getClass()) {
            result = false;
        } else {
            UserLocation that = (UserLocation) object;

            if (mCountryOfResidence != null ? !mCountryOfResidence.equals(that.mCountryOfResidence)
                    : that.mCountryOfResidence != null) {
                result = false;
            } else {
                if (mPreferredMarketplace != null) {
                    result = mPreferredMarketplace.equals(that.mPreferredMarketplace);
                } else {
                    result = that.mPreferredMarketplace == null;
                }
            }
        }
        return result;
    }

    /**
     * @return the countryOfResidence (COR) or null if not set
     */
    public String getCountryOfResidence() {
        return mCountryOfResidence;
    }

    /**
     * @return the preferredMarketplace (PFM) or null if not set
     */
    public String getPreferredMarketplace() {
        return mPreferredMarketplace;
    }

    @Override
    public int hashCode() {
        // Null fields hash to 0, so a location with both fields null hashes to 31 × 0 + 0 = 0, in
        // line with equals, which treats two such locations as equal.
        int result = mCountryOfResidence != null ? mCountryOfResidence.hashCode() : 0;
        result = 31 * result + (mPreferredMarketplace != null ? mPreferredMarketplace.hashCode() : 0);
        return result;
    }
}
