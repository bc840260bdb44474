/*
 * Stand-in for the device capability library's capabilities, each with the system feature that
 * tells whether the device has it (none for those the device answers by other means).
 */
package com.amazon.ftvcapabilitylibrary.constants;

public enum Capability {
    ADAPTABLE_STORAGE("amazon.hardware.adaptable_storage"),
    ALWAYS_HDR_SUPPORT("com.amazon.hardware.always_hdr.supported"),
    CINEMA_MODE(null),
    COLOR_DEPTH("amazon.hardware.color_depth_adjustment"),
    DISPLAY_MIRRORING("amazon.software.screen_mirroring"),
    ETHERNET_SUPPORT("amazon.hardware.ethernet"),
    EXTERNAL_STORAGE("amazon.hardware.external_storage"),
    HEADPHONE_AUDIO("amazon.hardware.headphone_audio"),
    JARVIS_LOW_PERF_DEVICE(null),
    OFFLINE_YAC(null),
    OPTICAL_AUDIO("amazon.hardware.optical_audio"),
    SD_CARD_STORAGE(null),
    TV_SCREEN("com.amazon.hardware.tv_screen"),
    ULTRA_HD("amazon.hardware.ultra_hd"),
    ULTRA_LOW_MEMORY_IMAGE_CACHE(null),
    USB3_STORAGE("com.amazon.hardware.usb3_storage"),
    USB_DEVICE_MODE("com.amazon.usb.debug"),
    USB_STORAGE("amazon.hardware.usb_storage");

    public final String mFeature;

    Capability(String feature) {
        mFeature = feature;
    }
}
