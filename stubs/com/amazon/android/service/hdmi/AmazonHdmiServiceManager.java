/*
 * Stand-in for the device's HDMI service. Off the device no such system service exists, so
 * getSystemService("AmazonHdmiService") answers null; this type only lets the callers compile.
 */
package com.amazon.android.service.hdmi;

public abstract class AmazonHdmiServiceManager {
    /** The HDCP version of the connected display (4 means HDCP 2.2). */
    public abstract int getCurrentHdcpVersion();
}
