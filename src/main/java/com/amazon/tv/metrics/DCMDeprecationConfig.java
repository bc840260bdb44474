package com.amazon.tv.metrics;

import android.os.Build;

/**
 * Class responsible for configuration DCM deprecation.
 * <p>
 * To use it, call the {@link #getInstance()} method.
 * <p>
 */
public class DCMDeprecationConfig {

    private static final String METRICS_FACTORY_CLASS_NAME = "com.amazon.client.metrics.MetricsFactory";

    /**
     * This is read once at class load. It is not final, so any code can reassign it, and useDCM
     * reads the current value on each call.
     */
    public static boolean IS_SDK_VERSION_33_OR_LOWER = Build.VERSION.SDK_INT <= 33;

    /**
     * The holder class creates INSTANCE only on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    public static class SingletonHolder {
        private static final DCMDeprecationConfig INSTANCE = new DCMDeprecationConfig();

        private SingletonHolder() {
        }
    }

    /**
     * Gets an instance of {@link DCMDeprecationConfig}.
     *
     * @return The instance of {@link DCMDeprecationConfig}
     */
    public static DCMDeprecationConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Gets the {@link com.amazon.client.metrics.MetricsFactory} classname.
     *
     * @return name of the MetricsFactory
     */
    private static String getMetricsFactoryClassName() {
        return METRICS_FACTORY_CLASS_NAME;
    }

    /**
     * Check if DCM is available from the class path.
     *
     * @return Does DCM exist on the classpath.
     */
    public boolean isDCMAvailable() {
        boolean result = true;
        try {
            ClassLoader classLoader = getClass().getClassLoader();
            // Passing false only looks the class up and does not run its static initializers.
            Class.forName(getMetricsFactoryClassName(), false, classLoader);
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Checks if the class should use DCM. False if SDK version is higher than 33.
     *
     * @return Whether the class should use DCM.
     */
    public boolean useDCM() {
        // The SDK check comes first, so on SDK 34 or higher the class lookup never runs.
        return IS_SDK_VERSION_33_OR_LOWER && isDCMAvailable();
    }
}
