/*
 * Answers two display questions for the device: whether the current HDCP version is exactly 4, and
 * whether any display mode is at least 2160 rows high. Each call picks one of two paths by the SDK
 * level read from the imported Build class. Below 23 it finds Display methods by name through
 * reflection; from 23 on it calls the platform and HDMI service APIs directly. Both methods are
 * stateless, share no fields and need no call order, and a caught reflection failure is logged
 * under TAG and ends in false.
 */
package com.amazon.tv.config;

import amazon.os.Build;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Contains functionality to get specific information about the Fire TV device.
 */
public class DeviceInfo extends DeviceInfoBase {

    /**
     * Only a reported current HDCP version of exactly 4 gives true, on either path; a version of
     * 3, for example, gives false.
     */
    @Override
    @TargetApi(23)
    public boolean isHdcp22Supported(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            WindowManager mWindowManager = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = mWindowManager.getDefaultDisplay();
            try {
                // getMethod finds public methods only; if the name is absent,
                // NoSuchMethodException reaches the catch below and the result is false.
                Method getHdcpVersion = Display.class.getMethod("getCurrentHdcpVersion");

                getHdcpVersion.setAccessible(true);
                // invoke returns an Object, which this cast unboxes into the int version that is
                // compared next.
                int hdcpVersion = (int) getHdcpVersion.invoke(display);
                if (hdcpVersion != 4) {
                    return false;
                }

                return true;
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                Log.e(TAG, "getCurrentHdcpVersion()", e);
            }
            return false;
        } else {
            // The service is looked up by its string name and cast to the HDMI manager type before
            // its version is read.
            AmazonHdmiServiceManager amazonHdmiServiceManager = (AmazonHdmiServiceManager)
                    context.getSystemService("AmazonHdmiService");
            // Off the device there is no HDMI service: no HDCP 2.2.
            if (amazonHdmiServiceManager == null) {
                return false;
            }
            int hdmiVersion = amazonHdmiServiceManager.getCurrentHdcpVersion();
            if (hdmiVersion != 4) {
                return false;
            }

            return true;
        }
    }

    /**
     * The flag only chooses the Display method name used on the reflective path; the SDK 23 path
     * always reads getSupportedModes.
     */
    @Override
    @TargetApi(23)
    public boolean queryUltraHDMode(Context context, boolean isCurrentMode) {
        String method = isCurrentMode ? "getSupportedModes" : "getAllSupportedModes";

        WindowManager mWindowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = mWindowManager.getDefaultDisplay();

        if (Build.VERSION.SDK_INT < 23) {
            try {
                Method getSupportedModes = Display.class.getMethod(method);

                getSupportedModes.setAccessible(true);

                // The mode class and its height getter are also resolved by name, so each element
                // of the returned array is read reflectively.
                Class<?> modeClass = Class.forName("android.view.Display$Mode");
                Method getPhysicalHeight = modeClass.getMethod("getPhysicalHeight");
                getPhysicalHeight.setAccessible(true);

                Object[] supportedModes = (Object[]) getSupportedModes.invoke(display);

                if (supportedModes != null) {
                    for (Object mode : supportedModes) {
                        int physicalHeight = (int) getPhysicalHeight.invoke(mode);
                        // Returns on the first qualifying mode: modes of height 1080 then 2160
                        // give true when the second one is reached.
                        if (physicalHeight >= 2160) {
                            return true;
                        }
                    }
                }
            } catch (NoSuchMethodException | IllegalAccessException
                    | InvocationTargetException | ClassNotFoundException e) {
                // The log names the method that was tried, such as getAllSupportedModes(), before
                // control falls through to return false.
                Log.e(TAG, method + "()", e);
            }
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return false;
            }

            Display currentDisplay = wm.getDefaultDisplay();
            Display.Mode[] supportedModes = currentDisplay.getSupportedModes();

            if (supportedModes != null) {
                for (Display.Mode mode : supportedModes) {
                    if (mode.getPhysicalHeight() >= 2160) {
                        return true;
                    }
                }
            }
        }

        // Reached for a null or empty mode array, for no mode of 2160 or more, or after a caught
        // reflection failure.
        return false;
    }

}
