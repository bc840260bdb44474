package com.amazon.tv.carousel;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.amazon.tv.animation.AccelerateAndCoast;
import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Arrive;
import com.amazon.tv.animation.Decelerate;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.view.DecoratedCoverView;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.InvalidationHelper;
import com.amazon.tv.util.Releasable;
import com.amazon.tv.util.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Handles scroller positions for items in a CarouselView
 */
public class CarouselScroller implements Releasable {

    /**
     * Tag for logging
     * 
     * @hide
     */
    private static final String TAG = CarouselScroller.class.getSimpleName();

    /**
     * Orientation used for debug drawing.
     */
    private static final CarouselView.Orientation DEBUG_DRAW_ORIENTATION = CarouselView.Orientation.HORIZONTAL;

    /**
     * Optional adjuster for the selected item's alignment offset
     * 
     * @hide
     */
    CarouselView.AlignmentAdjuster mAlignmentAdjuster;

    /**
     * Extent along the scroll axis for the carousel
     * 
     * @hide
     */
    int mU0 = 0, mU1 = 0;

    /**
     * Extent along the cross axis for the carousel
     * 
     * @hide
     */
    int mV0 = 0, mV1 = 0;

    /**
     * Array of items in the carousel
     * 
     * @hide
     */
    final List<CarouselItem> mItems = new ArrayList<CarouselItem>();

    /**
     * Array of views that can be recycled from a previous adapter load. Each type of view is place in separate deque.
     */
    private ArrayDeque<View>[] mUnusedViews;

    /**
     * Adapter class of the views referenced in {@link #mUnusedViews}
     */
    private Class mAdapterClassForUnusedViews;

    /**
     * Range of views with valid backing carousel items that actually allocated views from the adapter
     * 
     * @hide
     */
    final RegionOfInterest mRegionOfInterest = new RegionOfInterest();

    /**
     * Adapter item index for the selected item
     * 
     * @hide
     */
    int mSelectedIndex = 0;

    /**
     * U-coordinate target for left edge of the selection box If or when there are multiple columns/rows, we may need to
     * know the top as well
     * 
     * @hide
     */
    int mSelectionTarget = 0;

    /**
     * Alignment of the selected item when it is placed: -1, 0 or 1
     * 
     * @hide
     */
    int mSelectionAlign = 0;

    /**
     * Selection cursor for the most recently selected index.
     * 
     * @hide
     */
    float mSelectionCursor = 0.0f;

    /**
     * U-coordinate origin for selected scale
     * 
     * @hide
     */
    float mSelectionScaleOrigin = 0.0f;
    
    /**
     * Last floating point selected index 
     * 
     * @hide 
     */
    float mSelectionFloat = 0.0f;

    /**
     * Is the containing carousel focused, whether that is the focus of itself or one of its children?
     * 
     * @hide
     */
    private boolean mIsFocused = false;

    /**
     * Scroll animator for selecting items
     * 
     * @hide
     */
    Animation mScrollAnim = null;

    /**
     * Cursor used for creating the scroll animation.
     * 
     * @hide
     */
    float mScrollCursor = 0.0f;

    /**
     * Item index the scroll has currently reached
     * 
     * @hide
     */
    private int mScrollIndex = 0;

    /**
     * Direction of the scroll.
     * 
     * @hide
     */
    private int mScrollDirection = 0;

    /**
     * Last position returned by the scrolling animation
     * 
     * @hide
     */
    float mScrollPosition = 0.0f;

    /**
     * The distance the scroll is supposed to travel
     * 
     * @hide
     */
    private float mScrollDistance = 0.0f;

    /**
     * Has the scroller just started this frame?
     * 
     * @hide
     */
    private boolean mScrollStarted = false;

    /**
     * Is the active scroll operation a full-carousel scroll?
     * 
     * @hide
     */
    public boolean mLongScrolling = false;

    /**
     * Scroll tolerance. At the end of a scroll operation, the item corresponding to the final selection position will
     * come to within this tolerance of the proper selection position.
     * 
     * @hide
     */
    private final static float SCROLL_TOLERANCE = 0.001f;

    /**
     * The carousel owning this scroller
     * 
     * @hide
     */
    final CarouselView<?> mCarousel;

    /**
     * Is the carousel's flexible space interpolating?
     * 
     * @hide
     */
    private boolean mFlexInterp = false;

    /**
     * Carousel offsets to start and end the flex interpolator with.
     * 
     * @hide
     */
    private float mFlexInterpStart = 0, mFlexInterpEnd = 0;

    /**
     * Keep track of the last-computed flexible offset so it can be reused on non-changing frames.
     */
    private float mFlexOffset = 0.0f;

    /**
     * Temporary storage for the starting cursor for each side of the selection
     */
    private final float[] mStartCursor = new float[2];

    /**
     * Temporary storage for the scaling origin for each side of the selection
     */
    private final float[] mScaleOrigin = new float[2];

    /**
     * Index of the first item in the carousel that can actually be focused. Normally 0.
     * 
     * @hide
     */
    int mFirstItemBoundaryIndex = 0;

    /**
     * Whether the selection is currently scaled as selected, whether the next scale change skips its animation, and
     * the running scale animation.
     * @hide
     */
    private boolean mScaleSelection = false, mSkipScaleAnim = false;
    private Animation mScaleAnim = null;

    /**
     * Bump animation
     * 
     * @hide
     */
    Animation mBumpAnim = null;

    /**
     * Spacing between items
     * 
     * @hide
     */
    float mSpacing = 20, mSelectedItemSpacing = mSpacing;
    boolean mConstantSpacing = false, mNoRecycle = false, mIgnoreWindowFocusForScale = false,
            mIgnoreFocusForScale = false;
    float mSelectedItemScale = 1.0f;
    int mSelectionAlignment = SelectionAlignment.LEFT;
    float mSelectionOffset = 0.0f;
    float mTapScrollDuration = 0.25f, mLongScrollSpeed = 700, mLongScrollTransitionDuration = 1.2f;
    float mAnimationScale = 1.0f, mUnselectedFlexPaddingStart = 0, mUnselectedFlexPaddingEnd = 0,
            mSelectedFlexPaddingStart = 0, mSelectedFlexPaddingEnd = 0;
    float mVScaleOrigin = 0.5f;
    boolean mKeepLeftAligned = false;
    int mBumpAtStart = BumpAtStart.OFF;
    boolean mBumpAtEnd = true;
    float mUnselectedItemScale;
    
    /**
     * Constant strengths of the fading edges. A negative value specifies that the default fading edge strength should
     * be used.
     * 
     * @hide
     */
    float mLeftFadingEdgeConstantStrength = -1;
    float mRightFadingEdgeConstantStrength = -1;
    float mTopFadingEdgeConstantStrength = -1;
    float mBottomFadingEdgeConstantStrength = -1;

    /**
     * Do the items have external animations that this scroller should not attempt to manage?
     * 
     * @hide
     */
    boolean mExternalAnimation = false;
    
 // Various accessibility related data and objects
    private ScrollerAccessibilityDelegate mAccessibilityDelegate;

    /**
     * Allocate a new scroller for the CarouselView and potentially set up attributes from XML.
     * 
     * @param cv 
     *      CarouselView owning this CarouselScroller
     * @param attr
     *      TypedArray of XML attributes to set up the object with
     */
    public CarouselScroller(CarouselView<?> cv, TypedArray attr) {
        mCarousel = cv;
        mSpacing = attr.getDimension(R.styleable.CarouselView_spacing, mSpacing);
        // The selected spacing defaults to the spacing just read, so this line must follow the
        // previous one.
        mSelectedItemSpacing = attr.getDimension(R.styleable.CarouselView_selected_item_spacing, mSpacing);
        mConstantSpacing = attr.getBoolean(R.styleable.CarouselView_constant_spacing, mConstantSpacing);
        mNoRecycle = attr.getBoolean(R.styleable.CarouselView_no_recycle, mNoRecycle);
        mIgnoreWindowFocusForScale = attr.getBoolean(R.styleable.CarouselView_ignore_focus_scale,
                mIgnoreWindowFocusForScale);
        mIgnoreFocusForScale = attr.getBoolean(R.styleable.CarouselView_ignore_carousel_focus_scale,
                mIgnoreFocusForScale);
        mSelectedItemScale = attr.getFloat(R.styleable.CarouselView_selected_item_scale, mSelectedItemScale);
        // The animation scale comes from the developer setting only on non-user builds. User
        // builds keep 1.0.
        if (!Utils.isUserBuild())
            mAnimationScale = Settings.Global.getFloat(cv.getContext().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, mAnimationScale);
        TypedValue defaultUnselectedValue = new TypedValue();
        cv.getResources().getValue(R.string.carousel_unselected_item_scale, defaultUnselectedValue, true);
        mUnselectedItemScale = attr.getFloat(R.styleable.CarouselView_unselected_item_scale,
                defaultUnselectedValue.getFloat());
        // The default is the unscaled field value, and getTapScrollDuration() applies
        // mAnimationScale. Example: a scale of 2 gives a tap scroll of 0.5.
        mTapScrollDuration = attr.getFloat(R.styleable.CarouselView_tap_scroll_duration, mTapScrollDuration);
        mLongScrollSpeed = attr.getFloat(R.styleable.CarouselView_long_scroll_speed, mLongScrollSpeed);
        mLongScrollTransitionDuration = attr.getFloat(R.styleable.CarouselView_long_scroll_transition_duration,
                mLongScrollTransitionDuration);
        mUnselectedFlexPaddingStart = attr.getDimension(R.styleable.CarouselView_flex_padding_start_unselected,
                mUnselectedFlexPaddingStart);
        mUnselectedFlexPaddingEnd = attr.getDimension(R.styleable.CarouselView_flex_padding_end_unselected,
                mUnselectedFlexPaddingEnd);
        mSelectedFlexPaddingStart = attr.getDimension(R.styleable.CarouselView_flex_padding_start_selected,
                mSelectedFlexPaddingStart);
        mSelectedFlexPaddingEnd = attr.getDimension(R.styleable.CarouselView_flex_padding_end_selected,
                mSelectedFlexPaddingEnd);
        mVScaleOrigin = attr.getFloat(R.styleable.CarouselView_v_scale_origin, mVScaleOrigin);
        // The attribute is a 0-based index into values(). Its default, LEFT - 1 = 0, maps back to
        // LEFT, while 1 and 2 give CENTER and FLEX. Any other integer throws an
        // ArrayIndexOutOfBoundsException.
        mSelectionAlignment = SelectionAlignment.values()[attr
                .getInteger(R.styleable.CarouselView_selection_alignment, mSelectionAlignment - 1)];
        mSelectionOffset = attr.getDimension(R.styleable.CarouselView_selection_offset, mSelectionOffset);
        mKeepLeftAligned = attr.getBoolean(R.styleable.CarouselView_keep_left_aligned, mKeepLeftAligned);
        mBumpAtEnd = attr.getBoolean(R.styleable.CarouselView_enable_bump_at_end, mBumpAtEnd);

        // When the attribute is absent the default OFF is kept. Anything other than the two
        // recognised strings ends up OFF after a warning.
        String bumpAtStart = attr.getString(R.styleable.CarouselView_enable_bump_at_start);
        if (bumpAtStart != null) {
            if (bumpAtStart.equals("true")) {
                mBumpAtStart = BumpAtStart.ON;
            } else if (bumpAtStart.equals("check_left_goes_back")) {
                mBumpAtStart = BumpAtStart.CHECK_LEFT_GOES_BACK;
            } else {
                Log.w(TAG, "Unknown enable_bump_at_start carousel attribute value: " + bumpAtStart
                        + ". Acceptable values are true, false, and check_left_goes_back");
                mBumpAtStart = BumpAtStart.OFF;
            }
        }

        mLeftFadingEdgeConstantStrength = attr.getFloat(R.styleable.CarouselView_left_fading_edge_constant_strength,
                mLeftFadingEdgeConstantStrength);
        mRightFadingEdgeConstantStrength = attr.getFloat(R.styleable.CarouselView_right_fading_edge_constant_strength,
                mRightFadingEdgeConstantStrength);
        mTopFadingEdgeConstantStrength = attr.getFloat(R.styleable.CarouselView_top_fading_edge_constant_strength,
                mTopFadingEdgeConstantStrength);
        mBottomFadingEdgeConstantStrength = attr.getFloat(R.styleable.CarouselView_bottom_fading_edge_constant_strength,
                mBottomFadingEdgeConstantStrength);

        // Various accessibility set-up 
        mAccessibilityDelegate = new ScrollerAccessibilityDelegate(this);
    }

    /**
     * Set the selection for a carousel item. The carousel will scroll for the caller.
     * 
     * @param i
     *            Index of the item to select.
     */
    public final void setSelection(int i) {
        // Clamp into range. On an empty list this yields 0, which getViewByIndex treats as out of
        // bounds.
        i = Math.max(0, Math.min(mItems.size() - 1, i));
        // Notify the adapter if the item selection has changed
        if (mSelectedIndex != i && mCarousel.getAdapter() != null) {
            // The old view is reported before mSelectedIndex changes.
            mCarousel.getAdapter().onCarouselItemUnSelected(mCarousel, getViewByIndex(mSelectedIndex), mSelectedIndex);
        }
        AccessibilityManager am = (AccessibilityManager) mCarousel.getContext().getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        boolean enabled = am != null ? am.isEnabled() : false;
        // A content change is sent from both the old and the new selected view so accessibility
        // services refresh both.
        if (enabled) {
            View selectedView = getSelectedView();
            if (selectedView != null) {
                selectedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            }
        }
        mSelectedIndex = i;
        mCarousel.setSelection(mSelectedIndex);
        if (enabled) {
            View selectedView = getSelectedView();
            if (selectedView != null) {
                selectedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            }
            mCarousel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }

    /**
     * Retrieve the selected view in the carousel, if any
     * 
     * @return The selected item's view, or null if no item is selected.
     */
    public final View getSelectedView() {
        return getViewByIndex(mSelectedIndex);
    }

    /**
     * Retrieve a view for an adapter-backed item in the carousel. If the view for this item has already been requested
     * and not released to the pool, this will return the existing view. If not, it will return null and not
     * automatically try to instantiate a new view.
     * 
     * @param i
     *            Index of the item to retrieve a view for
     * @return A View for the item, or null if the item is currently unreferenced or out of bounds
     */
    public final View getViewByIndex(int i) {
        return (i >= 0 && i < mItems.size()) ? mItems.get(i).mView : null;
    }

    /**
     * Retrieve a view for an active item in the carousel. This should only be used for currently active items in the
     * carousel.
     * 
     * @param adapterIndex
     *            Adapter index of the item to retrieve.
     * @return A View for the item.
     */
    public final View getChildView(int adapterIndex) {
        // Unlike getViewByIndex, this does no bounds check and throws for an index outside mItems.
        return mItems.get(adapterIndex).mView;
    }

    /**
     * Change the adapter at runtime
     * 
     * @param adapter
     *            New adapter
     * @param keepViews
     *            Should views from the new adapter be cached from the old ones? Set to true if elements in two adapters
     *            are interchangeable and you expect the selected item index to remain unchanged, just with different
     *            data.
     * @param newSelection
     *            Selected item for the newly loaded adapter.
     */
    public final void setAdapter(CarouselAdapter adapter, boolean keepViews, int newSelection) {
        // The index may be out of range for the new adapter. onAdapterChanged clamps it through
        // setSelection.
        mSelectedIndex = newSelection;
        onAdapterChanged(adapter, keepViews, false);
    }

    /**
     * Inform the CarouselScroller that the carousel's adapter has been set or changed. Use this method to reload data
     * items from the adapter into the scroller.
     * 
     * @param adapter
     *            Adapter to load data from
     * @param keepViews
     *            keep the recycle pool between adapters
     * @param notify
     *            Should we notify the adapter of data change?
     */
    public final void onAdapterChanged(CarouselAdapter adapter, boolean keepViews, boolean notify) {
        // Detach all views
        for (int i = mRegionOfInterest.first; i < mRegionOfInterest.second; i++) {
            // Views are detached into their pools before those pools may be dropped below, and
            // before the item list is cleared.
            CarouselItem ci = mItems.get(i);
            ci.detachView(getUnusedViewsForItem(ci));
        }
        if (!keepViews) {
            mUnusedViews = null;
            mAdapterClassForUnusedViews = null;
        }
        mItems.clear();
        mCarousel.removeAllViewsInLayout();
        // With an empty region, the next drawItems has nothing stale to detach.
        mRegionOfInterest.first = 0;
        mRegionOfInterest.second = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                mItems.add(new CarouselItem(mCarousel, adapter, mSelectedItemScale, mUnselectedItemScale));
            }
        }
        setSelection(mSelectedIndex);
        snapScroll();
        if (notify && adapter != null) {
            adapter.onCarouselItemsChanged(mCarousel);
        }
    }

    /**
     * Is the selection currently animating?
     * 
     * @hide
     */
    public final boolean isAnimating() {
        return mScrollAnim != null || mScaleAnim != null || mBumpAnim != null || mFlexInterp
                || (mAlignmentAdjuster != null && mAlignmentAdjuster.isAnimating());
    }

    /**
     * Force the scroll position to match the current selection index.
     */
    public final void snapScroll() {
        resetScroll();
        drawItems();
    }

    /**
     * Reset scroll state to match what the current selection state should be. Note that this does not affect the current
     * scroll position itself; any changes to scroll position must wait until the next call to drawItems.
     */
    private void resetScroll() {
        releaseScrollAnimation();
        mScrollIndex = mSelectedIndex;
        mScrollDirection = 0;
        mScrollCursor = mSelectionTarget;
        mSelectionCursor = mSelectionTarget;

        // Call onFocused event for currently selected view
        View selectedView = getSelectedView();
        if (selectedView instanceof DecoratedCoverView) {
            ((DecoratedCoverView) selectedView).playFocusedAnimation();
        }
    }

    /**
     * Get the target cursor value for an item to be selected.
     * 
     * @param ci
     *            the {@link CarouselItem} to run cursor math for
     * @return The cursor position to scroll to for ci
     * @hide
     */
    final float getCursorTarget(CarouselItem ci) {
        switch (mSelectionAlignment) {
        case SelectionAlignment.CENTER:
        case SelectionAlignment.FLEX:
            return ci.getCenter();
        case SelectionAlignment.LEFT:
            return ci.getU0();
        default:
            return ci.getU0();
        }
    }

    /**
     * Handle a long scroll of the carousel
     * 
     * @param dir
     *            New scroll direction; negative value is left, zero is center, and positive value is right.
     * @return true if and only if the scroll can be started.
     */
    public final boolean longScroll(int dir) {
        // Check for invalid directions or edge item selections
        int newSelected = mSelectedIndex + dir;
        // Refuse to start if one step in this direction would leave the focusable range
        // [mFirstItemBoundaryIndex, size - 1].
        if (newSelected < mFirstItemBoundaryIndex || newSelected > mItems.size() - 1) {
            return false;
        }

        // If the animator is active, jettison its state
        final float dt = mLongScrollSpeed / mAnimationScale * dir;
        if (mCarousel.getAdapter() != null && mScrollAnim != null) {
            if (!mLongScrolling) {
                // When an earlier tap scroll is replaced, the adapter first gets the
                // tap-scroll-end callback for the current selection.
                mCarousel.getAdapter().onCarouselTapScrollEnd(mCarousel, getSelectedView());
            }
        }
        releaseScrollAnimation();
        mScrollAnim = AccelerateAndCoast.transition(mLongScrollTransitionDuration * mAnimationScale, dt, mScrollAnim);
        // Sample once so mScrollPosition matches the animation's start and the first frame's delta
        // does not include it.
        mScrollPosition = mScrollAnim.update();
        mLongScrolling = true;

        if (mCarousel.getAdapter() != null) {
            mCarousel.getAdapter().onCarouselLongScrollStart(mCarousel);
        }
        return true;
    }

    /**
     * End the current long scroll operation
     */
    public final void endLongScroll() {
        if (mLongScrolling) {
            // The remaining distance from the selection cursor to its target.
            final float delta = mSelectionCursor - mSelectionTarget;
            // The deceleration is built from the running animation before that animation is
            // released.
            Decelerate dt = Decelerate.transition(delta, mScrollAnim);
            releaseScrollAnimation();
            // If a natural deceleration would outlast a tap scroll, arrive over the tap duration
            // instead.
            if (dt.mDuration <= getTapScrollDuration()) {
                mScrollAnim = dt;
            } else {
                mScrollAnim = Arrive.transition(getTapScrollDuration(), 0.0f, delta, mScrollAnim, mScrollAnim);
            }
            mScrollPosition = mScrollAnim.update();
        }
    }

    private void releaseScrollAnimation() {
        if (mScrollAnim != null) {
            mScrollAnim.release();
            mScrollAnim = null;
        }
    }

    @Override
    public final void release() {
        updateScale();
        if (mScaleAnim != null) {
            mScaleAnim.release();
            mScaleAnim = null;
        }
        releaseScrollAnimation();
        if (mBumpAnim != null) {
            mBumpAnim.release();
            mBumpAnim = null;
        }
        for (int i = mRegionOfInterest.first; i < mRegionOfInterest.second; i++) {
            // Only items inside the region of interest hold views that need releasing.
            CarouselItem ci = mItems.get(i);
            ci.release();
        }
    }

    /**
     * Get the approximate duration of a tap scroll operation, in seconds. Becomes invalid when the animation scale
     * changes (i.e. an adjustment of developer options).
     */
    public final float getTapScrollDuration() {
        return mAnimationScale * mTapScrollDuration;
    }

    /**
     * Give an item a location in the carousel.
     * 
     * @param ci
     *            The item to position
     * @param cursor
     *            Cursor target
     * @param align
     *            Alignment of the element in the cursor, with -1 aligning its last edge, 1 aligning its first edge, and
     *            0 centering it (relative to padding)
     */
    private void placeItem(CarouselItem ci, float cursor, int align) {
        float u0, u1;
        final int size = ci.getMeasuredUSize();
        switch (align) {
        case -1:
            // Example for -1: size 100, pad1 10 and cursor 500 give 410..510, putting the end edge
            // minus padding on the cursor.
            float pad1 = ci.getPadding1();
            u0 = cursor - size + pad1;
            u1 = cursor + pad1;
            break;
        case 0:
            u0 = cursor - 0.5f * size;
            u1 = cursor + 0.5f * size;
            break;
        case 1:
            // Example for 1: size 100, pad0 10 and cursor 500 give 490..590.
            float pad0 = ci.getPadding0();
            u0 = cursor - pad0;
            u1 = cursor + size - pad0;
            break;
        default:
            // Any other alignment collapses the item to 0..0.
            u0 = 0.0f;
            u1 = 0.0f;
            break;
        }
        ci.positionView(u0, u1, mV0, mV1);
    }

    /**
     * Has the current scroll operation overshot the selected item?
     * 
     * @hide
     */
    private boolean isScrollCursorPastSelectionTarget() {
        // A negative direction moves the cursor upward, so the target is passed once the cursor
        // exceeds it by the tolerance. The index bounds stop stepping beyond the first focusable
        // item or the last item.
        return (mScrollDirection < 0 && mScrollCursor > mSelectionTarget + SCROLL_TOLERANCE && mScrollIndex > mFirstItemBoundaryIndex)
                || (mScrollDirection > 0 && mScrollCursor < mSelectionTarget - SCROLL_TOLERANCE && mScrollIndex < mItems
                        .size() - 1);
    }

    /**
     * Calculate the current scaling of the selected item
     * 
     * @return The current scale for the selected item
     * @hide
     */
    private float updateScale() {
        // The item counts as focused only while the carousel is entered, with carousel focus and
        // window focus each required unless ignored.
        mIsFocused = mCarousel.mIsEntered
                && (mIgnoreFocusForScale || mCarousel.isFocused())
                && (mIgnoreWindowFocusForScale || mCarousel.hasWindowFocus());

        if (mScaleSelection != mIsFocused) {
            if (mCarousel.isShown() && !mSkipScaleAnim) {
                float sa = mIsFocused ? mUnselectedItemScale : mSelectedItemScale;
                float sb = mIsFocused ? mSelectedItemScale : mUnselectedItemScale;
                // A new scale animation starts from the currently animated value, so reversing
                // mid-animation does not jump.
                float sx = mScaleAnim != null ? mScaleAnim.update() : sa;
                mScaleAnim = Arrive.transition(getTapScrollDuration(), sx, sb, mScaleAnim, mScaleAnim);
            }
            mScaleSelection = mIsFocused;
        }
        // A skip applies to a single state change only.
        mSkipScaleAnim = false;
        float scale = mScaleSelection ? mSelectedItemScale : mUnselectedItemScale;
        if (mScaleAnim != null) {
            scale = mScaleAnim.update();
            if (mScaleAnim.isComplete()) {
                mScaleAnim.release();
                mScaleAnim = null;
            }
        }
        return scale;
    }

    /**
     * Initialize the flex interpolator
     * 
     * @param start
     *            starting flex distance
     * @param end
     *            ending flex distance
     * @return The flex distance at one frame in the interpolator
     */
    private float startFlexInterp(float start, float end) {
        mFlexInterp = true;
        mFlexInterpStart = start;
        mFlexInterpEnd = end;
        // Passing (0, 0) with mFlexInterp already set routes through the interpolation branch.
        return updateFlexOffset(0, 0);
    }

    /**
     * Get the expected u0 for the scroller for the currently configured padding.
     * 
     * @param selectAmount
     *            Selection scale driver, blending between unselected (0) and selected (1) padding.
     * @return The start of the carousel, defined by padding.
     * @hide
     */
    private float getFlexU0(float selectAmount) {
        Rect padding = mCarousel.getChildPadding();
        float p0 = mCarousel.mHorizontal ? padding.left : padding.top;
        // Example: selectAmount 0.25, selected padding 40 and unselected padding 0 add 10 to the
        // start.
        return mU0 - p0
                + (selectAmount * mSelectedFlexPaddingStart
                + (1.0f - selectAmount) * mUnselectedFlexPaddingStart);
    }

    /**
     * Get the expected u1 for the scroller for the currently configured padding.
     * 
     * @param selectAmount
     *            Selection scale driver, blending between unselected (0) and selected (1) padding.
     * @return The end of the carousel, defined by padding.
     * @hide
     */
    private float getFlexU1(float selectAmount) {
        Rect padding = mCarousel.getChildPadding();
        float p1 = mCarousel.mHorizontal ? padding.right : padding.bottom;
        return mU1 + p1
                - (selectAmount * mSelectedFlexPaddingEnd + (1.0f - selectAmount)
                        * mUnselectedFlexPaddingEnd);
    }

    /**
     * Calculated the updated flex offset for the current frame's selection
     * 
     * @param rMin
     *            Minimum of the region of interest changed during this frame, or 0
     * @param rMax
     *            Maximum of the region of interest changed during this frame, or mItems.size();
     * @hide
     */
    private float updateFlexOffset(int rMin, int rMax) {
        if (mFlexInterp) {
            // t is 0 when the scroll cursor sits a full mScrollDistance from the target and 1 on
            // arrival. Example: distance 200 with the cursor 50 short of the target gives t =
            // 0.75, so the offset is start + 0.75 * (end - start).
            float t = 1.0f - (mScrollCursor - mSelectionTarget) / mScrollDistance;
            // Interpolation stops, returning its end value, once no scroll animation is running or
            // the cursor has passed the target.
            if (mScrollAnim == null || t > 1.0f) {
                mFlexInterp = false;
                return mFlexInterpEnd;
            }
            return mFlexInterpStart + (mFlexInterpEnd - mFlexInterpStart) * t;
        } else {
            // This branch runs only from drawItems, which returns early on an empty list, so the
            // first and last items exist.
            final CarouselItem first = mItems.get(0);
            final CarouselItem last = mItems.get(mItems.size() - 1);
            float firstU0 = first.getU0();
            final float lastU1 = last.getU1();
            // The first and last items count as on screen only when the region of interest reaches
            // them and they hold a view.
            final boolean firstOnScreen = rMin <= 0 && first.mView != null;
            final boolean lastOnScreen = rMax >= mItems.size() && last.mView != null;
            final float targetU0 = getFlexU0(firstOnScreen ? first.mSelectAmount : 0);
            final float targetU1 = getFlexU1(lastOnScreen ? last.mSelectAmount : 0);
            // MAX_VALUE means the first item imposes no limit, so the min() below takes the last
            // item's value.
            float offset = Float.MAX_VALUE;
            if (firstOnScreen) {
                if (firstU0 > targetU0) {
                    final float targetSelectedU0 = getFlexU0(1);
                    // If a scroll step just started and moving by its distance would cross the
                    // selected start edge, interpolate back to 0 instead of pinning.
                    if (mScrollStarted && firstU0 - mScrollDistance < targetSelectedU0 && (!lastOnScreen || lastU1 - mScrollDistance > targetU1)) {
                        return startFlexInterp(targetU0 - firstU0, 0);
                    } else {
                        return targetU0 - firstU0;
                    }
                } else if (lastOnScreen && lastU1 < targetU1 && first.getU1() > targetU0) {
                    final int itemCount = mItems.size();
                    // Only a three-item carousel blends between pinning the first and the last
                    // item, by mSelectionFloat / 2. Example: a float selection of 1 weights each
                    // at 0.5. For any other count the first item alone sets the offset.
                    final int cycleCount = itemCount == 3 ? itemCount - 1 : 0;
                    final float scrollRem = cycleCount == 0 ? 0 : mSelectionFloat / cycleCount;
                    return (1 - scrollRem) * (targetU0 - firstU0) + (targetU1 - lastU1) * scrollRem;
                }
                // From here on the first item's start edge is taken at its selected size
                firstU0 = first.getCenter()
                        - 0.5f
                        * first.getScaledSize(mSelectedItemScale);
                final float firstBoxU0;
                // When the first focusable item is selected, its box aligns to the fully selected
                // padding.
                if (mSelectedIndex == mFirstItemBoundaryIndex) {
                    firstBoxU0 = getFlexU0(1);
                } else {
                    firstBoxU0 = targetU0;
                }
                if (mScrollStarted && firstU0 - mScrollDistance > firstBoxU0) {
                    return startFlexInterp(0, firstBoxU0 - firstU0 + mScrollDistance);
                } else {
                    offset = -first.getU0();
                }
            }
            if (lastOnScreen) {
                if (lastU1 < targetU1) {
                    final float targetSelectedU1 = getFlexU1(1);
                    offset = Math.min(offset, targetU1 - lastU1);
                    if (mScrollStarted && lastU1 - mScrollDistance > targetSelectedU1 && (!firstOnScreen || firstU0 - mScrollDistance < targetU0)) {
                        return startFlexInterp(offset, 0);
                    }
                    return offset;
                }
                final float selectedLastU1 = last.getCenter()
                        + 0.5f
                        * last.getScaledSize(mSelectedItemScale);
                final float lastBoxU1;
                // When the last item is selected, its box aligns to the fully selected end
                // padding.
                if (mSelectedIndex == mItems.size() - 1) {
                    lastBoxU1 = getFlexU1(1);
                } else {
                    lastBoxU1 = targetU1;
                }
                if (mScrollStarted && selectedLastU1 - mScrollDistance < lastBoxU1) {
                    final float targetOffset = lastBoxU1 - selectedLastU1 + mScrollDistance;
                    // The offset becomes the target offset when the first item imposed no limit.
                    offset = Math.min(offset + targetOffset, targetOffset);
                    return startFlexInterp(0, offset);
                }
            }
            return 0.0f;
        }
    }

    /**
     * Draw the carousel
     */
    public final void drawItems() {
        mDebugLines.clear();

        // Nothing is positioned when the list is empty or when item animations are handled
        // externally.
        if (mItems.size() == 0 || mExternalAnimation) {
            return;
        }

        // Get current animator value
        float sa = 0.0f; // Scroll progress between the scroll index and the next item
        if (mScrollAnim != null) {
            final float newScrollPosition = mScrollAnim.update();
            // The same delta moves both the scroll cursor and the selection cursor, keeping the
            // two in step.
            final float dt = newScrollPosition - mScrollPosition;
            mScrollCursor -= dt;
            mSelectionCursor -= dt;
            mScrollPosition = newScrollPosition;
            boolean directionChanged = false;
            // A zero delta keeps the previous direction. A change is reported only when a nonzero
            // direction existed before.
            if (dt != 0.0f) {
                final int np = dt < 0 ? -1 : 1;
                directionChanged = mScrollDirection != 0 && mScrollDirection != np;
                mScrollDirection = np;
            }

            // If the animation is complete, snap and release
            if (mScrollAnim.isComplete()) {
                // On completion, reset to the selection and tell the adapter whether a long scroll
                // or a tap scroll ended.
                resetScroll();
                if (mLongScrolling) {
                    mLongScrolling = false;
                    if (mCarousel.getAdapter() != null) {
                        mCarousel.getAdapter().onCarouselLongScrollEnd(mCarousel);
                    }
                } else if (mCarousel.getAdapter() != null) {
                    mCarousel.getAdapter().onCarouselTapScrollEnd(mCarousel, getSelectedView());
                }
            } else if ((mLongScrolling || mScrollIndex != mSelectedIndex)
                    && isScrollCursorPastSelectionTarget()) {
                // We've hit the end of this scroll state
                mScrollIndex += mScrollDirection;
                // Retarget the cursor on the next item, keeping this frame's delta so no motion is
                // lost across the step.
                mScrollCursor = getCursorTarget(mItems.get(mScrollIndex)) - dt;
                // If the new target is already passed, or its item has no view, snap both cursors
                // to the target and end the step with zero distance.
                if (isScrollCursorPastSelectionTarget() || mItems.get(mScrollIndex).mView == null) {
                    mScrollCursor = mSelectionCursor = mSelectionTarget;
                    mScrollDistance = 0;
                }

                // Update scroll distance depending on if this scroller changed directions
                if (directionChanged) {
                    // Reversing direction flips the step distance and swaps the flex endpoints, so
                    // the running interpolation plays backwards instead of restarting.
                    mScrollDistance *= -1;

                    // Swap the flex interpolation endpoints
                    final float swap = mFlexInterpEnd;
                    mFlexInterpEnd = mFlexInterpStart;
                    mFlexInterpStart = swap;
                } else {
                    // The distance for the new step is measured from the retargeted cursor.
                    // mScrollStarted marks that a step began this frame and is read by
                    // updateFlexOffset.
                    mScrollDistance = mScrollCursor - mSelectionTarget;
                    mScrollStarted = true;

                    // Stop any flex interpolation for the new scroll step
                    mFlexInterp = false;
                }

                // During a long scroll the selection follows the scroll index. The selection
                // cursor is then rebased so the new selected item does not jump.
                if (mLongScrolling) {
                    setSelection(mScrollIndex);
                    mSelectionCursor = mScrollCursor;
                    // Reaching the first focusable item or the last item ends the long scroll
                    // early with a deceleration onto the selection target.
                    if (mSelectedIndex == mFirstItemBoundaryIndex
                            || mSelectedIndex == mItems.size() - 1) {
                        // Ease the selected item back onto the carousel
                        endLongScroll();
                    }
                }
            }

            // Calculate scroll progress between the two scroll indices
            if (mScrollDistance != 0) {
                // sa runs from -mScrollDirection at the start of a step to 0 at the target.
                // Example: after stepping forward to index 3, halfway gives sa = -0.5 and a float
                // selection of 2.5.
                sa = mScrollDirection * (mSelectionTarget - mScrollCursor) / mScrollDistance;
            }
        }

        // Get the scaling of the selected element
        final float selectedScale = updateScale();

        // Example: scroll index 3 with sa -0.5 gives 2.5. This value feeds the three-item flex
        // blend.
        mSelectionFloat = mScrollIndex + sa;

        // Determine the scale driver for the selected element, using the selection size multiplier where if possible. If
        // only the selection scale is being animated, use that instead
        float selectionDriver = mIsFocused ? 1.0f : 0.0f;
        if (mSelectedItemScale != mUnselectedItemScale) {
            selectionDriver = (selectedScale - mUnselectedItemScale)
                    / (mSelectedItemScale - mUnselectedItemScale);
        }

        // Setup for iteration, presuming that only the selected view will be on screen, which may change later
        int rMin = mSelectedIndex, rMax = mSelectedIndex + 1;
        // This is paired with the decrement at the end of the method. Listeners fire only when the
        // count falls back to zero and the range has changed.
        mRegionOfInterest.mNumberOfTransactions++;

        // The only element that is guaranteed to be on-screen is the selected view.
        CarouselItem ci = mItems.get(mSelectedIndex);
        // selectAmount is 1 when the scroll sits on the selected index and 0 at one index or more
        // away.
        final float snap = (float) (mSelectedIndex - mScrollIndex);
        final float selectAmount = 1.0f - Math.min(1.0f, Math.abs(snap - sa));
        final float size = selectAmount * selectedScale + (1.0f - selectAmount)
                * mUnselectedItemScale;
        // This normalises the blended size to 0..1, using 1 when the two scales are equal to avoid
        // dividing by zero.
        final float sel = mSelectedItemScale == mUnselectedItemScale ? 1.0f : ((size - mUnselectedItemScale) / (mSelectedItemScale - mUnselectedItemScale));
        final boolean showFocus = mCarousel.mIsEntered;
        ci.createView(mSelectedIndex, getUnusedViewsForItemAt(mSelectedIndex), showFocus, sel, selectionDriver);
        ci.scaleView(size, mSelectionScaleOrigin, mVScaleOrigin);

        // Calculate the position of the element if it's at "1.0" selection.
        // The variable name refers to the edge of the element that we want to keep aligned to a specific coordinate.
        float alignmentOffset = 0;
        // In LEFT alignment while the item is unscaled or still animating, shift by half the gap
        // to its fully selected size. Example: goal size 120 and current size 100 give an offset
        // of 10. An alignment adjuster replaces this value entirely.
        if (!mKeepLeftAligned && mSelectionAlignment == SelectionAlignment.LEFT && !mConstantSpacing
                && (!mScaleSelection || (mScaleSelection && mScaleAnim != null))) {
            float goalSize = ci.getScaledSize(mSelectedItemScale);
            float currentSize = ci.getScaledSize();
            alignmentOffset = 0.5f * (goalSize - currentSize);
            if (mAlignmentAdjuster != null) {
                alignmentOffset = mAlignmentAdjuster.getAdjustedOffset();
            }
        }
        placeItem(ci, mSelectionCursor + alignmentOffset, mSelectionAlign);

        // Various accessibility related data and objects
        AccessibilityManager am = (AccessibilityManager) mCarousel.getContext().getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        boolean enabled = am != null ? am.isEnabled() : false;

        if (enabled && ci.mView != null) {
            mAccessibilityDelegate.connectView(ci.mView);
        }
        // Setup for iteration away from anchor position
        final float integralDist = mConstantSpacing ? 0 : ci.mSpacing * sel;
        // Unless spacing is constant, the neighbour cursors start inside the selected item's edges
        // by its spacing scaled by the selection amount.
        final float leftCursor = ci.getU0() + integralDist, rightCursor = ci.getU1() - integralDist;
        mStartCursor[0] = leftCursor;
        mStartCursor[1] = rightCursor;
        mScaleOrigin[0] = 1.0f;
        mScaleOrigin[1] = 0.0f;
        // Items one beyond the span between the scroll index and the selected index are always
        // placed, clamped to the list bounds.
        final int nMin = Math.max(0, Math.min(mScrollIndex, mSelectedIndex) - 1);
        final int nMax = Math
                .min(mItems.size() - 1, Math.max(mScrollIndex, mSelectedIndex) + 1);
        // Vertical carousels place one further item ahead.
        final int orientationLimit = mCarousel.mHorizontal ? nMax : Math.min(mItems.size() - 1, nMax + 1);

        float coveredRegion = mStartCursor[1] - mStartCursor[0];
        // A target size of 0 disables the coverage condition for alignments other than FLEX.
        final float targetSize = mSelectionAlignment == SelectionAlignment.FLEX ? mU1 - mU0 : 0;

        // Run two mirrored iterations for each element away from the anchor
        for (int dir = -1; dir <= 1; dir += 2) {
            int i0 = Math.max(0, dir);
            // Starting from the selected item's spacing keeps the first gap consistent with how
            // strongly it is selected.
            float lastSpacing = mSelectedItemSpacing * sel + (1.0f - sel)
                    * mSpacing;
            float virtualCursor = mStartCursor[i0];
            int i;
            // Keep placing items while inside the range forced around the scroll and selected
            // indices, while a FLEX carousel has not covered its extent, or while the cursor is
            // still inside the visible extent. Bounds are always checked.
            for (i = mSelectedIndex + dir; (((i >= nMin) && (i <= orientationLimit))
                    || (coveredRegion < targetSize) || (virtualCursor > mU0
                    && virtualCursor < mU1)) && i >= 0 && i < mItems.size(); i += dir) {
                ci = mItems.get(i);
                final float s = (float) (i - mScrollIndex);
                // f is 1 for the item the scroll is centred on and falls to 0 one index away,
                // blending spacing and scale between the two states.
                final float f = 1.0f - Math.min(1.0f, Math.abs(s - sa));
                final float itemSpacing = mSelectedItemSpacing * f + (1.0f - f) * mSpacing;
                // The gap uses the larger of this item's spacing and the previous one, so a
                // growing selected item never crowds its neighbour.
                final float startCursor = virtualCursor
                        + dir
                        * Math.max(lastSpacing, itemSpacing);
                lastSpacing = itemSpacing;
                final float itemScale = f * selectedScale + (1.0f - f) * mUnselectedItemScale;
                ci.createView(i, mNoRecycle ? null : getUnusedViewsForItemAt(i), false, f,
                        selectionDriver);
                ci.scaleView(itemScale, mScaleOrigin[i0], mVScaleOrigin);
                float size1 = ci.getScaledSize();
                float cursorShift;
                if (mConstantSpacing) {
                    placeItem(ci, startCursor, dir);
                    cursorShift = dir * size1;
                } else {
                    float size2 = ci.getScaledSize(mUnselectedItemScale);
                    // Example: scaled size 120 and unselected size 100 going forward shift the
                    // item back by 10 and advance the cursor by 100, so the extra size is split
                    // evenly on both sides.
                    float itemCursor = 0.5f * dir * (size1 - size2);
                    placeItem(ci, startCursor - itemCursor, dir);
                    cursorShift = dir * size2;
                }
                virtualCursor = startCursor + cursorShift;
                coveredRegion += Math.abs(cursorShift);

                if (enabled && ci.mView != null) {
                    mAccessibilityDelegate.connectView(ci.mView);
                }
            }
            // The loop exits with i one past the last processed index, so i + 1 is the lowest
            // index visited going back and i is the exclusive end going forward. rMin and rMax
            // stay a half-open range.
            rMin = Math.min(rMin, i + 1);
            rMax = Math.max(rMax, i);
        }

        // Perform the "flexible carousel" calculation
        mFlexOffset = mSelectionAlignment == SelectionAlignment.FLEX ? updateFlexOffset(rMin, rMax)
                : 0.0f;
        float offset = mFlexOffset;

        // Apply bump animation offset
        if (mBumpAnim != null) {
            offset += mBumpAnim.update();
            if (mBumpAnim.isComplete()) {
                mBumpAnim.release();
                mBumpAnim = null;
            }
        }

        // Correct the region to detach to properly account for the current view positions
        int eMax = Math.min(mItems.size(), mRegionOfInterest.second);

        // Detach all views outside of the region of interest
        for (int i = Math.max(0, mRegionOfInterest.first); i < eMax; i++) {
            // Views from the previous region that fall outside the new [rMin, rMax) are returned
            // to their recycle pools. eMax guards against a list that has since shrunk.
            if (i < rMin || i >= rMax) {
                ci = mItems.get(i);
                ci.detachView(getUnusedViewsForItem(ci));
            }
        }

        // Draw all of the items of interest
        InvalidationHelper.disableInvalidateViewProperty();
        // Invalidation is re-enabled in finally so an exception while drawing cannot leave it
        // switched off.
        try {
            for (int i = rMin; i < rMax; i++) {
                ci = mItems.get(i);
                if (!(ci.getU1() > mU0 || ci.getU0() < mU1)) {
                    continue;
                }
                // The flex and bump offset is applied only while the view properties are written
                // and is undone below, so stored item positions stay unshifted for the next
                // frame's math.
                ci.shiftView(offset);
                if (ci.mView != null) {
                    if (ci.mLayoutView || ci.mView.isLayoutRequested()) {
                        // Lay out the view at its measured size along the scroll axis
                        if (ci.mCarousel.mHorizontal) {
                            ci.mView.layout(0, (int) ci.mV0, ci.mView.getMeasuredWidth(), (int) ci.mV1);
                        } else {
                            ci.mView.layout((int) ci.mV0, 0, (int) ci.mV1, ci.mView.getMeasuredHeight());
                        }
                        ci.mLayoutView = false;
                    }
                    if (ci.mCarousel.mHorizontal) {
                        ci.mView.setTranslationX(ci.mU0);
                    } else {
                        ci.mView.setTranslationY(ci.mU0);
                    }
                    if (ci.mView.getPivotX() != ci.mPivotX) {
                        ci.mView.setPivotX(ci.mPivotX);
                    }
                    if (ci.mView.getPivotY() != ci.mPivotY) {
                        ci.mView.setPivotY(ci.mPivotY);
                    }
                    // The property is compared before writing to avoid redundant view updates.
                    // Scale X and Y always get the same value, so checking X alone is enough.
                    if (ci.mView.getScaleX() != ci.mScale) {
                        ci.mView.setScaleX(ci.mScale);
                        ci.mView.setScaleY(ci.mScale);
                    }
                    // A view is added to the carousel only once, when it is not yet a child.
                    if (ci.mCarousel.indexOfChild(ci.mView) < 0) {
                        ci.mCarousel.setChildLayoutParams(ci.mView);
                        ci.mCarousel.addViewInLayout(ci.mView);
                    }
                }
                // Undo the temporary shift applied above.
                ci.shiftView(-offset);
            }
        } finally {
            InvalidationHelper.enableInvalidateViewProperty();
        }

        // Signal a call to the scroll delegate if the region of interest has changed
        if (mRegionOfInterest.mNumberOfTransactions > 0
                && --mRegionOfInterest.mNumberOfTransactions == 0
                && (rMin != mRegionOfInterest.first || rMax != mRegionOfInterest.second)) {
            // The listeners are told before first and second are updated, so the stored region
            // still holds the previous range during the callbacks.
            final int n = mRegionOfInterest.listeners.size();
            for (int i = 0; i < n; i++) {
                mRegionOfInterest.listeners.get(i).onRegionOfInterestChanged(rMin, rMax);
            }
            mRegionOfInterest.first = rMin;
            mRegionOfInterest.second = rMax;
        }

        // mScrollStarted is true only for the single frame in which a scroll step began.
        mScrollStarted = false;
    }

    /**
     * Get a Queue for unused views available for reuse for the type of the view at the given position. If no
     * CarouselAdapter is set, null will be returned. If the view type for the given item can't be reused, null will be
     * returned.
     * 
     * @param position
     *            the index of the item whose related view is being allocated.
     */
    private Queue<View> getUnusedViewsForItemAt(int position) {
        Queue<View> unused = null;
        CarouselAdapter adapter = mCarousel.getAdapter();
        if (adapter != null) {
            int viewType = adapter.getItemViewType(position);
            // A view type of -1 opts the item out of recycling.
            if (viewType != -1) {
                final int n = adapter.getViewTypeCount();
                final Class adapterClass = adapter.getClass();
                if (mUnusedViews == null || !adapterClass.equals(mAdapterClassForUnusedViews)) {
                    // The pools are rebuilt whenever the adapter class changes, with at least one
                    // slot. View types must stay below getViewTypeCount().
                    mUnusedViews = new ArrayDeque[n > 0 ? n : 1];
                }
                mAdapterClassForUnusedViews = adapterClass;
                if (mUnusedViews[viewType] == null) {
                    mUnusedViews[viewType] = new ArrayDeque<View>();
                }
                unused = mUnusedViews[viewType];
            }
        }
        return unused;
    }

    /**
     * Get a Queue for unused views available for reuse for the type of the view related to the given carousel item. If
     * the view type for the given item can't be reused, null will be returned.
     * 
     * @param ci
     *            the carousel item whose related view is being allocated.
     */
    private Queue<View> getUnusedViewsForItem(CarouselItem ci) {
        final int viewType = ci.mViewType;
        Queue<View> unused = null;
        // This returns null when recycling is off, when the type is -1, when pools are
        // unallocated, or when that type has no deque yet.
        if (!mNoRecycle && viewType != -1 && mUnusedViews != null) {
            unused = mUnusedViews[viewType];
        }
        return unused;
    }

    /*
     * Debug drawing hook; does nothing.
     * 
     * @hide
     */
    public final static void drawDebug() {
        
    }

    /**
     * Debug lines to draw; cleared on every draw.
     * 
     * @hide
     */
    private final List<Object> mDebugLines = new LinkedList<Object>();

    /**
     * Set of allowed values for mSelectionAlignment
     * 
     * @hide
     */
    public static final class SelectionAlignment {
        protected SelectionAlignment() {
        }

        /**
         * These values start at 1, while the XML attribute is a 0-based index into values().
         */
        public static final int LEFT = 1, CENTER = 2, FLEX = 3;

        private static final int[] VALUES = { LEFT, CENTER, FLEX };

        public static int[] values() {
            // A copy is returned so callers cannot change the shared table.
            return VALUES.clone();
        }
    }

    /**
     * Set of allowed values for mBumpAtStart
     * 
     * @hide
     */
    public static final class BumpAtStart {
        protected BumpAtStart() {
        }

        public static final int ON = 1, OFF = 2, CHECK_LEFT_GOES_BACK = 3;
    }

    
    /**
    *
    * Accessibility delegate for the scroller.  Sets up accessibility actions for views in the carousel.
    *
    */
   protected static final class ScrollerAccessibilityDelegate extends View.AccessibilityDelegate {
       private CarouselScroller mScroller;

       public ScrollerAccessibilityDelegate(CarouselScroller scroller) {
           mScroller = scroller;
       }

       public final void connectView(View v) {
           if (v != null) {
               // This runs every frame for each placed view, so recycled views always carry this
               // delegate.
               v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
               v.setAccessibilityDelegate(this);
           }
       }

       @Override
       public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
           super.onInitializeAccessibilityNodeInfo(host, info);
           int index = getViewIndex(host);
           if (index != -1) {
               int col, row;
               col = row = 0;
               // The index becomes the column in horizontal carousels and the row in vertical
               // ones, each with a span of 1.
               switch(mScroller.mCarousel.getOrientation()) {
               case HORIZONTAL:
                   col = index;
                   break;
               case VERTICAL:
                   row = index;
                   break;
               default:
                   break;
               }
               info.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(row, 1, col, 1, false, false));
               info.setSelected(index == mScroller.mSelectedIndex ? true : false);
           }
           info.setClickable(true);
       }

       private int getViewIndex(View v) {
           // This is a linear search over all items and returns -1 when the view belongs to none.
           int n = mScroller.mItems.size();
           for (int i = 0; i < n; i++) {
               if (mScroller.mItems.get(i).mView == v) {
                   return i;
               }
           }
           return -1;
       }

       private boolean selectMe(View v) {
           int index = getViewIndex(v);
           mScroller.mCarousel.setSelection(index);
           return true;
       }
       
       @Override
       public final boolean performAccessibilityAction(View host, int action, Bundle args) {
           boolean overwriteResult = false;
           switch(action) {
           case AccessibilityNodeInfo.ACTION_SELECT:
               selectMe(host);
               overwriteResult = true;
               break;
           case AccessibilityNodeInfo.ACTION_CLICK:
               final Context context = mScroller.mCarousel.getContext();
               // A click is handled only when the context is an Activity. Otherwise it falls
               // through to the default handling.
               if (context instanceof Activity) {
                   selectMe(host);
                   Activity activity = (Activity) context;
                   KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
                   // The carousel is entered first so the synthesized center key acts as a click
                   // on the selection.
                   if (!mScroller.mCarousel.mIsEntered) {
                       // Enter the carousel before delivering the click
                       CarouselView<?> carousel = mScroller.mCarousel;
                       carousel.mIsEntered = true;
                       if (carousel.getAdapter() != null) {
                           carousel.getAdapter().onCarouselEnter(carousel);
                       }
                       carousel.mKeyDown.clear();
                       carousel.mClickConsumed = true;
                       carousel.onFocusOrEnterChanged();
                   }
                   // Key events the carousel does not consume go to the activity.
                   if (!mScroller.mCarousel.onKeyDown(e.getKeyCode(), e)) {
                       activity.onKeyDown(e.getKeyCode(), e);
                   }
                   e = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
                   if (!mScroller.mCarousel.onKeyUp(e.getKeyCode(), e)) {
                       activity.onKeyUp(e.getKeyCode(), e);
                   }
                   host.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                   overwriteResult = true;
               }
           }
           // Handled actions report true. All others use the default behaviour.
           return overwriteResult ? true : super.performAccessibilityAction(host, action, args);
       }
   }
}
