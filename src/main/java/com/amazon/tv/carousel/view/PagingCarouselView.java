/*
 * Draws a one-dimensional carousel whose cover images are revealed in left-to-right order. After
 * an adapter is set or popped, the covers are also held back until the visible ones have loaded or
 * a short timeout passes. Each draw counts how many covers in the region of interest are loaded,
 * then raises a single load index that canShowImage compares against, either at once or through a
 * 100 ms delayed step, and invalidates the children it newly exposes. Delayed work all runs on one
 * Handler: the 500 ms pop-in wait, the spill step and a 10 second diagnostic that logs covers
 * still undrawn. A SICSCachingPolicy is rebuilt whenever the image manager changes and takes the
 * enable flag and buffer count stored here.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.PagingView;
import com.amazon.tv.carousel.RegionOfInterest;
import com.amazon.tv.carousel.RegionOfInterestListener;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.adapter.CarouselAdapter1D;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.sics.SICSCachingPolicy;
import com.amazon.tv.util.Utils;

public class PagingCarouselView extends CarouselView1D implements PagingView, RegionOfInterestListener, CoverLoadPolicy {
    private static final String TAG = PagingCarouselView.class.getSimpleName();

    protected OnCategoryChangeListener mCategoryChangeListener = null;
    private SICSCachingPolicy mSics;
    /**
     * Negative means no buffer count has been given, so none is passed to a newly built caching
     * policy.
     */
    private int mBufferImages = -1;
    private boolean mEnableSics = true;
    private final Handler mHandler = new Handler();
    private boolean mLoadLeftToRight;
    private boolean mAllImagesLoaded = false;
    private final SpillRunnable mSpillRunnable;
    private final WaitForPopInRunnable mWaitForPopInRunnable;
    /**
     * Exclusive upper bound of the indexes allowed to show images when loading left to right; only
     * resetLeftToRightState ever moves it down.
     */
    private int mLeftToRightLoadIndex;
    /**
     * Holds one of the PopIn constants; onDraw sets it back to NONE once it lets drawing proceed.
     */
    private int mPopIn;
    /**
     * Integer.MAX_VALUE means a partial run of loaded covers is never enough, so the whole region
     * must load before the pop-in wait can end early.
     */
    private int mMinimumConsecutiveImages;

    private final CheckImagesLoadedRunnable mCheckImagesLoadedRunnable =
            new CheckImagesLoadedRunnable();



    /**
     * @hide
     */
    private static final class PopInRunnableStatus {
      /**
       * onDraw moves the wait from INACTIVE to PENDING when it posts it, run moves it to FINISHED,
       * and cancel returns it to INACTIVE.
       */
      public static final int INACTIVE = 1;
      public static final int PENDING = 2;
      public static final int FINISHED = 3;
  }

  /**
   * @hide
   */
  private final class WaitForPopInRunnable implements Runnable {
      /**
       * onDraw reads and sets this directly around posting; FINISHED tells the next draw to stop
       * waiting.
       */
      int mStatus;

      WaitForPopInRunnable() {
          mStatus = PopInRunnableStatus.INACTIVE;
      }

      /**
       * Removes the callback only when it is posted, then always returns to INACTIVE so onDraw can
       * schedule a fresh wait.
       */
      public final void cancel() {
          if (mStatus == PopInRunnableStatus.PENDING) {
              mHandler.removeCallbacks(this);
          }
          mStatus = PopInRunnableStatus.INACTIVE;
      }

      @Override
      public final void run() {
          // Redraws the visible children after the timeout, so that onDraw runs with FINISHED and
          // proceeds even though not enough covers have loaded.
          invalidateAll();
          mStatus = PopInRunnableStatus.FINISHED;
      }
  }

  /**
   * @hide
   */
  private final class SpillRunnable implements Runnable {
      boolean mIsPending = false;
      /**
       * Target load index, set by onDraw; run only raises the index and never lowers it.
       */
      int mIndex;

      SpillRunnable() {
      }

      public final void cancel() {
          if (mIsPending) {
              mHandler.removeCallbacks(this);
          }
          mIsPending = false;
      }

      @Override
      public final void run() {
          increaseLeftToRightLoadIndex(mIndex);
          mIsPending = false;
      }
  }

  /**
   * @hide
   */
  private final class CheckImagesLoadedRunnable implements Runnable {
      /**
       * Lets onDraw remove an earlier posting before rescheduling, so the check fires only 10
       * seconds after the last draw.
       */
      boolean mIsPending = false;

      CheckImagesLoadedRunnable() {
      }

      @Override
      public final void run() {
          // Only diagnoses: it logs and changes no view state. Children that are not
          // DecoratedCoverView count as drawn.
          RegionOfInterest regionOfInterest = getRegionOfInterest();
          boolean isRegionFullyDrawn = true;
          for (int i = regionOfInterest.first; i < regionOfInterest.second; i++) {
              View childView = getChildView(i);
              if (childView instanceof DecoratedCoverView
                      && !((DecoratedCoverView) childView).isImageDrawn()) {
                  isRegionFullyDrawn = false;
                  break;
              }
          }
          if (!isRegionFullyDrawn) {

              regionOfInterest = getRegionOfInterest();
              Log.w(TAG,
                      String.format("Images not all drawn after %d seconds. regionOfInterest=(%d %d) ltrIndex=%d consecutiveImagesLoaded=%d",
                              10,
                              regionOfInterest.first,
                              regionOfInterest.second,
                              getLeftToRightLoadIndex(),
                              getConsecutiveImagesLoaded(regionOfInterest)));
              for (int i = regionOfInterest.first; i < regionOfInterest.second; i++) {
                  View childView = getChildView(i);
                  Object item = null;
                  if (getAdapter() != null) {
                      item = getAdapter().getItem(i);
                  }
                  if (childView instanceof DecoratedCoverView && item instanceof CoverItemProvider) {
                      CoverItemProvider itemProvider = (CoverItemProvider) item;
                      DecoratedCoverView cover = (DecoratedCoverView) childView;
                      String currentState = "n/a";
                      String requestedState = "n/a";
                      // Stacks are not looked up in the image manager, so their states stay "n/a".
                      if (!itemProvider.isStack()) {
                          IFileIdentifier fid = Utils.getFileIdentifier(itemProvider,
                                  ImageManager.UrlParams.FOR_CAROUSEL);
                          ISicsImage sicsImage =
                                  ImageManager.getInstance().getSicsImage(fid);
                          if (sicsImage == null) {
                              // A missing SICS image reports "null" for both states.
                              currentState = requestedState = "null";
                          } else {
                              currentState = sicsImage.getImageState(SicsOperationProgress.Current).toString();
                              requestedState = sicsImage.getImageState(SicsOperationProgress.Request).toString();
                          }
                      }
                      Log.w(TAG,
                              String.format("item %d: isStack=%b imageUrl=%s isImageLoaded=%b isImageDrawn=%b currentState=%s requestedState=%s",
                                      i,
                                      itemProvider.isStack(),
                                      itemProvider.getImageUrl(),
                                      cover.isImageLoaded(),
                                      cover.isImageDrawn(),
                                      currentState,
                                      requestedState));
                  } else {
                      Log.w(TAG, String
                              .format("item %d: unknown item or view type", i));
                  }
              }
          }

          mIsPending = false;
      }
  }

  public PagingCarouselView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Starts with index 1 so only the first item may show an image, with no pop-in hiding, and
   * registers itself to follow region changes.
   */
  public PagingCarouselView(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
      LauncherLibrarySettings.getInstance();
      mLoadLeftToRight = LauncherLibrarySettings.getLoadLeftToRight();
      mSpillRunnable = new SpillRunnable();
      mWaitForPopInRunnable = new WaitForPopInRunnable();
      mLeftToRightLoadIndex = 1;
      mPopIn = PopIn.NONE;
      mMinimumConsecutiveImages = Integer.MAX_VALUE;

      addRegionOfInterestListener(this);
  }

  /**
   * Enabling also refreshes the covers and updates the policy, while disabling only clears the
   * flag. The flag is kept when no policy exists yet, so setImageManager applies it later.
   */
  public void setSicsEnabled(final boolean enabled) {
    if (mEnableSics != enabled) {
      mEnableSics = enabled;
      if (null != mSics) {
        if (enabled) {
          mSics.mEnabled = true;
          mSics.mPagingView.refreshImages();
          mSics.update();
        }
        else {
          mSics.mEnabled = false;
        }
      }
    }
  }

  //--------------------------------------------------------------------------------
  /*
   * Left to right load logic.
   */

  /**
   * @hide
   */
  private static final class PopIn {
      /*
       * Never hide any items.
       */
      public static final int NONE = 1;
      /*
       * If all images have not yet been drawn, hide and show on a timeout.
       */
      public static final int HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT = 2;
      /*
       * Show items immediately.
       */
      public static final int IMMEDIATE = 3;
  }

  @Override
  public final void onRegionOfInterestChanged(final int firstVisible, final int lastVisible) {
      // Moves the load index forward to the first visible item so covers before it are not
      // blocked; it never moves back.
      increaseLeftToRightLoadIndex(firstVisible);
  }

  /**
   * Passing the region's own bounds makes the overlap the whole region, so every child in it is
   * invalidated.
   */
  private void invalidateAll() {
      final RegionOfInterest regionOfInterest = getRegionOfInterest();
      invalidateChildrenInRange(regionOfInterest.first, regionOfInterest.second);
  }

  /**
   * Invalidate the specified range of items.
   */
  private void invalidateChildrenInRange(final int loadIndexBeforeChange,
          final int proposedLoadIndex) {
      /*
       * Invalidate this view, then every existing child view in the range
       * that lies inside the region of interest.
       */
    invalidate();

      // Only the overlap of [loadIndexBeforeChange, proposedLoadIndex) with the region is touched.
      // For example, range (4, 9) with region (2, 7) invalidates children 4 to 6, and a range
      // wholly outside the region touches none.
      final RegionOfInterest regionOfInterest = getRegionOfInterest();

      // note - if roi.first == roi.second this should be ok
      int startIndex = Math.max(regionOfInterest.first, loadIndexBeforeChange);
      int endIndex = Math.min(regionOfInterest.second, proposedLoadIndex);

      // Null children are skipped.
      for (int i = startIndex; i < endIndex; i++) {
          View v = getChildView(i);
          if (v != null) {
              v.invalidate();
          }
      }
  }

  public void setLoadLeftToRight(final boolean loadLeftToRight) {
      // Invalidates the region so the covers ask canShowImage again under the new mode.
      mLoadLeftToRight = loadLeftToRight;
      invalidateAll();
  }

  @Override
  public boolean getLoadLeftToRight() {
      return mLoadLeftToRight;
  }

  @Override
  public final boolean canShowImage(final int index) {
      // With the index at 5, items 0 to 4 may show; when not loading left to right, every index
      // may.
      return !mLoadLeftToRight || index < getLeftToRightLoadIndex();
  }

  private void resetLeftToRightState(final int popIn) {
      // Zero blocks every image until the next draw raises the index. Cancelling both runnables
      // keeps a stale spill or timeout from acting on the new content.
      setLeftToRightLoadIndex(0);
      mPopIn = popIn;
      mSpillRunnable.cancel();
      mWaitForPopInRunnable.cancel();
  }

  private int getLeftToRightLoadIndex() {
      return mLeftToRightLoadIndex;
  }

  private void setLeftToRightLoadIndex(int leftToRightLoadIndex) {
      // Equal values return early with no invalidation. In either direction, the children between
      // the old and new value are invalidated so they redraw with canShowImage's new answer.
      if (mLeftToRightLoadIndex != leftToRightLoadIndex) {
          int indexBeforeChange = mLeftToRightLoadIndex;
          mLeftToRightLoadIndex = leftToRightLoadIndex;
          getRegionOfInterest();
          if (leftToRightLoadIndex > indexBeforeChange) {
              invalidateChildrenInRange(indexBeforeChange, leftToRightLoadIndex);
          } else {
              invalidateChildrenInRange(leftToRightLoadIndex, indexBeforeChange);
          }
      }
  }

  private void increaseLeftToRightLoadIndex(final int leftToRightLoadIndex) {
      // The max keeps the index from falling outside resetLeftToRightState; with the index at 6, a
      // request for 4 leaves it at 6.
      setLeftToRightLoadIndex(Math.max(leftToRightLoadIndex, getLeftToRightLoadIndex()));
  }

  //--------------------------------------------------------------------------------
  /*
   * Visual/aesthetic logic for first time fading in images, or "popping in".
   */
  private int getConsecutiveImagesLoaded(final RegionOfInterest regionOfInterest) {
      // Counts from the region start up to the first cover whose image is not loaded; other view
      // types and missing children count as loaded. With region (2, 7) and item 4 unloaded this
      // returns 2; with all loaded it returns 5.
      for (int i = regionOfInterest.first; i < regionOfInterest.second; i++) {
          View view = getChildView(i);
          if (view instanceof DecoratedCoverView) {
              final DecoratedCoverView decoratedCoverView = (DecoratedCoverView) view;
              if (!decoratedCoverView.isImageLoaded()) {
                  return i - regionOfInterest.first;
              }
          }
      }

      return regionOfInterest.second - regionOfInterest.first;
  }

  /**
   * Returns the image load status.
   *
   * @return whether all images are loaded
   */
  public boolean getAllImagesLoaded() {
      return mAllImagesLoaded;
  }

  /**
   * Lets onDraw end the pop-in wait once this many covers from the region start are loaded;
   * popAdapter sets it back to Integer.MAX_VALUE.
   */
  public void setMinimumConsecutiveImages(final int minimumConsecutiveImages) {
      mMinimumConsecutiveImages = minimumConsecutiveImages;
  }

  @Override
  public void onDraw(final Canvas canvas) {

      super.onDraw(canvas);

      final RegionOfInterest regionOfInterest = getRegionOfInterest();
      int consecutiveImagesLoaded = 0;
      boolean enoughImagesToProceed;

      // In hide mode, drawing waits unless every region cover, or at least
      // mMinimumConsecutiveImages from its start, is loaded.
      if (mPopIn == PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT) {
          consecutiveImagesLoaded = getConsecutiveImagesLoaded(regionOfInterest);
          enoughImagesToProceed = consecutiveImagesLoaded == regionOfInterest.second
                  - regionOfInterest.first
                  || consecutiveImagesLoaded >= mMinimumConsecutiveImages;
          if (!enoughImagesToProceed) {
              // The first shortfall posts the 500 ms timeout and skips the rest of this draw, and
              // later draws also return early while it is pending. Once it is FINISHED, the draw
              // continues with enoughImagesToProceed false.
              if (mWaitForPopInRunnable.mStatus == PopInRunnableStatus.INACTIVE) {
                  mWaitForPopInRunnable.cancel();
                  mHandler.postDelayed(mWaitForPopInRunnable, 500L);
                  mWaitForPopInRunnable.mStatus = PopInRunnableStatus.PENDING;
                  return;
              } else if (mWaitForPopInRunnable.mStatus == PopInRunnableStatus.PENDING) {
                  return;
              }
          }
      } else {
          // NONE yields false and IMMEDIATE true, so only IMMEDIATE skips the staggered spill
          // below.
          enoughImagesToProceed = mPopIn == PopIn.IMMEDIATE;
      }

      // Pop-in happens once: from here on, draws skip the waiting check until a reset sets another
      // mode.
      mPopIn = PopIn.NONE;
      mWaitForPopInRunnable.cancel();

      /*
       * We may need to load more images.
       */
      increaseLeftToRightLoadIndex(regionOfInterest.first + 1);
      View view;
      int firstUnloadedDrawn;
      int firstUnloadedLoaded;
      firstUnloadedDrawn = regionOfInterest.first;
      // Spilling is deferred only when no long scroll is running and not enough covers are ready;
      // the scan then stops at the current load index.
      boolean deferSpill = !mScroller.mLongScrolling && !enoughImagesToProceed;
      int endIndex =
              deferSpill ? Math
                      .min(getLeftToRightLoadIndex(),
                              regionOfInterest.second) : regionOfInterest.second;
      while (firstUnloadedDrawn < endIndex) {
          view = getChildView(firstUnloadedDrawn);
          if (view instanceof DecoratedCoverView
                  && !((DecoratedCoverView) view).isImageLoaded()) {
              break;
          }
          firstUnloadedDrawn++;
      }
      // Trace with region (3, 8), index 4, covers 3 and 4 loaded and 5 not. Deferred: endIndex is
      // 4, the scan ends at 4, and target max(4, 5) = 5 is posted after 100 ms; its invalidation
      // brings another draw, so one more item opens per step. Not deferred: the scan stops at
      // unloaded 5, and target 6 is applied at once.
      firstUnloadedLoaded = Math.max(getLeftToRightLoadIndex(), firstUnloadedDrawn + 1);

      // The target is never below the index, so a difference always means growth.
      if (getLeftToRightLoadIndex() != firstUnloadedLoaded) { // index needs to change
          if (deferSpill) {
              // stitch onscreen cache with wait only if
              // not already in middle of a stitch
              if (!mSpillRunnable.mIsPending) {
                  mSpillRunnable.cancel();
                  mHandler.postDelayed(mSpillRunnable, 100);
                  mSpillRunnable.mIndex = firstUnloadedLoaded;
                  mSpillRunnable.mIsPending = true;
              }
          } else {
              // immediately stitch onscreen cache with no wait
              increaseLeftToRightLoadIndex(firstUnloadedLoaded);
          }
      }

      // Fade-in pending flags on the region's covers are cleared only when enough images were
      // ready or the mode was IMMEDIATE.
      if (enoughImagesToProceed) {
          // mark all children as no longer in pending
          for (int index = regionOfInterest.first; index < regionOfInterest.second; index++) {
              view = getChildView(index);
              if (view instanceof DecoratedCoverView) {
                  final DecoratedCoverView deV = (DecoratedCoverView) view;
                  deV.mFadeInAnimPending = false;
              }
          }
      }

      // catch long image load times
      ViewParent ancestor = getParent();
      // Walks the ancestors; a carousel nested anywhere inside a CarouselView2D schedules no
      // diagnostic check.
      boolean isInside2D = false;
      while (!isInside2D && null != ancestor) {
          if (ancestor instanceof CarouselView2D) {
              isInside2D = true;
          } else {
              ancestor = ancestor.getParent();
          }
      }
      // Removing and reposting restarts the 10 second timer on every draw, so the check runs only
      // after drawing has stopped for that long.
      if (!isInside2D) {
          if (mCheckImagesLoadedRunnable.mIsPending) {
              mHandler.removeCallbacks(mCheckImagesLoadedRunnable);
          }
          mCheckImagesLoadedRunnable.mIsPending = false;
          mHandler.postDelayed(mCheckImagesLoadedRunnable,
                  10 * DateUtils.SECOND_IN_MILLIS);
          mCheckImagesLoadedRunnable.mIsPending = true;
      }
  }

  @Override
  public void setAdapter(final CarouselAdapter1D adapter) {
      // A new adapter hides covers until the region loads or 500 ms pass, whereas onAdapterChanged
      // uses IMMEDIATE so data updates appear without the wait.
      resetLeftToRightState(PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT);
      mAllImagesLoaded = false;
      super.setAdapter(adapter);
  }

  @Override
  public final void onAdapterChanged() {
      resetLeftToRightState(PopIn.IMMEDIATE);
      mAllImagesLoaded = false;
      super.onAdapterChanged();
  }

  @Override
  public void setImageManager(final ImageManager imageManager) {
      // The same manager returns early and keeps the current policy. Otherwise the old policy is
      // released before its replacement receives the stored buffer count and enable flag.
      if (imageManager != mImageManager) {
          super.setImageManager(imageManager);

          if (null != mSics) {
              mSics.release();
          }

          getAdapter();
          final ImageManager.UrlParams imageUrlParams = CarouselAdapter1D.getImageUrlParams();
          mSics = new SICSCachingPolicy(mImageManager, this, imageUrlParams);
          if (mBufferImages >= 0) {
              mSics.setNumBufferImages(mBufferImages);
          }
          mSics.mEnabled = mEnableSics;
          if (mEnableSics) {
              mSics.mPagingView.refreshImages();
              mSics.update();
          }
      }
  }

  @Override
  public void setOnCategoryChangeListener(final OnCategoryChangeListener oCCL) {
      mCategoryChangeListener = oCCL;
  }

  @Override
  public OnCategoryChangeListener getOnCategoryChangeListener() {
      return mCategoryChangeListener;
  }

  @Override
  public final void refreshImages() {
      // Each child cover is refreshed before one requestUpdate call for the whole view.
      for (int i = 0; i < getChildCount(); i++) {
          View v = getChildAt(i);
          if (v instanceof DecoratedCoverView) {
              ((DecoratedCoverView) v).refreshImages();
          }
      }
      requestUpdate();
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // The selected child gets the key first, only while this view is enabled; unhandled keys fall
    // through to the superclass.
    boolean handled = false;
    View sel = getSelectedView();
    if (null != sel && isEnabled()) {
      handled = sel.onKeyDown(keyCode, event);
    }
    if (!handled) {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    // Same delegation order as onKeyDown.
    boolean handled = false;
    View sel = getSelectedView();
    if (null != sel && isEnabled()) {
      handled = sel.onKeyUp(keyCode, event);
    }
    if (!handled) {
      handled = super.onKeyUp(keyCode, event);
    }
    return handled;
  }

  @Override
  public final CarouselAdapter popAdapter() {
      // The title stack is popped only when a category listener is set.
      if (null != mCategoryChangeListener && !mTitleStack.isEmpty()) {
          mTitleStack.pop();

          if (mTitleStack.size() != 0) {
              mTitleStack.peek();
          }
      }

      mAllImagesLoaded = false;
      // We reset all the min consecutive images in the root carousel,
      // so when we go back to the parent, we'd have the default value.
      setMinimumConsecutiveImages(Integer.MAX_VALUE);
      // Resetting before super.popAdapter makes the restored parent reveal its covers from index
      // 0, with pop-in waiting.
      resetLeftToRightState(PopIn.HIDE_UNTIL_ALL_VISIBLE_OR_TIMEOUT);
      return super.popAdapter();
  }

  /**
   * Sets the number of buffered images the SICS Image Manager is allowed to
   * keep around.
   *
   * @param numBufferImages the number of images to buffer; negative values are not applied
   * @see SICSCachingPolicy
   */
  public void setNumBufferImages(int numBufferImages) {
      // Stored even when negative or when no policy exists; setImageManager applies a non-negative
      // value to the next policy.
      mBufferImages = numBufferImages;
      if (null != mSics && mBufferImages >= 0) {
          mSics.setNumBufferImages(mBufferImages);
      }
  }
}
