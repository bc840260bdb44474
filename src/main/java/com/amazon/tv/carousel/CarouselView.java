/*
 * Lays out a single row or column of adapter items and scrolls it with D-pad keys, handing item
 * placement and animation to a CarouselScroller that reads and writes this view's fields directly.
 * Adapters are kept on a stack: setAdapter resets the stack, popAdapter (reached from Back, Escape
 * or optionally Up) returns to the previous adapter and its saved selection. Changes are drawn
 * through a flag and invalidate loop: requestUpdate sets mUpdateRequested and onDraw calls
 * drawItems, then invalidates again while the scroller is animating. Key handling records down
 * times in mKeyDown so a single press gives a tap scroll and a held key past a threshold gives a
 * long scroll. A frame-rate test can be started from keys and is advanced from onDraw.
 */
package com.amazon.tv.carousel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Arrive;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.view.DecoratedCoverView;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FramerateTest;
import com.amazon.tv.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * A 1D carousel layout.
 */
public abstract class CarouselView<AdapterType extends CarouselAdapter> extends AdapterView<AdapterType> implements
        View.OnLongClickListener, PagingView {

    /**
     * Log tag, also used as the prefix of the save-state keys below.
     */
    private static final String TAG = CarouselView.class.getSimpleName();

    /**
     * Key for saving adapter stack
     */
    private static final String SAVE_STACK = TAG + "_STACK";
    private static final String SAVE_TITLE_STACK = TAG + "_TITLE_STACK";

    /**
     * Set only by the custom key code in onKeyDown; on user builds allowScrollTest needs it before
     * any frame-rate test can run.
     */
    private boolean isCustomKeyCodePressed = false;

    /**
     * The direction of CarouselView.
     */
    public enum Orientation {
        /** Carousel is arranged horizontally in one row */
        HORIZONTAL,
        /** Carousel is arranged vertically in one column */
        VERTICAL
    }

    /**
     * Orientation of this carousel.
     */
    boolean mHorizontal = true;

    /**
     * Set when the items need to be drawn again on the next draw pass.
     */
    private boolean mUpdateRequested = false;

    /*
     * Scroller that lays out and animates the carousel items
     */
    public final CarouselScroller mScroller;
    /**
     * Set by notifyListChanged and cleared in onDraw after every ItemListListener has been told,
     * so listeners hear of a change once per draw rather than once per change.
     */
    private boolean mListChanged = false;

    /**
     * Whether the scroller keeps its existing views when the adapter changes.
     */
    private boolean mKeepViews = true;

    /**
     * Read only by setAdapter and passed to the scroller there; popAdapter always passes true
     * instead.
     */
    public void setKeepViews(boolean keepViews) {
        mKeepViews = keepViews;
    }

    /**
     * Both helpers compare against the orientation-dependent key codes, so the same handling
     * serves both orientations.
     */
    private boolean isForwardKey(int keyCode) { return keyCode == getForwardKeyCode(); }
    private boolean isBackwardKey(int keyCode) { return keyCode == getBackwardKeyCode(); }

    /**
     * The keycode for moving forward is right for horizontal and down for vertical.
     * @return This carousel's forward scroll keycode.
     */
    protected int getForwardKeyCode() { return mHorizontal ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_DOWN; }
    /**
     * The keycode for moving backward is left for horizontal and up for vertical.
     * @return This carousel's backward scroll keycode.
     */
    protected int getBackwardKeyCode() { return mHorizontal ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_UP; }

    /**
     * Routes both change and invalidation of the adapter's data to onAdapterChanged, so the two
     * are handled the same way.
     */
    private final class CarouselDataSetObserver extends DataSetObserver {

        @Override
        public final void onChanged() { onAdapterChanged(); }
        @Override
        public final void onInvalidated() { onChanged(); }
    }
    /**
     * One observer instance is registered and unregistered across adapter swaps, so unregistering
     * the old adapter removes exactly what was added.
     */
    private final DataSetObserver mDataSetObserver = new CarouselDataSetObserver();
    /**
     * Cached result of super.isShown(), refreshed in onVisibilityChanged and returned by the
     * isShown override.
     */
    private boolean mIsShown = false;
    /**
     * Combined with window focus in onFocusOrEnterChanged to decide whether the carousel counts as
     * focused.
     */
    public boolean mIsEntered = false;

    /**
     * Padding added around each child when measuring; replaced with the adapter's view padding in
     * setAdapterInternal and emptied when the adapter is removed.
     */
    private Rect mChildPadding = new Rect();

    /**
     * Supplies an adjustment to the alignment of this carousel.
     */
    public interface AlignmentAdjuster {

        /**
         * Returns an adjustment to be applied to the alignment
         * of the CarouselView.
         */
        float getAdjustedOffset();

        /**
         * @return true if alignment offset is currently animating
         */
        boolean isAnimating();
    }

    /**
     * Set this to tell the CarouselView to re-draw its items. CarouselViews require
     * a separate update/draw cycle in order to ensure there system view state is consistent & 
     * accurate.
     */
    public final void requestUpdate() {
        // A hidden carousel drops the request entirely, and a second request before the next draw
        // is ignored because onDraw clears the flag only when it runs.
        if( isShown() && !mUpdateRequested ) {
            invalidate();
            mUpdateRequested = true;
        }
    }

    /**
     * Returns a CarouselView child for a given adapter position.
     */
    public final View getChildView(int position) {
        // Returns what the scroller holds for that adapter position; positions outside the
        // laid-out items may have no view.
        return mScroller.getChildView(position);
    }

    private boolean mUpdateItemsWhenCarouselViewIsShown = false;
    private final Set<ItemListListener> mItemListListeners = new HashSet<ItemListListener>();

    /**
     * Marks the item list as changed and refreshes the views in the region of interest.
     */
    private void notifyListChanged() {
        // The flag is consumed in onDraw, which then notifies every ItemListListener.
        mListChanged = true;

        // Clamp the region of interest to the current item list.
        CarouselScroller scroller = mScroller;
        RegionOfInterest regionOfInterest = scroller.mRegionOfInterest;
        final int listSize = scroller.mItems.size();
        // Clamps the region to the list: with 3 items and a region of 2 to 10, first stays 2 and
        // second becomes 3; with an empty list both become 0 and the loop below does nothing.
        regionOfInterest.first = Math.max(0, Math.min(regionOfInterest.first, listSize - 1));
        regionOfInterest.second = Math.max(0, Math.min(regionOfInterest.second, listSize));
        for (int i = scroller.mRegionOfInterest.first; i < scroller.mRegionOfInterest.second; i++) {
            // Each item with a view is re-bound through its own adapter and marked for
            // re-measuring, so a changed item can change size.
            CarouselItem item = scroller.mItems.get(i);
            if( item.mView != null ) {
                item.mAdapter.onCarouselItemUpdate(item.mCarousel, item.mView, i);
                item.mComputedSizes = false; // Trigger a layout update
            }
        }
    }

    /**
     * The field initializers run before this body, so the -1 content size and the 0.75 second
     * threshold act as the attribute defaults.
     */
    public CarouselView(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CarouselView);

        mContentSize = a.getDimension(R.styleable.CarouselView_content_size, mContentSize);
        mLongScrollThreshold = a.getFloat(R.styleable.CarouselView_long_scroll_threshold, mLongScrollThreshold);

        // Orientation is stored as an ordinal attribute and mapped back through
        // Orientation.values(); the default keeps the current mHorizontal.
        setOrientation(Orientation.values()[ a.getInteger(R.styleable.CarouselView_orientation, mHorizontal ? Orientation.HORIZONTAL.ordinal() : Orientation.VERTICAL.ordinal()) ]);
        // The scroller reads its own attributes from the same TypedArray, so recycle must stay
        // after this call.
        mScroller = new CarouselScroller(this, a);
        a.recycle();

        setOnLongClickListener(this);
        // Drawing must stay enabled because onDraw drives the update loop that lays out items.
        setWillNotDraw(false);
        // Enables getChildDrawingOrder so the child nearest the selection is drawn last.
        setChildrenDrawingOrderEnabled(true);

        Animation.init();
    }

    /**
     * Requests a redraw, then lets the scroller rebuild its items from the current top-of-stack
     * adapter.
     */
    public void onAdapterChanged() {
        requestUpdate();
        mScroller.onAdapterChanged(getAdapter(), true, true);
    }

    @Override
    @SuppressLint("Override")
    public boolean canResolveLayoutDirection() {
        return true;
    }

    /*
     * Forces left-to-right layout on the view and all of its descendants.
     */
    void setRtlLayoutDirection(View v) {
        // Sets left-to-right on the given view and recurses depth-first into every descendant of a
        // ViewGroup.
        v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if( v instanceof ViewGroup ) {
            ViewGroup p = (ViewGroup)v;
            for( int i = 0; i < p.getChildCount(); i += 1 ) {
                setRtlLayoutDirection(p.getChildAt(i));
            }
        }
    }

    @Override
    public int getLayoutDirection() {
        // Always left-to-right, matching what onMeasure forces on the view itself.
        return View.LAYOUT_DIRECTION_LTR;
    }

    private static Boolean sIsDeviceRooted = null;

    /**
     * Non-user builds always allow the test; user builds need the custom key pressed and the
     * checked file to exist.
     */
    private boolean allowScrollTest() {
        if (!Utils.isUserBuild()) return true;

        if (!isCustomKeyCodePressed) return false;
        if (sIsDeviceRooted == null) {
            // The file check runs once per process and is cached in a static field for every
            // carousel.
            sIsDeviceRooted = new File("system/xbin/su").exists();
        }
        return sIsDeviceRooted;
    }

    /**
     * Measures along u (the scroll axis) and v (the cross axis) so one path serves both
     * orientations; u always takes the size offered by its spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        int uMeasureSpec = mHorizontal ? widthMeasureSpec : heightMeasureSpec;
        int vMeasureSpec = mHorizontal ? heightMeasureSpec : widthMeasureSpec;
        int vMode = MeasureSpec.getMode(vMeasureSpec);
        int uSize = MeasureSpec.getSize(uMeasureSpec);
        int vSize = MeasureSpec.getSize(vMeasureSpec);
        // A negative content size means unset, so the first measure adopts the offered cross-axis
        // size.
        if( mContentSize < 0.0f ) {
            mContentSize = vSize;
        }
        // Example for a horizontal carousel with an AT_MOST height of 600, content size 400 and
        // vertical child padding 20: v becomes 420, raised to the suggested minimum height if
        // larger, then capped at 600.
        if( vMode != MeasureSpec.EXACTLY ) {
            vSize = (int)mContentSize + getPaddingV(mChildPadding);
            vSize = Math.max(vSize, mHorizontal ? getSuggestedMinimumHeight() : getSuggestedMinimumWidth());
            if( vMode == MeasureSpec.AT_MOST ) {
                vSize = Math.min(vSize, MeasureSpec.getSize(vMeasureSpec));
            }
        }
        setMeasuredDimension(mHorizontal ? uSize : vSize, mHorizontal ? vSize : uSize);
    }

    /**
     * Converts the padded bounds to u and v edges for the scroller and recomputes where along u
     * the selected item should sit.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int edgeLeft = getPaddingLeft();
        int edgeTop = getPaddingTop();
        int edgeRight = right - left - getPaddingRight();
        int edgeBottom = bottom - top - getPaddingBottom();
        CarouselScroller scroller = mScroller;
        scroller.mU0 = scroller.mCarousel.mHorizontal ? edgeLeft : edgeTop;
        scroller.mU1 = scroller.mCarousel.mHorizontal ? edgeRight : edgeBottom;
        scroller.mV0 = scroller.mCarousel.mHorizontal ? edgeTop : edgeLeft;
        scroller.mV1 = scroller.mCarousel.mHorizontal ? edgeBottom : edgeRight;
        int previousSelectionTarget = scroller.mSelectionTarget;
        scroller.mSelectionTarget = scroller.mU0;
        // Alignments other than LEFT and CENTER keep the target at mU0. For example, with mU0 20,
        // mU1 1900 and offset 0, LEFT gives 20 and CENTER gives 960.
        switch (scroller.mSelectionAlignment) {
            case CarouselScroller.SelectionAlignment.LEFT:
                scroller.mSelectionTarget = (int)(scroller.mU0 + scroller.mSelectionOffset);
                scroller.mSelectionScaleOrigin = 0.0f;
                scroller.mSelectionAlign = 1;
                break;
            case CarouselScroller.SelectionAlignment.CENTER:
                scroller.mSelectionTarget = (int)((scroller.mU0 + scroller.mU1) / 2 + scroller.mSelectionOffset);
                scroller.mSelectionScaleOrigin = 0.5f;
                scroller.mSelectionAlign = 0;
                break;
            default:
                break;
        }
        // Shift the cursors by the change of the selection target
        scroller.mSelectionCursor += (float)(scroller.mSelectionTarget - previousSelectionTarget);
        scroller.mScrollCursor = scroller.mSelectionTarget - previousSelectionTarget + scroller.mScrollCursor;
        requestUpdate();
    }

    /**
     * Disabling clears the pressed-key record so keys held while disabled do not count as pressed
     * later.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if( !enabled ) {
            mKeyDown.clear();
        }
        super.setEnabled(enabled);
    }

    /**
     * Constant fading-edge strengths live on the scroller; a negative value lets the getters below
     * compute the strength instead.
     */
    public float getLeftFadingEdgeConstantStrength() { return mScroller.mLeftFadingEdgeConstantStrength; }
    public void setLeftFadingEdgeConstantStrength(float mLeftFadingEdgeConstantStrength) { this.mScroller.mLeftFadingEdgeConstantStrength = mLeftFadingEdgeConstantStrength; }
    public float getRightFadingEdgeConstantStrength() { return mScroller.mRightFadingEdgeConstantStrength; }
    public void setRightFadingEdgeConstantStrength(float mRightFadingEdgeConstantStrength) { this.mScroller.mRightFadingEdgeConstantStrength = mRightFadingEdgeConstantStrength; }
    public float getTopFadingEdgeConstantStrength() { return mScroller.mTopFadingEdgeConstantStrength; }
    public void setTopFadingEdgeConstantStrength(float mTopFadingEdgeConstantStrength) {
        this.mScroller.mTopFadingEdgeConstantStrength = mTopFadingEdgeConstantStrength;
    }
    public float getBottomFadingEdgeConstantStrength() {
        return mScroller.mBottomFadingEdgeConstantStrength;
    }
    public void setBottomFadingEdgeConstantStrength(float mBottomFadingEdgeConstantStrength) {
        this.mScroller.mBottomFadingEdgeConstantStrength = mBottomFadingEdgeConstantStrength;
    }
    /**
     * Fading edge strengths: a non-negative constant wins; otherwise the edges across the scroll
     * axis stay at full strength and the edges along it grow with the items between the selection
     * and that edge.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        if( mScroller.mTopFadingEdgeConstantStrength >= 0.0f ) return mScroller.mTopFadingEdgeConstantStrength;
        if( mHorizontal ) return 1.0f;
        // Example: selection 5 with the first visible item at 3 gives 2 / 3, about 0.67; three or
        // more items give 1.
        return Math.min(1.0f, (float)(getSelectedItemPosition() - getFirstVisiblePosition()) / 3.0f);
    }
    @Override
    protected float getBottomFadingEdgeStrength() {
        if( mScroller.mBottomFadingEdgeConstantStrength >= 0.0f ) return mScroller.mBottomFadingEdgeConstantStrength;
        if( mHorizontal ) return 1.0f;
        return Math.min(1.0f, (float)(getLastVisiblePosition() - getSelectedItemPosition()) / 3.0f);
    }
    @Override
    protected float getLeftFadingEdgeStrength() {
        if( mScroller.mLeftFadingEdgeConstantStrength >= 0.0f ) return mScroller.mLeftFadingEdgeConstantStrength;
        if( !mHorizontal ) return 1.0f;
        return Math.min(1.0f, (float)(getSelectedItemPosition() - getFirstVisiblePosition()) / 3.0f);
    }
    @Override
    protected float getRightFadingEdgeStrength() {
        if( mScroller.mRightFadingEdgeConstantStrength >= 0.0f ) return mScroller.mRightFadingEdgeConstantStrength;
        if( !mHorizontal ) return 1.0f;
        return Math.min(1.0f, (float)(getLastVisiblePosition() - getSelectedItemPosition()) / 3.0f);
    }

    /* Specifies whether the child views are visible for Accessibility */
    private boolean mChildrenVisibleToAccessibility = true;
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the concrete subclass name so accessibility services see the actual carousel
        // type.
        event.setClassName(this.getClass().getName());
     }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(this.getClass().getName());

        AdapterType adapter = getAdapter();
        int itemCount = (adapter != null) ? adapter.getCount() : 0;
        // A horizontal carousel is one row of itemCount columns,
        // a vertical carousel is one column of itemCount rows.
        info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain((mHorizontal) ? 1 : itemCount,
                    (mHorizontal) ? itemCount : 1,
                    false));
    }

    /**
     * Exposes only children inside the region of interest that currently have a view; the flag
     * checked first is never changed in this class.
     */
    @Override
    public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
        if (mChildrenVisibleToAccessibility) {
            RegionOfInterest regionOfInterest = getRegionOfInterest();
            for (int i = regionOfInterest.first; i < regionOfInterest.second; ++i) {
                View child = mScroller.getChildView(i);
                if (child != null) {
                    childrenForAccessibility.add(child);
                }
            }
        }
    }

    /**
     * Notifies item-list listeners, advances the update loop and the frame-rate test, then draws
     * debug output before the base drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mListChanged) {
            for (ItemListListener isl : mItemListListeners)
                isl.onItemListChanged();
            mListChanged = false;
        }
        // Clearing the flag before drawItems means a requestUpdate made during drawing schedules
        // another pass; the invalidate keeps frames coming while the scroller animates.
        if( mUpdateRequested || mScroller.isAnimating() ) {
            mUpdateRequested = false;

            mScroller.drawItems();

            invalidate();
        }
        // Once a run finishes, a repeating test reverses direction and restarts, and a fast test
        // that does not repeat stops its long scroll.
        if (allowScrollTest() && mFramerateTest.isActive()) {
            mFramerateTest.update();
            if (isFrameTestDone()) {
                mFramerateTest.report();
                if (mRepeatFrameRateTest) {
                    mFrameRateTestDirection *= -1;
                    startStopFrameTest(mFrameRateTestSlow, true);
                } else if (!mFrameRateTestSlow) {
                    mScroller.endLongScroll();
                }
            }
        }
        CarouselScroller.drawDebug();
        super.onDraw(canvas);
    }

    /**
     * Draws the child at the rounded selection last, so it overlaps its neighbours: with 5
     * children and the selected child at index 2 the order is 0, 1, 4, 3, 2, children after the
     * selection being drawn in reverse.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int N = Math.round(mScroller.mSelectionFloat);
        View centerChild = mScroller.getViewByIndex(N);
        if( centerChild != null ) {
            int C = indexOfChild(centerChild);
            if( 0 <= C && C < childCount ) {
                if( i < C ) {
                    return i;
                }
                if( i < childCount - 1 ) {
                    return childCount - 1 - ( i - C );
                }
                return C;
            }
        }
        // Falls back to the default order when the selected item has no view or is not a child.
        return super.getChildDrawingOrder(childCount, i);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Any keys held across a focus change are forgotten, and a long scroll in progress is
        // stopped.
        mKeyDown.clear();
        if( gainFocus ) {
            // On gaining focus this marks the click as consumed; a later media-key up then returns
            // true in onKeyUp without reaching the base class, unless a fresh media-key down
            // clears the flag first.
            mClickConsumed = true;
        }
        mScroller.endLongScroll();
        final View selectedView = getSelectedView();
        if (selectedView instanceof DecoratedCoverView) {
            DecoratedCoverView decoratedCoverView = (DecoratedCoverView) selectedView;
            decoratedCoverView.playFocusedAnimation();
        }
        requestUpdate();
    }

    /**
     * Window focus feeds the same combined check as mIsEntered.
     */
    @Override
    public void onWindowFocusChanged( boolean isFocused ) {
        super.onWindowFocusChanged(isFocused);
        onFocusOrEnterChanged();
    }

    private boolean mIsFocused = false;
    /**
     * Treats the carousel as focused only when the window has focus and mIsEntered is set.
     */
    final void onFocusOrEnterChanged() {
        final boolean isFocused = hasWindowFocus() && mIsEntered;

        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);

        // On the change to focused, setSelection with the current index takes its same-position
        // branch, which re-notifies the adapter of the selection and records it on the stack.
        if( !mIsFocused && isFocused ) {
            setSelection(mScroller.mSelectedIndex);
            final View selectedView = getSelectedView();
            if (selectedView instanceof DecoratedCoverView) {
                DecoratedCoverView decoratedCoverView = (DecoratedCoverView) selectedView;
                decoratedCoverView.playFocusedAnimation();
            }
        }

        mIsFocused = isFocused;

        mScroller.endLongScroll();
        requestUpdate();
    }

    /**
     * Cross-axis content size in pixels; negative until set by an attribute, setContentSize or the
     * first measure.
     */
    private float mContentSize = -1.0f;
    /**
     * Seconds a scroll key must be held before repeats turn into a long scroll.
     */
    private float mLongScrollThreshold = 0.75f;
    /**
     * Set when a click, long click or media key press has been handled, and cleared on the
     * matching key up.
     */
    boolean mClickConsumed = false;
    /**
     * Either 1 or -1; flipped by onDraw each time a repeating test finishes.
     */
    private int mFrameRateTestDirection = 1;

    private final FramerateTest mFramerateTest = new FramerateTest();
    private boolean mRepeatFrameRateTest = false;
    private boolean mFrameRateTestSlow = false;

    /**
     * A slow test is done when the selection reaches the last item going forward or the first item
     * going backward; a fast test is done when the scroller stops animating.
     */
    private boolean isFrameTestDone() {
        boolean doneWithFrameTest = true;
        if (mFrameRateTestSlow) {
            if (mFrameRateTestDirection < 0) {
                if (mScroller.mSelectedIndex > 0) doneWithFrameTest = false;
            }
            else if (mScroller.mSelectedIndex < getCount() - 1) doneWithFrameTest = false;
        } else {
            if (mScroller.isAnimating()) doneWithFrameTest = false;
        }
        return doneWithFrameTest;
    }

    /**
     * Acts as a toggle: an active test is reported and, if it was fast, its long scroll is ended;
     * otherwise a new test starts.
     */
    private void startStopFrameTest(boolean slow, boolean repeat) {
        if (!allowScrollTest()) return;
        if (mFramerateTest.isActive()) {
            mFramerateTest.report();
            if (!mFrameRateTestSlow) mScroller.endLongScroll();
        } else {
            mRepeatFrameRateTest = repeat;
            mFrameRateTestSlow = slow;
            // A slow test taps one item every 760 ms; the runnable stops re-posting when the test
            // is inactive, a tap fails or the end is reached.
            if (slow) {
                final long slowFrameTestDelay = 760L;
                final Runnable frameTestRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        if (mFramerateTest.isActive()) {
                            if (tapScroll(mFrameRateTestDirection)) {
                                if (!isFrameTestDone()) postDelayed(this, slowFrameTestDelay);
                            }
                        }
                    }
                };
                postDelayed(frameTestRunnable, slowFrameTestDelay);
            } else {
                // A fast test uses a single long scroll in the current direction.
                mScroller.longScroll(mFrameRateTestDirection);
            }
            mFramerateTest.start(this, METHOD_TRACE, false, false);
            requestUpdate();
        }
    }
    private static final FramerateTest.MethodTrace METHOD_TRACE = FramerateTest.MethodTrace.NONE;

    /*===============================================
     * BEGIN SELECTED POSITION MANAGEMENT METHODS
     *===============================================*/

    @Override
    public int getSelectedItemPosition() {
        // The scroller holds the selection; this view keeps no separate copy.
        return mScroller.mSelectedIndex;
    }


    @Override
    public View getSelectedView() {
        return mScroller.getSelectedView();
    }


    @Override
    public int getCount() {
        final AdapterType adapter = getAdapter();
        // An empty stack means no adapter and a count of 0.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        // The region of interest is a half-open range, so the first visible position is its start.
        return mScroller.mRegionOfInterest.first;
    }

    @Override
    public int getLastVisiblePosition() {
        // The end is exclusive: a region from 3 to 8 gives 7 as the last visible position.
        return mScroller.mRegionOfInterest.second - 1;
    }

    /*=============================================
     * END SELECTION AND CONTENT POSITION METHODS
     *=============================================*/


    /*===============================================
     * BEGIN KEY ACTION / CALLBACK METHODS
     *===============================================*/

    /**
     * Event time of the initial down event of each pressed key, keyed by key code.
     */
    final SparseArray<Long> mKeyDown = new SparseArray<Long>();

    /**
     * A key counts as pressed from its recorded down until onKeyUp, setEnabled(false) or a focus
     * change removes it.
     */
    private boolean isKeyPressed( int keyCode ) {
        return mKeyDown.get(keyCode) != null;
    }

    /**
     * Gives the adapter the first chance at every key, then handles back navigation, scrolling,
     * clicks, media keys and frame-rate test keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEnabled()) return super.onKeyDown(keyCode, event);

        /*
         * Record the time of the initial key down
         */
        if ((event.getRepeatCount() == 0) || mKeyDown.get(event.getKeyCode()) == null) { 
            mKeyDown.put(event.getKeyCode(), event.getEventTime());
        }

        if( getSelectedView() != null && getAdapter() != null ) {
            // When the adapter consumes the key, media keys are tracked for long press and fall
            // through with center and enter to mark the click as consumed.
            if( getAdapter().onCarouselKeyDown(this, getSelectedView(), getSelectedItemPosition(), keyCode, event) ) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_MUTE:
                        event.startTracking();
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER: {
                        mClickConsumed = true;
                    }
                }
                return true;
            }
        }
        
        /*
         * @see android.view.KeyEvent
         */
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE: {
                // Pops only when more than one adapter is stacked and the event is not a repeat;
                // otherwise the base class sees the key.
                if( handleStackPop(event) ) return true;
                return super.onKeyDown(keyCode, event);
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                LauncherLibrarySettings launcherLibrarySettings = LauncherLibrarySettings.getInstance();
                // When the setting is on, Up first tries to pop; if nothing is popped it falls
                // through to the scroll handling below.
                if (launcherLibrarySettings.isUpButtonGoingBackIn1d()) {
                    if( handleStackPop(event) ) return true;
                }
            }
            /*
             * BUTTONS THAT SCROLL CAROUSELS:
             */
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if( isEnabled() ) {
                    if( isForwardKey(keyCode) || isBackwardKey(keyCode) ) {
                        boolean isBackwardKeyPressed = isKeyPressed(getBackwardKeyCode());
                        boolean isForwardKeyPressed = isKeyPressed(getForwardKeyCode());
                        // Exactly one of the two scroll directions must be held; holding both or
                        // neither ends any long scroll and consumes the key.
                        if( isBackwardKeyPressed ^ isForwardKeyPressed ) {
                            if( event.getRepeatCount() == 0 ) {
                                // A failed tap scroll falls out of the switch and the key goes to
                                // the base class.
                                if( tapScroll(isForwardKeyPressed ? 1 : -1) ) return true;
                            } else {
                                if( !mScroller.mLongScrolling ) {
                                    /*
                                     * The key must be held longer than the threshold before the long scroll starts.
                                     */
                                    final int key = event.getKeyCode();
                                    final Long timeDown = mKeyDown.get(key);
                                    // Example: with the 0.75 second threshold, a key held for 900
                                    // ms gives 0.9 and a long scroll starts; later repeats skip
                                    // this while it runs.
                                    long pressTime = timeDown == null ? 0 : (event.getEventTime() - mKeyDown.get(key));
                                    if( pressTime / 1000.0f > mLongScrollThreshold ) {
                                        int direction = isForwardKeyPressed ? 1 : -1;
                                        if( mScroller.longScroll(direction) ) {
                                            requestUpdate();
                                        }
                                    }
                                }
                                /*
                                 * Do not send key event down to children
                                 */
                                return true;
                            }
                        } else {
                            mScroller.endLongScroll();
                            return true;
                        }
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                if( event.getRepeatCount() == 0 ) {
                    if( getSelectedView() != null ) {
                        AdapterType adapter = getAdapter();
                        View view = getSelectedView();
                        int index = getSelectedItemPosition();
                        // The adapter hears of the click before any OnItemClickListener, which
                        // gets the adapter's item id for the same position.
                        adapter.onCarouselItemClicked(this, view, index);
                        final OnItemClickListener onItemClickListener = getOnItemClickListener();
                        if( onItemClickListener != null ) {
                            onItemClickListener.onItemClick(this, view, index, adapter.getItemId(index));
                        }
                        mScroller.endLongScroll();
                        /*
                         * Prevent further clicks between the down and up events
                         */
                        mClickConsumed = true;
                    }
                }
                // Center and enter are consumed even when the event is a repeat or nothing is
                // selected.
                return true;
            }
            /*
             * FRAME RATE TEST KEYS
             */
            case KeyEvent.KEYCODE_F: {
                startStopFrameTest(false, false);
                return true;
            }
            case KeyEvent.KEYCODE_R: {
                startStopFrameTest(false, true);
                return true;
            }
            case KeyEvent.KEYCODE_S: {
                startStopFrameTest(true, false);
                return true;
            }
            case KeyEvent.KEYCODE_T: {
                startStopFrameTest(true, true);
                return true;
            }
            /*
             * MEDIA BUTTONS
             */
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MUTE: {
                if( event.getRepeatCount() == 0 ) {
                    // A fresh media-key press clears the consumed flag so its key up reaches the
                    // base class.
                    mClickConsumed = false;
                }
                return super.onKeyDown(keyCode, event);
            }
            // Custom key code that unlocks the frame rate test on user builds
            case 555: {
                isCustomKeyCodePressed = true;
                startStopFrameTest(false, true);
                return true;
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns whether the event was consumed by a pop, so the caller knows whether to pass it on.
     */
    private boolean handleStackPop(KeyEvent event) {
        boolean shouldHandle = mAdapterStack.size() > 1 && event.getRepeatCount() == 0;
        if (shouldHandle) popAdapter();
        return shouldHandle;
    }
    
    /**
     * Fires a tap scroll on this carousel for some direction if possible
     * @param relativePosition
     *      Number of positions away from the current position to move to. Units are ints.
     */
    public final boolean tapScroll(int relativePosition) {
        // Moves the selection by relativePosition items and animates the scroll, or plays a bump
        // when the target is outside the allowed range; returns whether anything animates.
        CarouselScroller scroller = mScroller;
        if( scroller.mItems.isEmpty() ) return false;

        boolean isAnimating = false;

        final int selectHere = scroller.mSelectedIndex + relativePosition;

        // Valid targets run from mFirstItemBoundaryIndex to the last item, so the boundary index
        // can keep the first items from being selected.
        if( selectHere < scroller.mFirstItemBoundaryIndex || selectHere > scroller.mItems.size() - 1 ) {
            boolean check = false;
            // The start bump is on always, off, or decided by the left-goes-back setting.
            if( scroller.mBumpAtStart == CarouselScroller.BumpAtStart.ON ) {
                check = true;
            } else if( scroller.mBumpAtStart == CarouselScroller.BumpAtStart.CHECK_LEFT_GOES_BACK ) {
                LauncherLibrarySettings settings = LauncherLibrarySettings.getInstance();
                check = settings.getNavLeftBehaviorIsBack();
            }
            boolean bumpAtStart = check;

            /*
             * A running bump animation ignores repeated presses
             */
            if( selectHere > scroller.mItems.size() - 1 && scroller.mBumpAtEnd && scroller.mBumpAnim == null ) {
                final CarouselItem selectedItem = scroller.mItems.get(scroller.mSelectedIndex);
                final float bumpDuration = scroller.getTapScrollDuration();
                final float bumpYDistance = selectedItem.getScaledSize() * .5f;
                final float bumpVelocity = bumpYDistance / bumpDuration;
                scroller.mBumpAnim = Arrive.transition(scroller.getTapScrollDuration(), 0, 0, -bumpVelocity, scroller.mBumpAnim);
                isAnimating = true;
            } else if( selectHere < scroller.mFirstItemBoundaryIndex && bumpAtStart && scroller.mBumpAnim == null ) {
                final CarouselItem selectedItem = scroller.mItems.get(scroller.mSelectedIndex);
                final float bumpDuration = scroller.getTapScrollDuration();
                final float bumpYDistance = selectedItem.getScaledSize() * .5f;
                final float bumpVelocity = bumpYDistance / bumpDuration;
                scroller.mBumpAnim = Arrive.transition(scroller.getTapScrollDuration(), 0, 0, bumpVelocity, scroller.mBumpAnim);
                isAnimating = true;
            }
        } else {
            // The scroll animation runs from 0 to the distance between the new item's cursor
            // target and the selection target, and the first update is applied at once so the
            // position moves this frame.
            scroller.setSelection(selectHere);
            scroller.mSelectionCursor = scroller.getCursorTarget(scroller.mItems.get(scroller.mSelectedIndex));
            float distance = scroller.mSelectionCursor - scroller.mSelectionTarget;
            scroller.mScrollAnim = Arrive.transition(scroller.getTapScrollDuration(), 0, distance, scroller.mScrollAnim);
            scroller.mScrollPosition = scroller.mScrollAnim.update();
            View view = scroller.getSelectedView();
            // A focused animation on the newly selected cover is stopped when the scroll starts.
            if( view instanceof DecoratedCoverView ) {
                DecoratedCoverView decoratedCoverView = (DecoratedCoverView) view;
                decoratedCoverView.stopFocusedAnimation();
            }
            if( scroller.mCarousel.getAdapter() != null )
                scroller.mCarousel.getAdapter().onCarouselTapScrollStart(scroller.mCarousel, view);
            isAnimating = true;
        }

        // Only a started animation triggers a redraw and the click sound; a bump already running
        // returns false.
        if( isAnimating ) {
            requestUpdate();
            playSoundEffect(SoundEffectConstants.CLICK);
            return true;
        }

        return false;
    }

    /**
     * Lower bound on the selection used by tapScroll; it changes no current selection.
     */
    public void setFirstItemBoundaryIndex(int firstItemBoundaryIndex) {
        mScroller.mFirstItemBoundaryIndex = firstItemBoundaryIndex;
    }

    public int getFirstItemBoundaryIndex() {
        return mScroller.mFirstItemBoundaryIndex;
    }

    /**
     * Releases keys, consumes the key ups that belong to scrolling and clicks, and passes the rest
     * to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if( !isEnabled() ) return super.onKeyUp(keyCode, event);
        
        // The key is removed before checking, so the checks below see only keys still held.
        mKeyDown.delete(event.getKeyCode());

        switch (keyCode) {
            /*
             * BUTTONS THAT SCROLL CAROUSELS:
             */
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: 
            case KeyEvent.KEYCODE_DPAD_UP: 
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                boolean result = false;

                if( isEnabled() ) {
                    if( isForwardKey(keyCode) || isBackwardKey(keyCode) ) {
                        boolean isBackwardKeyPressed = isKeyPressed(getBackwardKeyCode());
                        boolean isForwardKeyPressed = isKeyPressed(getForwardKeyCode());
                        // If the other direction is still held, the carousel taps once toward it;
                        // for example, letting go of right while left is held moves one item left.
                        if( isBackwardKeyPressed || isForwardKeyPressed ) {
                            result = tapScroll(isForwardKeyPressed ? 1 : -1);
                        } else {
                            // With no scroll key left held, any long scroll ends and the key up is
                            // consumed.
                            mScroller.endLongScroll();
                            result = true;
                        }
                    }
                }
                if( result ) {
                    /*
                     * Do not send key event down to children
                     */
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                // The base class still sees the key up, but the result is always reported as
                // consumed.
                mClickConsumed = false;
                super.onKeyUp(keyCode, event);
                return true;
            }
            case KeyEvent.KEYCODE_MENU: {
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MUTE: {
                // A consumed media-key press swallows its key up and resets the flag for the next
                // press.
                if( mClickConsumed ) {
                    mClickConsumed = false;
                    return true;
                }
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Pops a clone of the stack, so the result lists selections from top to bottom: a bottom
     * adapter at item 2 under a top adapter at item 5 gives 5 then 2.
     */
    public int[] getStackSaveState() {
        @SuppressWarnings("unchecked")
        Stack<NestedState> aux = (Stack<NestedState>) mAdapterStack.clone();
        int[] result = new int[mAdapterStack.size()];
        int index = 0;
        while( aux.size() != 0 ) {
            result[index++] = aux.pop().selectedItem;
        }
        return result;
    }

    /**
     * Forwards a long click to the adapter for the selected item.
     */
    @Override
    public boolean onLongClick(View v) {
        // Without an adapter, or when the adapter declines, the long click is not handled.
        AdapterType adapter = getAdapter();
        if( adapter == null || !adapter.onCarouselItemLongClicked(this, getSelectedView(), getSelectedItemPosition()) ) {
            return false;
        } else {
            mClickConsumed = true;
            return true;
        }
    }

    /**
     * Returns the value cached in onVisibilityChanged; requestUpdate, setSelection and
     * setAdapterInternal rely on it.
     */
    @Override
    public boolean isShown() {
        return mIsShown;
    }

    /**
     * Runs when this view or an ancestor changes visibility, and once on attach.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // The cache is refreshed from the base class each time visibility changes here or in an
        // ancestor.
        super.onVisibilityChanged(changedView, visibility);
        mIsShown = super.isShown();
    }
  
    /*===============================================
     * BEGIN POSITION METHODS
     *===============================================*/

    @Override
    public void setSelection(int position) {
        // A new position moves the selection and snaps the scroll with no animation.
        if( position != mScroller.mSelectedIndex ) {
            mScroller.setSelection(position);
            mScroller.snapScroll();
        } else {
            mClickConsumed = true;
            final AdapterType adapter = getAdapter();
            if( adapter != null && isShown() ) {
                final View selectedView = getSelectedView();
                // A non-null adapter means the stack is not empty, so peek has an entry.
                mAdapterStack.peek().selectedItem = position;
                adapter.onCarouselItemSelected(this, selectedView, position);
            }
        }
    }

    Rect getChildPadding() {
        return mChildPadding;
    }

    /**
     * Padding along the scroll axis: left plus right when horizontal, top plus bottom when
     * vertical.
     */
    final int getPaddingU(Rect padding) {
        return mHorizontal ? padding.left + padding.right : padding.top + padding.bottom;
    }

    /**
     * Padding across the scroll axis, the opposite pair from getPaddingU.
     */
    private int getPaddingV(Rect padding) {
        return mHorizontal ? padding.top + padding.bottom : padding.left + padding.right;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Children without layout params get wrap-content params, which are stored on the child so
     * later measures reuse them.
     */
    final ViewGroup.LayoutParams setChildLayoutParams(View child) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if( layoutParams == null ) {
            layoutParams = generateDefaultLayoutParams();
            child.setLayoutParams(layoutParams);
        }
        return layoutParams;
    }

    /**
     * Measures a child along u from its layout params and across v at exactly the content size
     * plus child padding.
     */
    final void measureChild(View child) {
        /*
         * Resolve actual layout parameters
         */
        ViewGroup.LayoutParams layoutParams = setChildLayoutParams(child);
        /*
         * Obtain measure specs
         */
        int uSize = mHorizontal ? layoutParams.width : layoutParams.height;
        int uSpec;
        // Wrap content measures freely, match parent takes this view's full length along u, and a
        // fixed size gets the child padding added.
        switch (uSize) {
            case ViewGroup.LayoutParams.WRAP_CONTENT: {
                uSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                break;
            }
            case ViewGroup.LayoutParams.MATCH_PARENT: {
                uSpec = MeasureSpec.makeMeasureSpec(mHorizontal ? getWidth() : getHeight(), MeasureSpec.EXACTLY);
                break;
            }
            default: {
                uSize += getPaddingU(mChildPadding);
                uSpec = MeasureSpec.makeMeasureSpec(uSize, MeasureSpec.EXACTLY);
                break;
            }
        }
        // Example for horizontal: a 200-pixel width with 10 of side padding is measured at exactly
        // 210, and content size 400 with 20 of top and bottom padding at exactly 420.
        int vSize = (int)mContentSize + getPaddingV(mChildPadding);
        int vSpec = MeasureSpec.makeMeasureSpec(vSize, MeasureSpec.EXACTLY);

        int wSpec = mHorizontal ? uSpec : vSpec;
        int hSpec = mHorizontal ? vSpec : uSpec;
        child.measure(wSpec, hSpec);
    }
    
    /**
     * Simply adds a view to the layout with no location.
     */
    final void addViewInLayout(View view) {
        // Index -1 appends the view after all existing children.
        addViewInLayout(view, -1, view.getLayoutParams());
    }

    /**
     * @return The orientaiton of this CarouselView.
     */
    public Orientation getOrientation() {
        return mHorizontal ? Orientation.HORIZONTAL : Orientation.VERTICAL;
    }

    /**
     * Set this CarouselView's orientation.
     * 
     * @param value The orientation of this CarouselView.
     */
    public void setOrientation(Orientation value) {
        // Only orientation values other than HORIZONTAL make the carousel vertical; onMeasure and
        // the key mapping read mHorizontal.
        mHorizontal = value == Orientation.HORIZONTAL;
    }

    /**
     * Set the content size in pixels.  Parent views might wish to set this.
     * The size is the full height along the crossed axis;
     * horizontal carousels will have constant height.
     * 
     * @param contentSize
     * Constant length of the carousel in pixels along the crossed axis.
     */
    public void setContentSize(int contentSize) {
        // The int argument is compared with the float field, so a set equal to the stored value
        // does not request an update.
        if (contentSize != mContentSize) {
            mContentSize = contentSize;
            requestUpdate();
        }
    }

    /**
     * The content size along the crossed axis.
     */
    public float getContentSize() {
        return mContentSize;
    }

    /**
     * Read by onLayout when it computes the selection target, so a change shows after the next
     * layout.
     */
    public void setSelectionOffset(float offset) {
        mScroller.mSelectionOffset = offset;
    }

    public float getSelectionOffset() {
        return mScroller.mSelectionOffset;
    }

    public float getLongScrollThreshold() {
        return mLongScrollThreshold;
    }

    public float getSpacing() {
        return mScroller.mSpacing;
    }

    /**
     * Set the spacing between items.
     * 
     * @param spacing Spacing between items.
     */
    public void setSpacing(float spacing) {
        // Each setter below that changes the scroller's layout requests an update only when the
        // value actually changes.
        if (spacing != mScroller.mSpacing) {
            mScroller.mSpacing = spacing;
            requestUpdate();
        }
    }

    /**
     * @param flexPadding 
     * Set the starting flex padding for a selected item.
     */
    public void setSelectedFlexPaddingStart(float flexPadding) {
        if (flexPadding != mScroller.mSelectedFlexPaddingStart) {
            mScroller.mSelectedFlexPaddingStart = flexPadding;
            requestUpdate();
        }
    }
    public float getSelectedFlexPaddingStart() {
        return mScroller.mSelectedFlexPaddingStart;
    }

    /**
     * Set the starting flex padding for an unselected item.
     * 
     * @param flexPadding The starting flex padding.
     */
    public void setUnselectedFlexPaddingStart(float flexPadding) {
        if (flexPadding != mScroller.mUnselectedFlexPaddingStart) {
            mScroller.mUnselectedFlexPaddingStart = flexPadding;
            requestUpdate();
        }
    }
    public float getUnselectedFlexPaddingStart() {
        return mScroller.mUnselectedFlexPaddingStart;
    }

    /**
     * Set the ending flex padding for a selected item.
     * 
     * @param flexPadding The ending flex padding.
     */
    public void setSelectedFlexPaddingEnd(float flexPadding) {
        if (flexPadding != mScroller.mSelectedFlexPaddingEnd) {
            mScroller.mSelectedFlexPaddingEnd = flexPadding;
            requestUpdate();
        }
    }
    public float getSelectedFlexPaddingEnd() {
        return mScroller.mSelectedFlexPaddingEnd;
    }

    /**
     * Set the ending flex padding for an unselected item.
     * 
     * @param flexPadding The ending flex padding.
     */
    public void setUnselectedFlexPaddingEnd(float flexPadding) {
        if (flexPadding != mScroller.mUnselectedFlexPaddingEnd) {
            mScroller.mUnselectedFlexPaddingEnd = flexPadding;
            requestUpdate();
        }
    }
    public float getUnselectedFlexPaddingEnd() {
        return mScroller.mUnselectedFlexPaddingEnd;
    }

    /**
     * Set whether the last item of this carousel should bump if the user tries to move further forward.
     */
    public void setBumpAtEnd(boolean value) {
        // When set, tapScroll bumps the view instead of doing nothing on a move past the last
        // item.
        mScroller.mBumpAtEnd = value;
    }

    public boolean getBumpAtEnd() {
        return mScroller.mBumpAtEnd;
    }

    /**
     * Set the scale for unselected items in this carousel.
     */
    public void setUnselectedItemScale(float value) {
        if (value != mScroller.mUnselectedItemScale) {
            mScroller.mUnselectedItemScale = value;
            requestUpdate();
        }
    }

    /**
     * Set the scale for selected items in this carousel.
     */
    public void setSelectedItemScale(float value) {
        if (value != mScroller.mSelectedItemScale) {
            mScroller.mSelectedItemScale = value;
            requestUpdate();
        }
    }

    public float getUnselectedItemScale() {
        return mScroller.mUnselectedItemScale;
    }
    /**
     * Both flags are stored on the scroller without requesting an update.
     */
    public void setIgnoreFocusForScale(boolean value) {
        mScroller.mIgnoreFocusForScale = value;
    }
    public void setIgnoreWindowFocusForScale(boolean value) {
        mScroller.mIgnoreWindowFocusForScale = value;
    }
    
    /**
     * Set whether this carousel keeps its left end aligned.
     */
    public void setKeepLeftAligned(boolean value) {
        if( value != mScroller.mKeepLeftAligned ) {
            mScroller.mKeepLeftAligned = value;
            requestUpdate();
        }
    }

    /**
     * Set the object used to adjust the alignment of this carousel.
     */
    public void setAlignmentAdjuster(AlignmentAdjuster alignmentAdjuster) {
        // Stored on the scroller without an update request; the scroller reads it when aligning.
        mScroller.mAlignmentAdjuster = alignmentAdjuster;
    }

    public AlignmentAdjuster getAlignmentAdjuster() {
        return mScroller.mAlignmentAdjuster;
    }

    /*===============================================
     * BEGIN SCROLL METHODS
     *===============================================*/

    public boolean getExternalAnimation() {
        return mScroller.mExternalAnimation;
    }

    /**
     * Stored on the scroller only; this class reads it nowhere else.
     */
    public void setExternalAnimation(boolean b) {
        mScroller.mExternalAnimation = b;
    }

    /**
     * Adds a region of interest listener in order to be informed of the items
     * in the region of interest.
     */
    @Override
    public final void addRegionOfInterestListener(RegionOfInterestListener listener) {
        // Listeners live on the scroller's region object, so they follow that region rather than
        // this view.
        mScroller.mRegionOfInterest.listeners.add(listener);
    }

    /**
     * See addRegionOfInterestListener().
     */
    @Override
    public final void removeRegionOfInterestListener(RegionOfInterestListener listener) {
        mScroller.mRegionOfInterest.listeners.remove(listener);
    }

    @Override
    public RegionOfInterest getRegionOfInterest() {
        return mScroller.mRegionOfInterest;
    }

    /**
     * Adds a listener that is notified on the next draw after the items
     * of this carousel have changed.
     */
    @Override
    public final void addItemListListener(ItemListListener listener) {
        // Duplicates are ignored, so a listener is notified once per list change.
        if( !mItemListListeners.contains(listener) ) mItemListListeners.add(listener);
    }

    @Override
    public final void removeItemListListener(ItemListListener listener) {
        // Removing an absent listener only logs a warning with a stack trace; it does not throw.
        if( !mItemListListeners.remove(listener) ) {
            Log.w(TAG, "Attempt to remove listener that wasn't present", new Exception());
        }
    }
                                                       
    /**
     * Needs at least one stacked adapter, since popping an empty stack throws; the new top's saved
     * selection is restored, or 0 when the stack is left empty.
     */
    public CarouselAdapter popAdapter() {
        NestedState aux = mAdapterStack.pop();
        final NestedState n = mAdapterStack.isEmpty() ? null : mAdapterStack.peek();
        final int stackTopIndex = n == null ? 0 : n.selectedItem;
        // The popped adapter is passed as the old one and the new top as the current one, with
        // views kept.
        setAdapterInternal(aux.adapter, getAdapter(), true, stackTopIndex);
        return aux.adapter;
    }

    /**
     * Moves the observer, the carousel-list membership and the child padding from the old adapter
     * to the new one, then hands the new adapter to the scroller.
     */
    private void setAdapterInternal(CarouselAdapter oldAdapter, CarouselAdapter adapter, boolean keepViews, int stackTopIndex) {

        // Detach from the old adapter.
        if( oldAdapter != null ) {
            oldAdapter.unregisterDataSetObserver(mDataSetObserver);
            // The removal and addition callbacks fire only when the list membership actually
            // changes.
            if(oldAdapter.mCarouselList.remove(this)) {
                oldAdapter.onCarouselViewRemoved(this);
            }
        }

        // The padding is emptied first so a null adapter leaves children with no padding.
        mChildPadding.setEmpty();
        if( adapter != null ) {
            if(adapter.mCarouselList.add(this)) {
                adapter.onCarouselViewAdded(this);
            }
            adapter.registerDataSetObserver(mDataSetObserver);
            mChildPadding = new Rect(CarouselAdapter.getViewPadding());
            // The static onShow hook runs only for a different adapter while the carousel is
            // shown.
            if (oldAdapter != adapter) {
                if( isShown() )
                    CarouselAdapter.onShow();
            }
        }

        // Refreshes the scroller's current items and sets the list-changed flag before
        // mScroller.setAdapter is called.
        notifyListChanged();

        mScroller.setAdapter(adapter, keepViews, stackTopIndex);
        requestUpdate();
    }
        

    /**
     * Adapters registered with this carousel view; the top entry is the current adapter.
     */
    private final Stack<NestedState> mAdapterStack = new Stack<NestedState>();
   
    /**
     * Pairs an adapter with the item selected in it, so a pop can restore that selection.
     */
    private final class NestedState {
        /**
         * Stores an adapter and the item selected in that adapter.
         */
        public NestedState(CarouselAdapter _adapter, int _selectedItem) {
            adapter = _adapter;
            selectedItem = _selectedItem;
        }
        public CarouselAdapter adapter;
        public int selectedItem;
    }
    
    /**
     * A stack of titles exposed to subclasses; nothing in this class reads or writes it.
     */
    protected final Stack<String> mTitleStack = new Stack<String>();

    /**
     * Setting the current adapter again only refreshes; a different adapter replaces the whole
     * stack with one entry and resets the scroller at index 0.
     */
    @Override
    public void setAdapter(AdapterType adapter) {
        AdapterType oldAdapter = getAdapter();
        if( oldAdapter == adapter ) {
            notifyListChanged();
            requestUpdate();
        } else {
            // Layout changes when switching between empty and non-empty content
            if( (oldAdapter == null || oldAdapter.isEmpty()) && adapter != null && !adapter.isEmpty()
                    || oldAdapter != null && !oldAdapter.isEmpty() && (adapter == null || adapter.isEmpty()) ) {
                requestLayout();
            }
            mAdapterStack.clear();
            // The new entry records the selection from before the swap, read before the stack
            // changes.
            mAdapterStack.push(new NestedState(adapter, getSelectedItemPosition()));
            setAdapterInternal(oldAdapter, adapter, mKeepViews, 0);
        }
    }

    /**
     * The current adapter is always the top of the stack, or null when the stack is empty; the
     * cast to AdapterType is unchecked.
     */
    @Override
    public AdapterType getAdapter() {
        return mAdapterStack.isEmpty() ? null : (AdapterType)mAdapterStack.peek().adapter;
    }
}
