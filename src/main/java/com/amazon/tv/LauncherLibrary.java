package com.amazon.tv;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.config.DeviceInfoBase;

/**
 * Launcher common entry point after initialization
 */
public class LauncherLibrary
{
    private static final String TAG = "LauncherLibrary";
    /**
     * Must be set to the application's global context {@link android.app.Application#getApplicationContext()}.
     * Set this in {@link com.amazon.tv.LauncherLibrary#init(Context, com.amazon.tv.LauncherLibraryInitPolicy)} or
     * {@link com.amazon.tv.LauncherLibrary#init(Context)}.
     */
    private static Context sContext;

    /**
     * Must be called before any methods in the shared library are used
     * @param applicationContext The application context
     */
    public static void init(Context applicationContext)
    {
        // The default policy is an unmodified builder.
        init(applicationContext, new LauncherLibraryInitPolicy.Builder().build());
    }

    /**
     * Must be called before any methods in the shared library are used
     * @param applicationContext The application context
     * @param policy Configuration settings for launcher library. Use
     * {@link com.amazon.tv.LauncherLibraryInitPolicy.Builder} object to build it.
     */
    static public void init(Context applicationContext, LauncherLibraryInitPolicy policy)
    {
        // A repeat call is logged, not thrown, and its context and policy are ignored. Only the
        // first init takes effect.
        if (sContext != null)
        {
            Log.e(TAG, "LauncherLibrary already initialized. Don't call LauncherLibrary.init() multiple times.");
            return;
        }

        // This is set before the calls below, so from here on every init call returns at the check
        // above. shutdown() never clears it, so init after shutdown is also ignored.
        sContext = applicationContext;
        LauncherLibrarySettings.getInstance().init(applicationContext);
        DeviceInfoBase.getInstance().init(applicationContext, policy.mWatchForUltraHDChanges);
    }

    /**
     * Must be called before the parent process is closed.
     */
    static public void shutdown()
    {
        LauncherLibrarySettings.getInstance().shutdown();
    }
}
