/*
 * Singleton cover-load policy. It reads the load direction from the shared launcher settings on
 * every call and lets every adapter index show its image.
 */
package com.amazon.tv.carousel.view;

import com.amazon.tv.LauncherLibrarySettings;

public final class DefaultCoverLoadPolicy implements CoverLoadPolicy {

  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static DefaultCoverLoadPolicy sInstance = new DefaultCoverLoadPolicy();

  public static DefaultCoverLoadPolicy getInstance() {
    return sInstance;
  }


  @Override
  public final boolean getLoadLeftToRight() {
    return LauncherLibrarySettings.getInstance().getLoadLeftToRight();
  }

  @Override
  public final boolean canShowImage(int adapterIndex) {
    return true;
  }

}
