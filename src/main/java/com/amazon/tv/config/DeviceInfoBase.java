package com.amazon.tv.config;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.ftvcapabilitylibrary.DeviceCapabilityProvider;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class DeviceInfoBase {
    /**
     * Uses DeviceInfo's simple name so that log lines from this base class and the subclass share
     * one tag.
     */
    protected static final String TAG = Utils.safeTag(DeviceInfo.class.getSimpleName());
    protected static final String SYSTEM_PROPERTY_BOOT_PROD = "ro.boot.prod";
    protected static final String SYSTEM_PROPERTY_DEVICE_TYPE = "ro.product.config.type";
    protected static final String SYSTEM_PROPERTY_HARDWARE = "ro.hardware";
    protected static final String SYSTEM_PROPERTY_HARDWARE_AMLOGIC = "amlogic";
    protected static final String SYSTEM_PROPERTY_1P_FTVE = "ro.boot.product.1p";
    protected static final String SYSTEM_PROPERTY_UNLOCKED_KERNAL = "ro.boot.unlocked_kernel";

    protected static final String FEATURE_ADAPTABLE_STORAGE = "amazon.hardware.adaptable_storage";
    protected static final String FEATURE_ALWAYS_HDR_SUPPORT = "com.amazon.hardware.always_hdr.supported";
    protected static final String FEATURE_COLOR_DEPTH = "amazon.hardware.color_depth_adjustment";
    protected static final String FEATURE_ALWAYS_SDR_SUPPORT = "com.amazon.always_sdr.supported";
    protected static final String FEATURE_ENERGY_SAVE_SETTING = "com.amazon.energy_save_settings";
    protected static final String FEATURE_ULTRA_HD = "amazon.hardware.ultra_hd";
    protected static final String FEATURE_USB_DEVICE_MODE = "com.amazon.usb.debug";
    protected static final String FEATURE_EXTERNAL_STORAGE = "amazon.hardware.external_storage";
    protected static final String FEATURE_USB_STORAGE = "amazon.hardware.usb_storage";
    protected static final String FEATURE_USB3_STORAGE = "com.amazon.hardware.usb3_storage";
    protected static final String FEATURE_ETHERNET_SUPPORT = "amazon.hardware.ethernet";
    protected static final String FEATURE_DISPLAY_MIRRORING = "amazon.software.screen_mirroring";
    protected static final String FEATURE_HEADPHONE_AUDIO = "amazon.hardware.headphone_audio";
    protected static final String FEATURE_OPTICAL_AUDIO = "amazon.hardware.optical_audio";
    protected static final String FEATURE_LOW_LATENCY_SUPPORT = "com.amazon.hardware.hdmi_low_latency.supported";
    protected static final String FEATURE_USB_REGISTRATION_SUPPORT = "com.amazon.usb_registration.supported";
    protected static final String FEATURE_SPOKEN_SUBTITLES = "com.amazon.software.spoken_subtitles";
    protected static final String FEATURE_HEARING_AID_SUPPORT = "amazon.software.hearing_aid";
    protected static final String FEATURE_NON_MEMBER_MODE = "com.amazon.software.nonmember_mode";
    protected static final String FEATURE_STR = "com.amazon.instant_str";
    protected static final String FEATURE_ECO_DESIGN = "com.amazon.ecodesign.enabled";

    protected static final int HDCP_2_2 = 4;
    protected static final int ULTRA_HD_HEIGHT = 2160;
    protected static final String HDMI_AUDIO_PLUG_STATE_EXTRA = "state";
    protected static final int HDMI_AUDIO_PLUG_STATE_UNPLUGGED = 0;
    protected static final int HDMI_AUDIO_PLUG_STATE_PLUGGED = 1;
    /**
     * Default used when the intent carries no state extra. Any value other than 0 or 1 is logged
     * as Unknown.
     */
    protected static final int HDMI_AUDIO_PLUG_STATE_UNKNOWN = -1;

    /**
     * Created when the class loads, before init() has run. Most capability checks need init()
     * first because they read the provider field directly.
     */
    protected static final DeviceInfo sInstance = new DeviceInfo();

    /**
     * Enum used for Ultra HD support
     *
     * @deprecated Use {@link DeviceInfo#deviceSupportsUltraUD()} to determine the support instead.
     */
    @Deprecated
    public enum UltraHDSupport {
        /**
         * UltraHD is unavailable to this device
         */
        UNAVAILABLE,
        /**
         * UltraHD is available to this device.
         */
        AVAILABLE
    }

    private DeviceCapabilityProvider mDeviceCapabilityProvider;
    protected Context mContext;
    protected String mEncryptedDeviceTypeId;
    /**
     * Listener notified when the Ultra HD status changes.
     */
    protected IDeviceInfoChangedListener mDeviceChangedHandler;
    //Indicates the callback has been delayed until a handler is set, if there is a change in ultraHD support.
    protected boolean mHasPendingChangeToUltraHDSupport = false;
    /**
     * Null until retrieveUltraHDSupport first runs, and then always AVAILABLE or UNAVAILABLE.
     */
    protected UltraHDSupport mCurrentUltraHDSupport = null;

    protected boolean mIsHdcp22Supported =  false;
    protected boolean mWatchForHDMIStatusChanges;
    protected DeviceType mDeviceType;
    protected boolean mOverrideUseLowPerf = false;

    /**
     * Interface used to publish changes in Ultra HD status if a change occurs.
     *
     * @deprecated Use {@link DeviceInfo#deviceSupportsUltraUD()} to determine the support instead.
     */
    @Deprecated
    public interface IDeviceInfoChangedListener {

        void onUltraHdStatusChanged(UltraHDSupport ultraHdSupport);

        /**
         * Null means no mode has been stored yet, and refreshUltraHDSupportSettings treats that as
         * a change.
         */
        UltraHDSupport getLastKnownUltraHdMode();

        void setLastKnownUltraHdMode(UltraHDSupport newUltraHDMode);
    }

    private DeviceCapabilityProvider getDeviceCapabilityProvider() {
        // Created only when absent, so a provider set through setDeviceCapabilityProvider() before
        // init() is kept.
        if (mDeviceCapabilityProvider == null) {
            mDeviceCapabilityProvider = new DeviceCapabilityProvider(mContext);
        }
        return mDeviceCapabilityProvider;
    }

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public DeviceType getDeviceType() {
        // Cached on first call, including an INVALID result for an unlisted Build.MODEL.
        // setDevicetype() replaces the cached value.
        if (mDeviceType == null) {
            mDeviceType = DeviceType.getDeviceTypeForModel(Build.MODEL);
        }
        return mDeviceType;
    }

    /**
     * Gets the encrypted device type id of the Amazon device. The encrypted value is read from the
     * <code>ro.product.config.type</code> property. If the device is pre-nougat, it will just default to the
     * device type id of the known device type.
     *
     * @return The encrypted device type id of the Amazon device
     */
    public String getEncryptedDeviceTypeId() {
        // Before API 24 this comes from the device table. From API 24 on, it is the property
        // value, which stays null until setEncryptedDeviceTypeId() has run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getDeviceType().getDeviceId();
        } else {
            return mEncryptedDeviceTypeId;
        }
    }

    /**
     * Returns the timeout used for pairing
     *
     * @return the pairing timeout
     */
    public int getPairingTimeout() {
       return 10;
    }

    /**
     * @deprecated Use {@link DeviceInfo#deviceSupportsUltraUD()} to determine the support instead.
     */
    @Deprecated
    public UltraHDSupport getUltraHDSupport() {
        return mCurrentUltraHDSupport;
    }

    /**
     * Returns whether or not the device has adaptable storage support.
     *
     * @return boolean true if device has adaptable storage support, false otherwise
     */
    public boolean hasAdaptableStorageSupport() {
        // Reads the provider field directly rather than through the lazy getter, so init() or
        // setDeviceCapabilityProvider() must have run first. The result is true if either the
        // provider or the legacy table reports support.
        boolean hasAdaptableStorageSupport = mDeviceCapabilityProvider.isSupported(Capability.ADAPTABLE_STORAGE);
        boolean result = hasAdaptableStorageSupport || LegacyDeviceCapability.hasAdaptableStorageSupport(getDeviceType());

        // The two values differ only when the provider says false and the legacy table says true,
        // which is why this branch logs "true" as the final result. The same pattern is used by
        // the other capability checks.
        if (hasAdaptableStorageSupport != result) {
            Log.d(TAG, "hasAdaptableStorageSupport() hasSystemFeature result: " + hasAdaptableStorageSupport + ", final result: true");
        } else {
            Log.d(TAG, "hasAdaptableStorageSupport() final result: " + result);
        }

        return result;
    }

    /**
     * Returns whether or not the device has ability of airplane mode. Only Sloane devices in the EU marketplace
     * have it.
     *
     * @return boolean true if device has airplane mode capability and supported device, false otherwise
     */
    public boolean hasAirPlaneMode() {
        return getDeviceType() == DeviceType.SLOANE && Utils.isEUMarketPlace();
    }

    /**
     * Returns whether the device has the ethernet support feature
     *
     * @return boolean true if device supports Ethernet
     */
    public boolean hasEthernetSupport() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.ETHERNET_SUPPORT);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.hasEthernetSupport(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "hasEthernetSupport() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "hasEthernetSupport() final result: " + result);
        }

        return result;
    }

    /**
     * Returns whether or not the device has external storage support.
     *
     * @return boolean true if device has external storage support, false otherwise
     */
    public boolean hasExternalStorage() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.EXTERNAL_STORAGE);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.hasExternalStorageSupport(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "hasExternalStorage() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "hasExternalStorage() final result: " + result);
        }

        return result;
    }

    /**
     * Returns the persisted HDCP 2.2 state.
     *
     * @deprecated Use {@link DeviceInfo#queryUltraHDMode(Context, boolean)} instead
     */
    @Deprecated
    public boolean hasHdcp22Support() {
        boolean hdcp2Supported = mIsHdcp22Supported;

        // The HDCP value is the one cached by the last retrieveUltraHDSupport call.
        return deviceSupportsUltraUD() && hdcp2Supported;
    }

    /**
     * Returns whether or not the device can move into a state where it is receiving input from an input source. Only
     * apps that are lean back in nature should check this for their input-related functionality
     *
     * @return boolean true if device supports Tv_Input feature
     */
    public boolean hasInputSupport() {
        // The non-short-circuit | always evaluates both sides. The result is the same as with ||.
        return isSmartTV() | DeviceType.DEVICE_6567418 == getDeviceType();
    }

    /**
     * Returns whether it is a device that has an optical digital data output.
     *
     * @return boolean true if device supports optical output
     */
    public boolean hasOpticalAudio() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.OPTICAL_AUDIO);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.hasOpticalAudio(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "hasOpticalAudio() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "hasOpticalAudio() final result: " + result);
        }

        return result;
    }

    /**
     * Used to adjust caching capabilities for an image cache.
     *
     * @return True if device supports ultra low memory image cache, false otherwise.
     */
    public boolean hasUltraLowMemoryImageCache() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.ULTRA_LOW_MEMORY_IMAGE_CACHE);
        // Uses the shared instance's device type. The log below prints the actual result rather
        // than a fixed "true".
        boolean result = hasFeatureSupport || LegacyDeviceCapability.hasUltraLowMemoryImageCache(getInstance().getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "hasUltraLowMemoryImageCache() hasSystemFeature result: " + hasFeatureSupport + ", final result: " +result);
        } else {
            Log.d(TAG, "hasUltraLowMemoryImageCache() final result: " + result);
        }

        return result;
    }

    /**
     * Returns whether or not the device has ADB debugging support.
     *
     * @return boolean true if device supports USB debugging, false otherwise
     */
    public boolean hasUsbDebuggingSupport() {
        DeviceType deviceType = getDeviceType();
        // These two types return true without reading properties or the provider.
        if (deviceType == DeviceType.SLOANE || deviceType == DeviceType.BUELLER) {
            return true;
        } else if (isAmlogicDevice() && isSmartTV()) {
            // The property defaults to 1 when absent, so this is true only when it explicitly
            // reads 0.
            boolean isProdPropertySet = SystemPropertyUtil
                    .getIntProperty(SYSTEM_PROPERTY_BOOT_PROD, 1) == 0;

            // Check the prod flag and whether the kernel is unlocked
            boolean isKernalUnlocked = SystemPropertyUtil.getBooleanProperty(
                    SYSTEM_PROPERTY_UNLOCKED_KERNAL,
                    false);
            Log.i(TAG, "isProdPropertySet: " + isProdPropertySet + ", isKernalUnlocked: " + isKernalUnlocked);

            // Debugging is allowed when either flag holds. With both properties absent, the result
            // is false.
            if (!(isProdPropertySet || isKernalUnlocked)) {
                return false;
            }
            return true;
        } else {
            // Other devices use the provider or the legacy table, the same as the other capability
            // checks.
            boolean hasDeviceModeSupport = mDeviceCapabilityProvider.isSupported(Capability.USB_DEVICE_MODE);
            boolean hasFeatureSupport = hasDeviceModeSupport || LegacyDeviceCapability.hasUsbDebuggingSupport(deviceType);

            return hasFeatureSupport;
        }
    }

    /**
     * Called when the device is started and will setup the context and get the device type.
     *
     * @param context The context to set
     * @param deterimeUltraHD <code>true</code> if UltraHD needs determining, <code>false</code> otherwise.
     */
    public void init(Context context, boolean deterimeUltraHD) {
        // Keeps the process-wide application context, so a shorter-lived context passed in is not
        // retained by the shared instance.
        mContext = context.getApplicationContext();
        // This will get the type of the Amazon device this is running on.
        setEncryptedDeviceTypeId();
        getDeviceCapabilityProvider();
        if (deterimeUltraHD) {
            // UltraHD setup runs on a background executor, so until it finishes
            // getUltraHDSupport() returns null and hasHdcp22Support() returns false.
            AsyncTaskManager.getExecutor(TaskType.SHORT_LIVED, true).execute(new Runnable() {
                @Override
                public void run() {
                    setupUltraHDStatus(mContext);
                }
            });
        }
    }

    /**
     * Returns whether Amazon device that runs on Amlogic CPU.
     *
     * @return boolean true if device runs on Amlogic hardware
     */
    public boolean isAmlogicDevice() {
        // The constant is on the left of equals, so a null property value gives false instead of
        // throwing.
        if (SYSTEM_PROPERTY_HARDWARE_AMLOGIC.equals(SystemPropertyUtil.getProperty(SYSTEM_PROPERTY_HARDWARE))) {
            return true;
        }
        return false;
    }

    @TargetApi(23)
    public abstract boolean isHdcp22Supported(Context context);

    public boolean isHdrSupportedNon4kDevice() {

        // True from the provider side only when the device lacks UltraHD and supports the
        // always-HDR setting. The legacy table can also make it true.
        boolean hasNonUltraHDFeatureSupport = !deviceSupportsUltraUD() && deviceSupportsAlwaysHDRSetting();
        boolean result = hasNonUltraHDFeatureSupport || LegacyDeviceCapability.isHdrSupportedNon4kDevice(getDeviceType());

        if (hasNonUltraHDFeatureSupport != result) {
            Log.d(TAG, "isHdrSupportedNon4kDevice() hasSystemFeature result: " + hasNonUltraHDFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "isHdrSupportedNon4kDevice() final result: " + result);
        }

        return result;
    }

    /**
     * Returns whether the device should run in low performance mode. Always true when the low performance mode
     * has been overridden.
     *
     * @return true if the device is a low performance device
     */
    public boolean isJarvisLowPerfDevice() {
        // The override wins before any provider or table lookup.
        if (mOverrideUseLowPerf) {
            return true;
        }

        boolean hasFeatureSupport = false;
        // Unlike most checks, this one tolerates a missing provider, so it can be called before
        // init(). In that case only the legacy table decides.
        if (mDeviceCapabilityProvider != null) {
            hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.JARVIS_LOW_PERF_DEVICE);
        }

        // Uses the shared instance's device type, not this object's field.
        boolean result = hasFeatureSupport || LegacyDeviceCapability.isJarvisLowPerfDevice(getInstance().getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "isJarvisLowPerfDevice() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "isJarvisLowPerfDevice() final result: " + result);
        }

        return result;
    }

    /**
     * Forces the low performance mode. Call this before the initialization of DeviceInfo.
     * If you are doing app initialization in the Application context derivative then call this before
     * super.onCreate.
     *
     * @param overrideUseLowPerf <code>true</code> to force the low performance mode
     */
    public void overrideToUseLowPerfMode(boolean overrideUseLowPerf) {
        mOverrideUseLowPerf = overrideUseLowPerf;
    }

    /**
     * @return True if the device supports the always hdr setting.
     */
    public boolean deviceSupportsAlwaysHDRSetting() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.ALWAYS_HDR_SUPPORT);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.deviceSupportsDynamicRangeSettings(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "deviceSupportsAlwaysHDRSetting() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "deviceSupportsAlwaysHDRSetting() final result: " + result);
        }

        return result;
    }

    /**
     * Checks to see if the device supports cinema mode setting.
     * If either the capability provider or the legacy device config indicates
     * a capable device, the setting is treated as enabled.
     * <p>
     * If Android is above O_MR1 then cinema mode is supported only on non Smart TV devices.
     *
     * @return True if the device supports the cinema mode setting.
     */
    public boolean deviceSupportsCinemaMode() {
        // From API 28 onward, only isSmartTV() decides, and neither the provider nor the legacy
        // table is consulted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return !isSmartTV();
        }

        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.CINEMA_MODE);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.deviceSupportsCinemaMode(getDeviceType());

        return result;
    }

    /**
     * Returns whether the device supports changes to the color depth setting. Returns true if the device
     * does support these settings, false if not.
     *
     * @return true if the device supports changes to the color depth setting.
     */
    public boolean deviceSupportsColorDepthChanges() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.COLOR_DEPTH);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.deviceSupportsColorDepthChanges(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "deviceSupportsColorDepthChanges() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "deviceSupportsColorDepthChanges() final result: " + result);
        }

        return result;
    }

    /**
     * Returns whether the device supports mirroring its UI to another screen.
     *
     * @return true if the device supports display mirroring.
     */
    public boolean deviceSupportsDisplayMirroring() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.DISPLAY_MIRRORING);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.deviceSupportsDisplayMirroring(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "deviceSupportsDisplayMirroring() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "deviceSupportsDisplayMirroring() final result: " + result);
        }

        return result;
    }

    /**
     * Returns whether the device supports frozen mode. Only Smart TV devices support it.
     *
     * @return boolean <code>true</code> if frozen mode is supported, <code>false</code> otherwise
     */
    public boolean deviceSupportsFrozenMode() {
        return isSmartTV();
    }

    /**
     * Determines if the device supports headphone audio.
     *
     * @return True if the device supports the headphone audio system feature. False otherwise.
     */
    public boolean deviceSupportsHeadphoneAudio() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.HEADPHONE_AUDIO);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.deviceSupportsHeadphoneAudio(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "deviceSupportsHeadphoneAudio() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "deviceSupportsHeadphoneAudio() final result: " + result);
        }

        return result;
    }

    /**
     * Checks if the device supports offline YAC
     *
     * @return True if the device supports the offlineYAC system feature. False otherwise.
     */
    public boolean deviceSupportsOfflineYAC() {
        boolean hasFeatureSupport = false;
        // Tolerates a missing provider the same way isJarvisLowPerfDevice does.
        if (mDeviceCapabilityProvider != null) {
            hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.OFFLINE_YAC);
        }

        boolean result = hasFeatureSupport || LegacyDeviceCapability.deviceSupportsOfflineYAC(DeviceInfo.getInstance().getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "deviceSupportsOfflineYAC() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "deviceSupportsOfflineYAC() final result: " + result);
        }

        return result;
    }

    /**
     * Checks to see if the app is running in a Smart TV distribution.
     *
     * @return <code>true</code> if this app is in Smart TV distribution, <code>false</code> otherwise
     */
    public boolean isSmartTV() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.TV_SCREEN);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.isSmartTV(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "isSmartTV() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "isSmartTV() final result: " + result);
        }

        return result;
    }


    /**
     * Returns whether quick settings menu is supported on this type of device
     *
     * @return return true if Quick settings menu is supported
     */
    public boolean deviceSupportsQuickSettings() {
        return isSmartTV();
    }

    /**
     * Returns whether the given device type supports UltraUD
     *
     * @return true is device supports Ultra UD
     */
    public boolean deviceSupportsUltraUD() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.ULTRA_HD);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.deviceSupportsUltraUD(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "deviceSupportsUltraUD() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "deviceSupportsUltraUD() final result: " + result);
        }

        return result;
    }

    /**
     * Returns whether Ultra HD is supported by the device and reported as active.
     *
     * @param context The context used for the query
     * @return True if Ultra HD is enabled, false otherwise.
     * @deprecated Use {@link DeviceInfo#requiresModeSwitch(Context)} instead
     */
    @Deprecated
    public boolean isUltraHDEnabled(Context context) {
        // Passes true for checkInActiveMode, whereas isUltraHDSupported passes false.
        return deviceSupportsUltraUD() && queryUltraHDMode(context, true);
    }

    /**
     * Returns whether Ultra HD is supported by the device and the display.
     *
     * @param context The context used for the query
     * @return True if Ultra HD is supported, false otherwise.
     * @deprecated Use {@link DeviceInfo#deviceSupportsUltraUD()} to determine the support instead.
     */
    @Deprecated
    public boolean isUltraHDSupported(Context context) {
        return deviceSupportsUltraUD() && queryUltraHDMode(context, false);
    }

    @TargetApi(23)
    public abstract boolean queryUltraHDMode(Context context, boolean checkInActiveMode);

    /**
     * Retrieves the ultraHD support and uses the registered callback to notify changes in state if it has changed.
     * Without a registered callback the notification is delayed until one is set.
     *
     * @param context The context used for the query
     */
    public synchronized void refreshUltraHDSupportSettings(Context context) {
        retrieveUltraHDSupport(context);
        UltraHDSupport lastKnownMode = mDeviceChangedHandler != null ? mDeviceChangedHandler.getLastKnownUltraHdMode(): null;
        // Entered when there is no listener, when the listener has no stored mode, or when the
        // stored mode differs from the one just computed.
        if (lastKnownMode == null || !lastKnownMode.equals(mCurrentUltraHDSupport)) {
            // Holds the mode just computed by retrieveUltraHDSupport, which has already made it
            // non-null, not the previous mode.
            String oldModeName = mCurrentUltraHDSupport.name();
            // If there is no stored mode and the new mode is UNAVAILABLE, this only logs. No
            // callback fires, setLastKnownUltraHdMode is not called and nothing is marked pending,
            // so the next refresh takes this branch again.
            if (lastKnownMode == null && mCurrentUltraHDSupport == UltraHDSupport.UNAVAILABLE) {
                Log.i(TAG, "Initializing persistent UltraHD support to " + oldModeName);
            } else if (mDeviceChangedHandler != null) {
                Log.i(TAG, "Display mode has changed from " + lastKnownMode + " -> " + oldModeName);
                // Here the listener is notified before its stored mode is updated. The delayed
                // path in setDeviceChangedHandler updates it first and then notifies.
                mDeviceChangedHandler.onUltraHdStatusChanged(mCurrentUltraHDSupport);
                mDeviceChangedHandler.setLastKnownUltraHdMode(mCurrentUltraHDSupport);
            } else {
                Log.i(TAG, "Display mode has changed from " + lastKnownMode + " -> " + oldModeName + " with delayed callback");
                // Only a flag is kept. The mode delivered later is whatever is current when a
                // handler is set, not the mode at the time of this change.
                mHasPendingChangeToUltraHDSupport = true;
            }
        }
    }

    /**
     * Tries to determine if during cold boot that framework has attempted mode switches.
     *
     * @deprecated Use {@link DeviceInfo#deviceSupportsUltraUD()} to determine the support instead.
     */
    @Deprecated
    public boolean requiresModeSwitch(Context context) {
        // Devices without UltraHD return false without touching the display services.
        if (!deviceSupportsUltraUD()) {
            return false;
        }
        //Display modes are accessed through reflection
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = mgr.getDefaultDisplay();
        int refreshRate = 0;
        float refreshRateValue = 0;
        int supportedModes = 0;
        try {
            Method method = Display.class.getMethod("getMode");
            Class cls = Class.forName("android.view.Display$Mode");
            Method rate = cls.getMethod("getRefreshRate");
            method.setAccessible(true);
            rate.setAccessible(true);
            // The current mode is read from the first display in the DisplayManager list. The
            // supported modes below come from the WindowManager default display.
            Object modeObjext =  method.invoke(manager.getDisplays()[0]);
            refreshRateValue = (Float)rate.invoke(modeObjext);
            Log.i(TAG, "floating refresh rate is" + refreshRateValue);
            // Rounds fractional rates up before the comparison below: 23.976 becomes 24, and 59.94
            // becomes 60.
            refreshRate = (int)Math.ceil(refreshRateValue);
            method = Display.class.getMethod("getSupportedModes");
            method.setAccessible(true);
            // A null list leaves supportedModes at 0, which forces a false result.
            Object[] modeList = (Object[]) method.invoke(display);
            if (modeList == null) {
                Log.i(TAG, "display mode returns null");
            } else {
                supportedModes = modeList.length;
                Log.i(TAG, "refresh rate is:" + refreshRate + " supported modes:" + supportedModes);
            }
        } catch (NoSuchMethodException | IllegalAccessException |
                InvocationTargetException | ClassNotFoundException e) {
            Log.e(TAG, "getRefreshRate()",e);
        }
        // True only when the current rate is below 50 Hz and more than one mode is reported. For
        // example, 24 Hz with 5 modes gives true, and 60 Hz with 5 modes gives false. Any caught
        // reflection failure leaves supportedModes at 0, so the result is false.
        if (refreshRate < 50 && supportedModes > 1) {
            return true;
        }
        return false;
    }

    /**
     * Determines the UltraHD support for a given context regardless if callback has been called or not.
     */
    public void retrieveUltraHDSupport(Context context) {
        // Short-circuit: queryUltraHDMode is not called on devices without UltraHD support.
        UltraHDSupport currentUltrHDMode = (deviceSupportsUltraUD() && queryUltraHDMode(context, true))
                ? UltraHDSupport.AVAILABLE : UltraHDSupport.UNAVAILABLE;
        mCurrentUltraHDSupport = currentUltrHDMode;
        // Refreshed on every call, even on devices without UltraHD. hasHdcp22Support still gates
        // on deviceSupportsUltraUD.
        mIsHdcp22Supported = isHdcp22Supported(context);
        Log.i(TAG, "utlraHD Support determination:" + currentUltrHDMode.name() + " hdcp2.2:"+mIsHdcp22Supported);
    }

    /**
     * Sets the device capability provider.
     *
     * @param deviceCapabilityProvider The device capability provider to set
     */
    public void setDeviceCapabilityProvider(DeviceCapabilityProvider deviceCapabilityProvider) {
        // Setting this before init() keeps it, because the getter only creates a provider when the
        // field is null.
        mDeviceCapabilityProvider = deviceCapabilityProvider;
    }

    /**
     * Sets the <code>IDeviceInfoChangedListener</code> handler.
     *
     * @param deviceChangedHandler The device changed handler to set
     */
    @Deprecated
    public synchronized void setDeviceChangedHandler(IDeviceInfoChangedListener deviceChangedHandler) {
        mDeviceChangedHandler = deviceChangedHandler;
        // A pending change is delivered only to a non-null handler; passing null keeps it pending.
        // The field is assigned first so delivery goes to the new handler.
        if (mHasPendingChangeToUltraHDSupport && mDeviceChangedHandler != null) {
            Log.i(TAG, "Calling delayed onUltraHdStatusChanged callback");
            UltraHDSupport currentUltraHDMode = getUltraHDSupport();
            mDeviceChangedHandler.setLastKnownUltraHdMode(currentUltraHDMode);
            mDeviceChangedHandler.onUltraHdStatusChanged(currentUltraHDMode);
            // Cleared after delivery, so each pending change is delivered at most once.
            mHasPendingChangeToUltraHDSupport = false;
        }
    }

    public void setDevicetype(DeviceType deviceType) {
        mDeviceType = deviceType;
    }

    /**
     * Set the encrypted device type ID based on <code>ro.product.config.type</code> property.
     */
    public void setEncryptedDeviceTypeId() {
        // Read only while the field is null. Once a non-null value is stored, it is kept for the
        // life of the instance.
        if (mEncryptedDeviceTypeId == null) {
            mEncryptedDeviceTypeId = SystemPropertyUtil.getProperty(SYSTEM_PROPERTY_DEVICE_TYPE);
        }
    }

    /**
     * Registers for HDMI plug changes when Ultra HD is supported and refreshes the UltraHD display fields.
     */
    public void setupUltraHDStatus(final Context context) {
        // The HDMI receiver is registered only on UltraHD devices. Each call registers a separate
        // receiver, and nothing here unregisters it.
        if (deviceSupportsUltraUD()) {
            // Register broadcast receiver for listening to hdmi state change.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    final BaseBundle extras = intent.getExtras();
                    // Missing extras or a missing "state" key fall back to UNKNOWN, which does not
                    // trigger a refresh.
                    int hdmiAudioPlugState = HDMI_AUDIO_PLUG_STATE_UNKNOWN;
                    if (extras != null)
                        hdmiAudioPlugState = extras.getInt(HDMI_AUDIO_PLUG_STATE_EXTRA, HDMI_AUDIO_PLUG_STATE_UNKNOWN);
                    String stateStr;
                    switch (hdmiAudioPlugState) {
                        case HDMI_AUDIO_PLUG_STATE_UNPLUGGED:
                            stateStr = "Unplugged";
                            break;
                        case HDMI_AUDIO_PLUG_STATE_PLUGGED:
                            stateStr = "Plugged";
                            break;
                        default:
                            stateStr = "Unknown";
                            break;
                    }
                    Log.i(TAG, "HDMI connection is now " + stateStr);
                    // Only a plug-in event recomputes the mode. An unplug only logs, so the last
                    // computed mode stays in place.
                    if (hdmiAudioPlugState == HDMI_AUDIO_PLUG_STATE_PLUGGED) {
                        refreshUltraHDSupportSettings(receiverContext);
                    }
                }
            },
                    new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));

        }
        // Always runs once immediately, including on non-UltraHD devices, where the result is
        // UNAVAILABLE.
        refreshUltraHDSupportSettings(context);
    }

    /**
     * Returns whether or not the device supports usb3 storage.
     *
     * @return true if device has USB 3 storage support, false otherwise
     */
    public boolean supportUsb3Storage() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.USB3_STORAGE);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.hasUSB3Storage(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "supportUsb3Storage() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "supportUsb3Storage() final result: " + result);
        }

        return result;
    }

    /**
     * Checks whether the device supports pairing with other bluetooth devices.
     *
     * @return true if device supports other bluetooth devices, false otherwise
     */
    public boolean supportsOtherBtDevices() {
        return true;
    }

    /**
     * Returns Whether or not the device supports Sdcard.
     *
     * @return true if device has SD card storage support, false otherwise
     */
    public boolean supportsSdCardStorage() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.SD_CARD_STORAGE);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.hasSDCardSupport(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "supportsSdCardStorage() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "supportsSdCardStorage() final result: " + result);
        }

        return result;
    }

    /**
     * Returns whether or not the device has usb storage support.
     *
     * @return true if device has USB storage support, false otherwise
     */
    public boolean supportsUsbStorage() {
        boolean hasFeatureSupport = mDeviceCapabilityProvider.isSupported(Capability.USB_STORAGE);
        boolean result = hasFeatureSupport || LegacyDeviceCapability.supportsUsbStorage(getDeviceType());

        if (hasFeatureSupport != result) {
            Log.d(TAG, "supportsUsbStorage() hasSystemFeature result: " + hasFeatureSupport + ", final result: true");
        } else {
            Log.d(TAG, "supportsUsbStorage() final result: " + result);
        }

        return result;
    }

    /**
     * Each constant holds a device type ID, a model string and a numeric ID. Lookups scan values()
     * in declaration order.
     */
    public enum DeviceType {
        /**
         * Declared first, so "Invalid" resolves to this constant in both lookups. It is also the
         * fallback when nothing matches.
         */
        INVALID("Invalid", "Invalid", 1),

        DEVICE_148("ADVBD696BHNV5","AFTM", 148),
        DEVICE_1534884("AKPGW064GI9HE", "AFTMM", 1534884),

        SLOANE("A12GXV8XMS007S","AFTS",  112),
        BUELLER("A2E0SNTXJVT7WK", "AFTB", 144),
        TANK("A2LWARUGJLBYEW", "AFTT", 487),
        MARGO("AGHZIK8D6X7QR", "AFTRS", 537),
        KEIRA("A1F8D55J0FWDTN", "AFTKMST12", 753),
        JOYCE("AP4RS91ZQ0OOI", "AFTJMST12", 855),
        BLANCHE("A1P7E7V3FCZKU6", "AFTBAMR311", 752),
        ELKA("AFF5OAL5E3DIU", "AFTEAMR311", 854),
        STARK("A3HF4YRA2L7XGC", "AFTA", 672),
        NEEDLE("A2GFL5ZMWNE0PX", "AFTN", 632),
        DEVICE_5098280("A2MGXR8OYP6PPI", "AFTHA001", 5098280),
        DEVICE_5568582("A1GAVERFF7K6QE", "AFTHA003", 5568582),
        DEVICE_5565018("A3GX5HW2XVSRYM", "AFTHA002", 5565018),
        DEVICE_5073418("A2NYIDFQSJW39B", "AFTTIFF55", 5073418),
        DEVICE_3885204("A3SUJTTQGF9GNF", "AFTSO001", 3885204),
        DEVICE_5363466("A11LTYHMUA9IVC", "AFTSMST22", 5363466),
        DEVICE_5087430("AS9PISHXYUKN3", "AFTWMST22", 5087430),
        DEVICE_5542406("A3PP231UA7WSGV", "AFTL4MST22", 5542406),
        DEVICE_5180112("A38XLO5JMXD34F", "AFTLFMST22", 5180112),
        DEVICE_5182030("A23OB0X4CSIURJ", "AFTLFT962X3", 5182030),
        DEVICE_5085522("A1D8YU8R1NDU9J", "AFTLBT962E2", 5085522),
        DEVICE_5183232("A1J1VLGWV5DNH8", "AFTSKI001", 5183232),
        DEVICE_5363960("AX3IM6H23Z3E9", "AFTDUR001", 5363960),
        DEVICE_5364652("AJARKPEHE66NN", "AFTDOL001", 5364652),
        DEVICE_5361324("A1LC8PD6F18B9D", "AFTAME001", 5361324),
        DEVICE_5177546("A36URTS2ZYZ2VH", "AFTGRO001", 5177546),
        DEVICE_1594062("A346DYAAR4WSNS", "AFTSO001", 1594062),
        DEVICE_1709350("ARJHEDRXLP6DM", "AFTWI001", 1709350),
        DEVICE_1594076("A93SQJNJQLDSS", "AFTEU014", 1594076),
        DEVICE_3885214("A2WJI2JG7UW2O1", "AFTEU011", 3885214),
        DEVICE_1739748("A2JKHJ0PX4J3L3", "AFTR", 1739748),
        DEVICE_1551036("A8460TGQE1FL7", "AFTLE", 1551036),
        DEVICE_5013850("A2WV8TTM37P2CB","AFTMM", 5013850),
        DEVICE_5021858("A1AGU0A4YA5RF9", "AFTEUFF014", 5021858),
        DEVICE_5341696("AN630UQPG2CA4", "AFTDCT31", 5341696),
        DEVICE_5249280("A30OJ8LMIAF6GP", "AFSMWI", 5249280),
        DEVICE_5177410("AO41ONMTRU6WE", "AFTKING", 5177410),
        DEVICE_5077308("A31DTMEEVDDOIV", "AFTSS", 5077308),
        DEVICE_5085200("A265XOI9586NML", "AFTSSS", 5085200),
        DEVICE_5074398("A3MTL1JKF2IXY3", "AFTBU001", 5074398),
        DEVICE_5348806("A2FDUYD6UQ1BQ", "AFTPR001", 5348806),
        DEVICE_5566172("AQRMMA6JEEZF", "AFTMON001", 5566172),
        DEVICE_5145450("A2JVGI9LPO2C46", "AFTMON002", 5145450),
        DEVICE_5208958("A3EVMLQTU6WL1W", "AFTKA", 5208958),
        DEVICE_5513428("A3N03DFW19H57L", "AFTJULI1", 5513428),
        DEVICE_5426790("AHCEDGRIFN5RP", "AFTANNA0", 5426790),
        DEVICE_6270204("A8MCGN45KMHDH", "AFTTIFF43", 6270204),
        DEVICE_6270202("A33S43L213VSHQ", "AFTTI43", 6270202),
        DEVICE_5517380("A2AFH666ZTTTE8", "AFTKAUK002", 5517380),
        DEVICE_5517526("A3D5JL73E6MKZ1", "AFTKAUK001", 5517526),
        DEVICE_5568214("ADOUDFQX2QVX0", "AFTKADE001", 5568214),
        DEVICE_5739232("A2095X0TE4N6MG", "AFTP0001", 5739232),
        DEVICE_5785474("A344VUVLX0R7YR", "AFTSHAD1", 5785474),
        DEVICE_5834132("A3IKB0DFR7GKZW", "AFTALMO", 5834132),
        DEVICE_6798184("A3OR42JVG52D5C", "AFTMAN001", 6798184),
        DEVICE_6872526("A359HI7OGMDZRV", "AFTHA004", 6872526),
        DEVICE_6567418("A1VGB7MHSIEYFK", "AFTGAZL", 6567418),
        DEVICE_5510712("A1EIANJ7PNB0Q7", "AEOHY", 5510712),
        DEVICE_5517626("AXLL9HLUCP9OP", "AFTKA002", 5517626),
        DEVICE_8340478("A22ESFQMBY3BX", "AFTTOR001", 8340478),
        DEVICE_8353814("AIZ18PPJQ4UHN", "AFTGOLDFF", 8353814),
        DEVICE_8376866("A7QA44WH9WA8J", "AFTCON001", 8376866),
        DEVICE_8438428("AZZXWAJYUB122", "AFTMD001", 8438428),
        DEVICE_8275610("A1WZKXFLI43K86", "AFTKRT", 8275610),
        DEVICE_8209418("A1Q6UGEXJZWJQ0", "AFTKM", 8209418),
        DEVICE_9066816("AAHNMGR7ZV2EK", "AFTLAS01", 9066816),
        DEVICE_9056394("ABYP3V2B8VD67", "AFTGOLD01", 9056394),
        DEVICE_9060180("A2RCTCICBSSFQ8", "AFTWYM01", 9060180),
        DEVICE_9063676("A3UE99Z411FI1N", "AFTOMNA003", 9063676),
        DEVICE_9298754("ASA4NDZT8E80A", "AFTGE224", 9298754),
        DEVICE_9061446("AQ24620N8QD5Q", "AEOCY", 9061446),
        DEVICE_9270576("A1P9KBISGRY2FR", "AFTSWN01", 9270576),
        DEVICE_9270780("A3S38INW0NQ6XY", "AFTSWE01", 9270780),
        DEVICE_9270978("A2A6KZG5G101OX", "AFTGZJ01", 9270978),
        DEVICE_10192028("A2EP38BIS5JWPP", "AFTFSF4859", 10192028),
        Device_7184914("ATTOT0OOKAFEW", "AFTSHN01", 7184914),
        DEVICE_9265468("A2TR6JE0HFBA55","AFT6E0FA", 9265468),
        DEVICE_10767194("AW1D7RLBZYUOV","AFTCO11E93", 10767194),
        DEVICE_10688750("A15HEVL2FX5FUP","AFTDEC012E", 10688750),
        DEVICE_10531630("AZANTNEUTYY6L","AEOSY", 10531630),
        DEVICE_10741210("A6BWM508RGNV6","AFTSH3F7EF", 10741210),
        DEVICE_10822536("A29YEJUCSO2KM3","AFTMA475B1", 10822536),
        DEVICE_11157458("A3DBYOYWCZ0AR3","AFTDEEA5C8", 11157458);

        protected final String mDeviceId;
        protected final String mDeviceModel;
        /**
         * For DEVICE_n constants this equals the number in the name, so DEVICE_148 gives 148. The
         * named constants use other values.
         */
        protected final int mId;

        /**
         * @deprecated Use {@link DeviceType#getDeviceModelForTypeId(String)}
         * or {@link DeviceType#getDeviceTypeForModel(String)} to look for device models or device types.
         */
        @Deprecated
        DeviceType(String deviceId, int id) {
            mDeviceId = deviceId;
            mDeviceModel = getDeviceModelForTypeId(deviceId);
            mId = id;
        }

        DeviceType(String deviceId, String deviceModel, int id) {
            mDeviceId = deviceId;
            mDeviceModel = deviceModel;
            mId = id;
        }

        /**
         * @deprecated Use {@link DeviceType#getDeviceModelForTypeId(String)}
         * or {@link DeviceType#getDeviceTypeForModel(String)} to look for device models or device types.
         */
        @Deprecated
        public String getDeviceId() {
            return mDeviceId;
        }

        public String getDeviceModel() {
            return mDeviceModel;
        }

        /**
         * Gets the device model that matches the device ID, such as the one reported by the
         * <code>ro.product.config.type</code> property. This will report an 'Invalid' model if no
         * model is found matching the given device ID.
         *
         * @param deviceId The ID of the device that we're looking for corresponding model for
         * @return The corresponding device model for the device or 'Invalid' if none found
         */
        public static String getDeviceModelForTypeId(String deviceId) {
            for(DeviceType deviceType: DeviceType.values()) {
                // A null deviceId matches nothing and falls through to the Invalid model.
                if (deviceType.mDeviceId.equals(deviceId)) {
                    return deviceType.mDeviceModel;
                }
            }
            Log.d(TAG, "Device not listed, default to Invalid model");
            return INVALID.mDeviceModel;
        }

        /**
         * Get the found DeviceType
         *
         * @param model Device type model that is being looked for
         * @return The found DeviceType or {@link DeviceType#INVALID} if not found
         */
        public static DeviceType getDeviceTypeForModel(String model) {
            // Linear scan in declaration order where the first match wins, so a model listed twice
            // resolves to the earlier constant. For example, "AFTMM" returns DEVICE_1534884 and
            // "AFTSO001" returns DEVICE_3885204. A null or unknown model matches nothing and
            // returns INVALID.
            for(DeviceType deviceType: DeviceType.values()) {
                if (deviceType.mDeviceModel.equals(model)) {
                    return deviceType;
                }
            }
            return INVALID;
        }

        /* Returns the numeric ID of the device type */
        public int getId() {
            return mId;
        }
    }
}
