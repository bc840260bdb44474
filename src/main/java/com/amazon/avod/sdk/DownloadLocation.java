package com.amazon.avod.sdk;

/**
 * This list represents the possible locations where content can be downloaded to.
 */
public enum DownloadLocation {

  /**
   * The application's internal storage on the device.
   */
  INTERNAL("INTERNAL"),
  /**
   * The device's emulated external storage.
   */
  EMULATED("EMULATED"),
  /**
   * The device's SD card.
   */
  SD_CARD("SDCARD"),
  /**
   * Used as the default value when no location is known.
   */
  UNKNOWN("UNKNOWN");

  /**
   * mSdkDownloadLocation may differ from name(): SD_CARD carries "SDCARD". Bundles store name().
   */
  private DownloadLocation(final String sdkDownloadLocation) {
    mSdkDownloadLocation = sdkDownloadLocation;
  }

  public final String mSdkDownloadLocation;
}
