package com.amazon.tv;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.config.DeviceInfoBase;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.ProductUtils;
import com.amazon.tv.util.SettingsBase;

import java.util.Set;

/**
 * Used to store amazon launcher-specific settings. Note that {@link com.amazon.tv.config.DeviceInfoBase} stores
 * settings that are device specific.
 */
public class LauncherLibrarySettings extends SettingsBase
{
    private static final String TAG = "LauncherLibrarySettings";
    private static final String KEY_CROSS_FADE_MINI_DETAILS = "CrossFadeMiniDetails";
    private static final String KEY_DRAW_SHADOW_DECORATIONS = "DrawShadowDecorations";
    private static final String KEY_DRAW_SELECTED_SHADOW_DECORATIONS_1D = "DrawSelectedShadowDecorations1D";
    private static final String KEY_NAV_LEFT_BEHAVIOR_IS_BACK = "NavLeftBehaviorIsBack";
    private static final String KEY_SHOW_SHIMMER_ANIMATION = "ShowShimmerAnimation";
    /**
     * This is an eager singleton. init(Context) must run before the account and authentication
     * methods, and the registered anim defaults live for the whole process.
     */
    private static final LauncherLibrarySettings sInstance = new LauncherLibrarySettings();

    /**
     * These four maps hold the registered defaults per unit. A key must be registered through
     * addAnim* before setAnim* will store it; otherwise the call only logs. Values are read and
     * written by key alone, so a key registered in two maps shares one stored value. The
     * constructor sizes are initial capacities only.
     */
    private final ArrayMap<String, Integer> mDefaultAnimIntegers = new ArrayMap<>(16);
    private final ArrayMap<String, Float> mDefaultAnimFloats = new ArrayMap<>();
    private final ArrayMap<String, Float> mDefaultAnimPixels = new ArrayMap<>(8);
    private final ArrayMap<String, Float> mDefaultAnimFontPixels = new ArrayMap<>();

    private MAPAccountManager mAcctManager;
    private Context mContext;

    public static LauncherLibrarySettings getInstance()
    {
        return sInstance;
    }

    /**
     * This registers or overwrites the default only. It does not write the stored value, so a
     * previously stored value stays in effect.
     */
    public void addAnimFloat(String key, Float defaultValue)
    {
        mDefaultAnimFloats.put(key, defaultValue);
    }

    public void addAnimFontPixel(String key, Float defaultValue)
    {
        mDefaultAnimFontPixels.put(key, defaultValue);
    }

    public void addAnimInt(String key, Integer defaultValue)
    {
        mDefaultAnimIntegers.put(key, defaultValue);
    }

    public void addAnimPixel(String key, Float defaultValue)
    {
        mDefaultAnimPixels.put(key, defaultValue);
    }

    /**
     * Returns the shared amazon account on the device.  Null if no account present.
     *
     * @return
     */
    public String getAmazonAccount()
    {
        // This is null until init(Context) runs, so calls made before init return null instead of
        // throwing.
        if (mAcctManager == null)
        {
            Log.e(TAG, "getAmazonAccount: missing mAcctManager; was init() never called?");
            return null;
        }
        return mAcctManager.getAccount();
    }

    /**
     * Return the anim dp value for a key
     *
     * @param key Value to return
     * @return Value for the key in dp
     */
    public float getAnimDP(String key, Context context)
    {
        // Stored values are in pixels, so dp = px / density. For example, 48 px at density 2.0
        // gives 24 dp. An unregistered key returns 0 with no log.
        if (mDefaultAnimPixels.containsKey(key))
        {
            return getFloat(key, mDefaultAnimPixels.get(key)) / context.getResources().getDisplayMetrics().density;
        }
        return 0;
    }

    /**
     * Get all the keys that have been set for pixel/dp config for ui anim
     *
     * @return
     */
    public Set<String> getAnimDPKeys()
    {
        return mDefaultAnimPixels.keySet();
    }

    /**
     * Return the default anim value for a key
     *
     * @param key Value to return
     * @return Default value for the key
     */
    public Float getAnimDefault(String key)
    {
        // Lookup order is integers, floats, pixels, then font pixels. For a key registered in
        // several maps, the first match wins. Unknown keys give 0f.
        if (mDefaultAnimIntegers.containsKey(key))
        {
            // Unboxes the Integer, so a null registered default throws here.
            return (float) mDefaultAnimIntegers.get(key);
        }

        if (mDefaultAnimFloats.containsKey(key))
        {
            return mDefaultAnimFloats.get(key);
        }

        if (mDefaultAnimPixels.containsKey(key))
        {
            return mDefaultAnimPixels.get(key);
        }

        if (mDefaultAnimFontPixels.containsKey(key))
        {
            return mDefaultAnimFontPixels.get(key);
        }

        return 0f;
    }

    /**
     * Return the default anim dp value for a key
     *
     * @param key Value to return
     * @return Default value for the key
     */
    public Float getAnimDpDefault(String key, Context context)
    {
        // A single indexOfKey lookup, where a negative index means the key is not registered. A
        // null registered value throws when it is unboxed into px.
        int i = mDefaultAnimPixels.indexOfKey(key);
        if (i < 0)
        {
            return 0f;
        }
        else
        {
            float px = mDefaultAnimPixels.valueAt(i);
            float dp = px / context.getResources().getDisplayMetrics().density;
            return dp;
        }
    }

    public float getAnimFloat(String key)
    {
        if (mDefaultAnimFloats.containsKey(key))
        {
            return getFloat(key, mDefaultAnimFloats.get(key));
        }

        // Only this getter logs an unknown key. The other getAnim* getters return 0 silently.
        Log.e(TAG, "default value for key: " + key + " not tracked");
        return 0;
    }

    /**
     * Return the default anim value for a key
     *
     * @param key Value to return
     * @return Default value for the key
     */
    public Float getAnimFloatDefault(String key)
    {
        int i = mDefaultAnimFloats.indexOfKey(key);
        if (i < 0)
        {
            return 0f;
        }
        else
        {
            return mDefaultAnimFloats.valueAt(i);
        }
    }

    /**
     * Get all the keys that have been set for float config
     *
     * @return
     */
    public Set<String> getAnimFloatKeys()
    {
        return mDefaultAnimFloats.keySet();
    }

    /**
     * Return the anim font pixel value for a key
     *
     * @param key Value to return
     * @return Value for the key
     */
    public float getAnimFontPixel(String key)
    {
        if (mDefaultAnimFontPixels.containsKey(key))
        {
            return getFloat(key, mDefaultAnimFontPixels.get(key));
        }
        return 0;
    }

    /**
     * Return the default anim font pixel value for a key
     *
     * @param key Value to return
     * @return Default value for the key
     */
    public Float getAnimFontPixelDefault(String key)
    {
        int i = mDefaultAnimFontPixels.indexOfKey(key);
        if (i < 0)
        {
            return 0f;
        }
        else
        {
            return mDefaultAnimFontPixels.valueAt(i);
        }
    }

    /**
     * Get all the keys that have been set for pixel config for ui anim
     *
     * @return
     */
    public Set<String> getAnimFontPixelKeys()
    {
        return mDefaultAnimFontPixels.keySet();
    }

    /**
     * Return the int value for a key
     *
     * @param key Value to return
     * @return Value for the key
     */
    public int getAnimInt(String key)
    {
        if (mDefaultAnimIntegers.containsKey(key))
        {
            return getInt(key, mDefaultAnimIntegers.get(key));
        }
        return 0;
    }

    /**
     * Return the default anim value for a key
     *
     * @param key Value to return
     * @return Default value for the key
     */
    public Integer getAnimIntDefault(String key)
    {
        int i = mDefaultAnimIntegers.indexOfKey(key);
        if (i < 0)
        {
            return 0;
        }
        else
        {
            return mDefaultAnimIntegers.valueAt(i);
        }
    }

    /**
     * Get all the keys that have been set for integer config
     *
     * @return
     */
    public Set<String> getAnimIntKeys()
    {
        return mDefaultAnimIntegers.keySet();
    }

    /**
     * Return the anim pixel value for a key
     *
     * @param key Value to return
     * @return Value for the key
     */
    public float getAnimPixel(String key)
    {
        if (mDefaultAnimPixels.containsKey(key))
        {
            return getFloat(key, mDefaultAnimPixels.get(key));
        }
        return 0;
    }

    /**
     * Return the default anim value for a key
     *
     * @param key Value to return
     * @return Default value for the key
     */
    public Float getAnimPixelDefault(String key)
    {
        int i = mDefaultAnimPixels.indexOfKey(key);
        if (i < 0)
        {
            return 0f;
        }
        else
        {
            return mDefaultAnimPixels.valueAt(i);
        }
    }

    /**
     * Get all the keys that have been set for pixel config for ui anim
     *
     * @return
     */
    public Set<String> getAnimPixelKeys()
    {
        return mDefaultAnimPixels.keySet();
    }

    /**
     * Return the anim sp value for a key
     *
     * @param key Value to return
     * @return Value for the key in sp
     */
    public float getAnimSP(String key, Context context)
    {
        if (mDefaultAnimFontPixels.containsKey(key))
        {
            // scaledDensity includes the user's font scale. For example, 30 px at scaledDensity
            // 3.0 gives 10 sp.
            return getFloat(key, mDefaultAnimFontPixels.get(key)) / context.getResources().getDisplayMetrics().scaledDensity;
        }
        return 0;
    }

    /**
     * Get all the keys that have been set for pixel/SP config for ui anim
     *
     * @return
     */
    public Set<String> getAnimSPKeys()
    {
        return mDefaultAnimFontPixels.keySet();
    }

    /**
     * Return the default anim sp value for a key
     *
     * @param key Value to return
     * @return Default value for the key
     */
    public Float getAnimSpDefault(String key, Context context)
    {
        int i = mDefaultAnimFontPixels.indexOfKey(key);
        if (i < 0)
        {
            return 0f;
        }
        else
        {
            float px = mDefaultAnimFontPixels.valueAt(i);
            float sp = px / context.getResources().getDisplayMetrics().scaledDensity;
            return sp;
        }
    }

    /**
     * Return the authentication factory for authenticating in requests. It uses the shared cached account if available.
     * @return AuthenticationMethodFactory authentication factory
     */
    public AuthenticationMethodFactory getAuthenticationFactory()
    {
        // If init was not called or no account exists, this passes a null account to the factory.
        return getAuthenticationFactory(getAmazonAccount());
    }

    /**
     * Return the authentication factory for authenticating in requests. This version overrides the account.
     * @param accountOverride Account to override the one in amazon settings with
     * @return AuthenticationMethodFactory authentication factory
     */
    public AuthenticationMethodFactory getAuthenticationFactory(String accountOverride)
    {
        // mContext is null until init(Context) runs, and it is passed through unchanged.
        return new AuthenticationMethodFactory(mContext, accountOverride);
    }

    /**
     * @return Resource id of the app's window background
     */
    public static int getBackgroundResourceId()
    {
        return R.drawable.app_background;
    }

    /**
     * @return Whether the mini details of the old and the new item cross-fade (two views) instead
     * of one view switching.
     */
    public static boolean getCrossFadeMiniDetails()
    {
        return sInstance.getBoolean(KEY_CROSS_FADE_MINI_DETAILS, false);
    }

    /**
     * @return Whether covers and buttons draw their drop shadows.
     */
    public boolean getDrawShadowDecorations()
    {
        return getBoolean(KEY_DRAW_SHADOW_DECORATIONS, true);
    }

    /**
     * @return Whether the selected cover of a one-row carousel draws its focused shadow.
     */
    public boolean getDrawSelectedShadowDecorations1D()
    {
        return getBoolean(KEY_DRAW_SELECTED_SHADOW_DECORATIONS_1D, true);
    }

    /**
     * @return always true
     * @deprecated No longer used.
     */
    @Deprecated
    public static boolean getLoadLeftToRight()
    {
        return true;
    }

    /**
     * @return Resource id for max direct texture size
     */
    public int getMaxDirectTextureSizeResourceId()
    {
        // DEVICE_148 has its own dimension, and every other device type uses the default.
        switch(DeviceInfoBase.getInstance().getDeviceType())
        {
            case DEVICE_148:
                return R.dimen.max_direct_texture_size_148;
            default:
                return R.dimen.max_direct_texture_size_default;
        }
    }

    /**
     * Max number of images to keep in memory by the library image cache
     * @return Resource id for max image cache in memory
     */
    public int getMaxImageCacheInMemoryCountResourceId()
    {
        switch(DeviceInfoBase.getInstance().getDeviceType())
        {
            case DEVICE_148:
                return R.integer.max_image_cache_in_memory_148;
            default:
                return R.integer.max_image_cache_in_memory_default;
        }
    }

    /**
     * Max number of images to keep on disk by the library image cache
     * @return Resource id for max image cache on disk
     */
    public int getMaxImageCacheOnDiskCountResourceId()
    {
        return R.integer.max_image_cache_on_disk_default;
    }

    /**
     * Get session id to be associated with metrics.
     *
     * @return always null
     */
    @Deprecated
    public String getMetricsSessionId()
    {
        return null;
    }

    /**
     * @return Whether left at the start of a carousel means back.
     */
    public boolean getNavLeftBehaviorIsBack()
    {
        return getBoolean(KEY_NAV_LEFT_BEHAVIOR_IS_BACK, false);
    }

    /**
     * Returns the product name resource id.
     *
     * @return Resource id of the product name.
     * @deprecated It's recommended to call {@link com.amazon.tv.util.ProductUtils#getProductNameResId()}
     */
    @Deprecated
    public int getProductName()
    {
        return ProductUtils.getProductNameResId();
    }

    /**
     * @return Whether focused items shimmer.
     */
    public boolean getShowShimmerAnimation()
    {
        return getBoolean(KEY_SHOW_SHIMMER_ANIMATION, true);
    }

    /**
     * @return always false
     * @deprecated No longer used.
     */
    @Deprecated
    public boolean getShowLoadingTiles()
    {
        return false;
    }

    /**
     * @deprecated Use IDeviceInfoChangedListener instead.
     */
    @Deprecated
    public String getUltraHDMode()
    {
        throw new UnsupportedOperationException("LauncherLibrarySettings.getUltraHDMode() no longer supported. Use " +
                "IDeviceInfoChangedListener.getUltraHdMode() instead.");
    }

    /**
     * @return Whether amazon launcher should use the shrunken background image.
     * @deprecated We no longer support this.
     */
    @Deprecated
    public boolean getUseShrunkenBackground()
    {
        return true;
    }

    /**
     * Returns whether or not there is a logged in Amazon account.
     * @return true if an Amazon account is present on the Device.
     */
    public boolean hasAmazonAccount()
    {
        // Returns false before init, the same answer as having no account.
        if (mAcctManager == null)
        {
            Log.e(TAG, "hasAmazonAccount: missing mAcctManager; was init() never called?");
            return false;
        }
        return mAcctManager.getAccount() != null;
    }

    /**
     * @deprecated Handle the callback passed to PrimeDetectionTask instead.
     */
    @Deprecated
    public boolean hasPrimeAccount()
    {
        throw new UnsupportedOperationException("LauncherLibrarySettings.hasPrimeAccount() no longer supported. " +
                "Handle the callback passed to PrimeDetectionTask instead.");
    }

    /**
     * @deprecated We no longer support this.
     */
    @Deprecated
    public boolean hasPrimeFreeTrialEligibility()
    {
        throw new UnsupportedOperationException("LauncherLibrarySettings.hasPrimeFreeTrialEligibility() no longer " +
                "supported.");
    }

    /**
     * Must be called before any other method is called on this class.
     * @param context Context used for initialization.
     */
    public void init(Context context)
    {
        // A repeat call replaces both the context and the account manager. LauncherLibrary calls
        // this only once, with the application context.
        mContext = context;
        super.init(context, "LauncherLibrarySettings", Context.MODE_PRIVATE);
        mAcctManager = new MAPAccountManager(context);
    }

    /**
     * @return always true
     * @deprecated No longer used.
     */
    @Deprecated
    public boolean isUpButtonGoingBackIn1d()
    {
        return true;
    }

    /**
     * @deprecated No longer used.
     */
    @Deprecated
    public boolean isUpButtonGoingBackInSearchResults()
    {
        return true;
    }

    /**
     * Resets all tracked anim values to their defaults
     */
    public void resetAnimToDefaultValues()
    {
        //set the default value
        for (String key : mDefaultAnimIntegers.keySet())
        {
            // Writes go through setAnim*, which always accepts these keys because they come from
            // the same maps. Pixel and font-pixel defaults are written as raw pixels with no
            // density conversion.
            setAnimInt(key, mDefaultAnimIntegers.get(key));
        }

        for (String key : mDefaultAnimFloats.keySet())
        {
            setAnimFloat(key, mDefaultAnimFloats.get(key));
        }

        for (String key : mDefaultAnimPixels.keySet())
        {
            setAnimPixel(key, mDefaultAnimPixels.get(key));
        }

        for (String key : mDefaultAnimFontPixels.keySet())
        {
            setAnimFontPixel(key, mDefaultAnimFontPixels.get(key));
        }
    }

    public void setAnimDP(String key, Float value, Context context)
    {
        if (mDefaultAnimPixels.containsKey(key))
        {
            // Converts dp to the stored pixels. For example, 24 dp at density 2.0 stores 48 px.
            float px = value * context.getResources().getDisplayMetrics().density;
            setFloat(key, px);
        }
        else
        {
            Log.e(TAG, "default value for key: " + key + " not tracked");
        }
    }

    public void setAnimFloat(String key, Float value)
    {
        if (mDefaultAnimFloats.containsKey(key))
        {
            setFloat(key, value);
        }
        else
        {
            Log.e(TAG, "default value for key: " + key + " not tracked");
        }
    }

    public void setAnimFontPixel(String key, Float value)
    {
        if (mDefaultAnimFontPixels.containsKey(key))
        {
            setFloat(key, value);
        }
        else
        {
            Log.e(TAG, "default value for key: " + key + " not tracked");
        }
    }

    public void setAnimInt(String key, Integer value)
    {
        if (mDefaultAnimIntegers.containsKey(key))
        {
            setInt(key, value);
        }
        else
        {
            Log.e(TAG, "default value for key: " + key + " not tracked");
        }
    }

    public void setAnimPixel(String key, Float value)
    {
        if (mDefaultAnimPixels.containsKey(key))
        {

            setFloat(key, value);
        }
        else
        {
            Log.e(TAG, "default value for key: " + key + " not tracked");
        }
    }

    public void setAnimSP(String key, Float value, Context context)
    {
        if (mDefaultAnimFontPixels.containsKey(key))
        {
            // Converts sp to the stored pixels with scaledDensity. For example, 10 sp at 3.0
            // stores 30 px.
            float px = value * context.getResources().getDisplayMetrics().scaledDensity;
            setFloat(key, px);
        }
        else
        {
            Log.e(TAG, "default value for key: " + key + " not tracked");
        }
    }

    @Override
    public void setBoolean(String key, boolean value)
    {
        // Without SharedPreferences the write is dropped and no change notification is sent.
        if(getSharedPreferences() == null)
        {
            return;
        }

        // The class lock keeps the write and its notification together. The commit() call finishes
        // writing before onValueChanged runs, so concurrent setters notify in the order they
        // committed.
        synchronized (LauncherLibrarySettings.class)
        {
            getSharedPreferences().edit().putBoolean(key, value).commit();
            onValueChanged(key);
        }
    }

    /**
     * @deprecated See comment in {@link #hasPrimeAccount()}
     */
    @Deprecated
    public void setHasPrimeAccount(boolean hasPrimeAccount)
    {
        throw new UnsupportedOperationException("LauncherLibrarySettings.setHasPrimeAccount() no longer supported. " +
                "Handle the callback passed to PrimeDetectionTask instead.");
    }

    /**
     * @deprecated This is not implemented.
     */
    @Deprecated
    public void setLoadLeftToRight(boolean loadRightToLeft)
    {
    }

    /**
     * @deprecated No longer used
     */
    @Deprecated
    public void setMetricsSessionId(String sessionId)
    {
        // unsupported operation
    }

    /**
     * @deprecated We no longer support this.
     */
    @Deprecated
    public void setPrimeFreeTrialEligibility(boolean eligible)
    {
        throw new UnsupportedOperationException("LauncherLibrarySettings.setPrimeFreeTrialEligibility() no longer " +
                "supported.");
    }

    /**
     * @deprecated No longer used.
     */
    @Deprecated
    public void setShowLoadingTiles(boolean showLoadingTiles)
    {
        // unsupported operation
    }

    /**
     * Set the Ultra HD mode.
     *
     * @deprecated Use IDeviceInfoChangedListener instead.
     */
    @Deprecated
    public void setUltraHDMode(String updateStatus)
    {
        throw new UnsupportedOperationException("LauncherLibrarySettings.getUltraHDMode() no longer supported. Use " +
                "IDeviceInfoChangedListener.setUltraHdMode() instead.");
    }

    /** @deprecated this is not being used */
    @Deprecated
    public void setUpButtonGoingBackIn1d(boolean upButtonGoes1d)
    {
    }

    /**
     * @deprecated No longer used.
     */
    @Deprecated
    public void setUpButtonGoingBackInSearchResults(boolean upButtonGoesInSearchResults)
    {
    }

    /**
     * @deprecated We no longer support this.
     */
    @Deprecated
    public void setUseShrunkenBackground(boolean useShrunkenBackground)
    {
    }

    /**
     * @return Whether we should use the background detail image.
     */
    public boolean shouldUseItemDetailsBackgroundImage()
    {
        // The switch has only a default branch, so every device type returns true.
        switch(DeviceInfoBase.getInstance().getDeviceType())
        {
            default:
                return true;
        }

    }

    /**
     * @return Whether we should use an overlay gradient for the movie details pane.
     */
    public boolean shouldUseMovieDetailsOverlayGradient()
    {
        // All devices except DEVICE_148 use the overlay gradient.
        switch(DeviceInfoBase.getInstance().getDeviceType())
        {
            case DEVICE_148:
                return false;
            default:
                return true;
        }
    }

    /**
     * @return Whether we should use an overlay gradient for the tv details pane.
     */
    public boolean shouldUseTvDetailsOverlayGradient()
    {
        // All devices except DEVICE_148 use the overlay gradient.
        switch(DeviceInfoBase.getInstance().getDeviceType())
        {
            case DEVICE_148:
                return false;
            default:
                return true;
        }
    }

    /**
     * Nothing is released here. LauncherLibrary.shutdown() only forwards to this method.
     */
    public void shutdown()
    {

    }

    /**
     * @return Whether internationalization is supported on this device.
     */
    public boolean supportsInternationalization()
    {
        // Disable all internationalization for Margo and Stark
        switch(DeviceInfoBase.getInstance().getDeviceType())
        {
            // MARGO falls through to STARK, so both return false.
            case MARGO:
            case STARK:
                return false;
            default:
                return true;
        }
    }
}
