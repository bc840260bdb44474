package com.amazon.tv.util;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.tv.config.DeviceInfoBase;

import java.util.Locale;

/**
 * Default manager for i8n. The goal is to provide a single point of access for tracking
 * current marketplace and country of residence choices.
 *
 */
public class ResourceMgr {
    /**
     * Passed to the string cache as its size.
     */
    private static final int CACHE_SIZE = 50;
    private static ResourceMgr sInstance;
    private static String sDeviceType;
    private final Context mContext;
    private final QualifiedStringResourceCache mCache;
    private UserLocationManager mUserLocationManager;

    public ResourceMgr(final Context context, final UserLocationManager userLocationManager) {

        this.mContext = context;
        this.mCache = new QualifiedStringResourceCache(mContext, CACHE_SIZE);
        mUserLocationManager = userLocationManager;
    }

    /**
     * Returns null for a null device type; otherwise the qualifier is "dev" followed by the device
     * type id.
     */
    public static String deviceTypeQualifier(final DeviceInfoBase.DeviceType deviceType) {
        String qualifier = null;
        if (deviceType != null) {
            qualifier = "dev" + deviceType.getId();
        }
        return qualifier;
    }

    /**
     * The device qualifier is computed only when the singleton is first created here. Instances
     * built directly with the constructor see a null sDeviceType unless getInstance has already
     * run.
     */
    public static synchronized ResourceMgr getInstance(final Context context) {
        if (null == sInstance) {
            sInstance = new ResourceMgr(context, UserLocationManager.getInstance());
            sDeviceType = deviceTypeQualifier(DeviceInfoBase.getInstance().getDeviceType());
        }
        return sInstance;
    }

    /**
     * @return "[lang]_r[country]" or just "[lang]" if country undefined/unknown.
     */
    private String localeString() {
        // The default locale is read on every call, so a locale change takes effect on the next
        // lookup. For example, language "en" with country "US" gives "en_rUS", and an empty
        // country gives just "en".
        final Locale locale = Locale.getDefault();
        final String country = locale.getCountry();
        final String sku;
        if (TextUtils.isEmpty(country)) {
            sku = locale.getLanguage();
        } else {
            sku = locale.getLanguage() + "_r" + country;
        }
        return sku;
    }

    /**
     * Needs a user location manager; if none has been set, the field is null and this throws.
     */
    public String getCor() {
        return mUserLocationManager.getUserLocation().getCountryOfResidence();
    }

    public String getPfm() {
        return mUserLocationManager.getUserLocation().getPreferredMarketplace();
    }

    public int getResourceId(final int defaultResourceId) {
        final String resourceName = mContext.getResources().getResourceEntryName(defaultResourceId);
        return getResourceId(resourceName);
    }

    /**
     * @param resourceName
     *            base resource name
     * @return resource id for the current PFM/locale combination or the default resource id if it does not exist
     */
    public int getResourceId(final String resourceName) {
        // this ensures the resource is loaded and if needed added to the mapping
        if (mCache.getResourceId(resourceName) == 0) {
            // A zero id means the name has not been mapped yet. Resolving the string through
            // getString adds the mapping, so the cache is queried again below.
            getString(resourceName);
        }
        return mCache.getResourceId(resourceName);
    }

    /**
     * @see String#format(String, Object...)
     */
    public String getString(final int defaultResourceId, final Object... args) {
        final String resourceName = mContext.getResources().getResourceEntryName(defaultResourceId);
        // The resolved string is the format pattern, so a literal percent sign in the resource
        // must be written as %%.
        return String.format(getString(resourceName), args);
    }

    public String getString(final Resource resource, final Object... args) {
        return String.format(getString(resource.getBaseResourceName()), args);
    }

    /**
     * Convenience method for getting the localized string ResourceMgr
     *
     * @param baseResourceName
     *            base name of resource (i.e.the name of default value defined in on of the res/values/strings.xml
     *            files)
     * @return localized string
     */
    public String getString(final String baseResourceName) {
        // Uses the current marketplace, locale and country of residence together.
        return getStringWithOverrides(null, baseResourceName, getPfm(), localeString(), getCor());
    }

    public String getString(final String baseResourceName, final String pfm) {
        // Passes a null country, so no country qualifier is applied. getStringForPfm is the
        // variant that keeps the current country.
        return getStringWithOverrides(null, baseResourceName, pfm, localeString(), null);
    }

    public String[] getStringArray(final Resource resource) {
        return getStringArray(resource.getBaseResourceName());
    }

    public String[] getStringArray(final String baseResourceName) {
        final String corQualifier;
        final String cor = getCor();
        if (cor == null) {
            corQualifier = null;
        } else {
            // The country gets a "c" prefix, so "US" becomes "cUS"; a null country adds no
            // qualifier.
            corQualifier = "c" + cor;
        }
        return mCache.lookupArray(QualifiedResourceCache.DEFAULT_POLICY_FACTORY, baseResourceName, getPfm(),
                corQualifier, localeString(), sDeviceType);
    }

    /**
     * Convenience method for subsuming the pfm override parameter. If getString changes the interpretation or number
     * of args some care will need to be taken.
     */
    public String getStringForPfm(final String baseResourceName, final String pfm) {
        return getStringWithOverrides(null, baseResourceName, pfm, localeString(), getCor());
    }

    /**
     * Looks up the appropriate string for the current pfm, locale and cor combination.
     *
     * @param resource
     *            the resource object containing the base resource name
     * @return the requested string
     */
    public String getStringWithOverrides(final String suffix, final Resource resource) {
        return getStringWithOverrides(suffix, resource.getBaseResourceName(), getPfm(), localeString(), getCor());
    }

    public String getStringWithOverrides(final String suffix, final String baseResourceName) {
        return getStringWithOverrides(suffix, baseResourceName, getPfm(), localeString(), getCor());
    }

    public String getStringWithOverrides(final String suffix, final String baseResourceName, final String pfm) {
        return getStringWithOverrides(suffix, baseResourceName, pfm, localeString(), null);
    }

    public String getStringWithOverrides(final String suffix, final String baseResourceName, final String pfm,
            final String locale) {
        return getStringWithOverrides(suffix, baseResourceName, pfm, locale, null);
    }

    /**
     * All of the getString and getStringWithOverrides convenience overloads end up here.
     */
    public String getStringWithOverrides(final String suffix, final String baseResourceName, final String pfm,
            final String locale, final String cor) {
        final String corQualifier;
        if (cor == null) {
            corQualifier = null;
        } else {
            corQualifier = "c" + cor;
        }
        return mCache
                .lookup(suffix, QualifiedResourceCache.DEFAULT_POLICY_FACTORY, baseResourceName, pfm, corQualifier,
                        locale, sDeviceType);
    }

    public UserLocationManager getUserLocationManager() {
        return mUserLocationManager;
    }

    /**
     * Valid resources for internationalization.
     */
    public enum Resource {

        /**
         * Each value is a resource entry name resolved at run time. Renaming a string resource
         * without updating the matching value here breaks the lookup.
         */
        URI_MEDIABROWSE("uri_mediabrowse"),
        URI_AIV_PRIME("uri_aiv_prime"),
        URI_PRIME_CHECK("uri_prime"),
        URI_LEGAL_WEB_BASED_DETAILS("uri_legal_web_based_details"),
        URI_AMAZON_WEBSITE("uri_amazon_website"),
        URI_ACCOUNT_WEBSITE("uri_account_website"),
        URI_TOU_WEBSITE("uri_tou_website"),
        URI_SUPPORT_WEBSITE("uri_support_website"),
        URI_PRIME_WEBSITE("uri_prime_website"),
        URI_AIV("uri_aiv"),
        URI_AIV_SETTINGS("uri_aiv_settings"),
        URI_FIRE_TV_PRIME("uri_fire_tv_prime"),
        EBA_PRIME_PLAN("eba_prime_plan"),
        URI_FIRE_TV_SUPPORT("uri_fire_tv_support"),
        URI_FIRE_TV_UHD_HELP("uri_fire_tv_uhd_help"),
        URI_FIRE_TV_MIRRORING("uri_fire_tv_mirroring"),
        APP_NAMES_HINT("search_hint_app_names"),
        ARTIST_NAMES_HINT("search_hint_artist_names"),
        BAND_NAMES_HINT("search_hint_band_names"),
        GAME_NAMES_HINT("search_hint_game_names"),
        MOVIE_TITLES_HINT("search_hint_movie_titles"),
        TV_TITLES_HINT("search_hint_tv_titles"),
        PRIME_SASH_IMAGE_NAME("prime_sash_image_name"),
        PRIME_SASH_RESOURCE_NAME("prime_sash_resource_name");

        private final String mBaseResourceName;

        Resource(final String baseResourceName) {
            mBaseResourceName = baseResourceName;
        }

        /**
         * @return the literal name of the resource in question.
         */
        public String getBaseResourceName() {
            return mBaseResourceName;
        }
    }

    public synchronized void setUserLocationManager(final UserLocationManager userLocationManager) {
        mUserLocationManager = userLocationManager;
    }

    /**
     * Keeps a manager that is already set and only fills the field when it is null, for example
     * when the instance was constructed with null.
     */
    public synchronized void setUserLocationManagerIfNull(final UserLocationManager userLocationManager) {
        if (mUserLocationManager == null) {
            mUserLocationManager = userLocationManager;
        }
    }

}
