package com.amazon.avod.sdk;

/**
 * This list represents the possible states of a single download.
 */
public enum DownloadState {
  /**
   * Download is waiting to start.
   */
  QUEUED("QUEUED"),
  
  /**
   * Download is in progress.
   */
  DOWNLOADING("DOWNLOADING"),
  
  /**
   * Download is paused.
   */
  PAUSED("PAUSED"),

  /**
   * Download has completed.
   */
  DOWNLOADED("DOWNLOADED"),

  /**
   * Download has been deleted.
   */
  DELETED("DELETED"),

  /**
   * Deletion of the download is in progress.
   */
  DELETING("DELETING"),

  /**
   * Download is unavailable.
   */
  UNAVAILABLE("UNAVAILABLE"),

  /**
   * Download encountered a transient error.
   */
  TRANSIENT_ERROR("TRANSIENT_ERROR"),

  /**
   * Download encountered a permanent error.
   */
  PERMANENT_ERROR("PERMANENT_ERROR"),

  /**
   * Download is read-only.
   */
  READ_ONLY("READ_ONLY"),
  
  /**
   * Used as the default value when no state is known.
   */
  UNKNOWN("UNKNOWN");
  
  /**
   * Each mSdkState matches its constant name, but Bundle serialization uses name(). Renaming a
   * constant changes the stored string, and older strings would then fail to parse.
   */
  private DownloadState(final String sdkState) {
    mSdkState = sdkState;
  }
  
  public final String mSdkState;
}
