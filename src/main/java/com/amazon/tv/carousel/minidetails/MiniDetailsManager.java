/*
 * Tracks which carousel item is selected, configures a mini details view for it, and fades or
 * hides the view when selection moves away. onCarouselItemSetup detects selection changes, starts
 * a fade-out on the old slot or hides it, then records the new selection and posts a fade-in task.
 * onCarouselItemUpdate asks the selected provider to configure the slot view for its position and
 * shows or hides the view by the result. Transition animates one slot's alpha frame by frame on
 * the handler, and MiniDetailsListener records focus entering the details so the selected cover
 * can be dimmed. Adding or removing a carousel, or changing its items, resets all of this state.
 */
package com.amazon.tv.carousel.minidetails;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.adapter.CarouselListener;
import com.amazon.tv.carousel.view.DecoratedCoverView;
import com.amazon.tv.carousel.view.ICarouselItemView;
import com.amazon.tv.util.FrameTime;
import com.amazon.tv.util.Utils;
import com.amazon.tv.view.DynamicMiniDetailsView;
import com.amazon.tv.view.MiniDetailsView;

public class MiniDetailsManager<ViewType extends IMiniDetailsView> extends CarouselListener {
    private static final String TAG = MiniDetailsManager.class.getSimpleName();
    /**
     * Assigned from outside this class; onCarouselItemSetup and Transition use it without a null
     * check, so it must be set before carousel callbacks arrive.
     */
    MiniDetailsContainer mMiniDetailsContainer;
    private IMiniDetailsProvider<ViewType> mSelectedItem;
    private Handler mHandler = new Handler();
    private Runnable mFadeInTask;
    private boolean mFadeInAnimationPending;
    /**
     * -1 means no item is currently selected.
     */
    private int mSelectedPosition;
    public String mStyle;
    /**
     * Maps a carousel position to the view configured for it.
     */
    private SparseArray<View> mMiniDetailsViews = new SparseArray<View>();
    private Transition mFadeInTransition = new Transition();
    private Transition mFadeOutTransition = new Transition();
    private boolean mMiniDetailsHasFocus;
    protected MiniDetailsListener mMiniDetailsListener = new MiniDetailsListener();

    /**
     * Resets the selection and stops both transitions and any pending fade-in. In single-slot mode
     * hideView(1) maps to slot 0 again, because 1 % 1 is 0.
     */
    private void clearMiniDetails() {
        mSelectedItem = null;
        mSelectedPosition = -1;
        mFadeInTransition.cancel();
        mFadeOutTransition.cancel();
        mHandler.removeCallbacks(mFadeInTask);
        mMiniDetailsViews.clear();
        if (mMiniDetailsContainer != null) {
            mMiniDetailsContainer.hideView(0);
            mMiniDetailsContainer.hideView(1);
        }
    }
    @Override
    public final void onCarouselViewAdded(CarouselView<?> carouselView)
    {
        clearMiniDetails();
    }

    @Override
    public final void onCarouselViewRemoved(CarouselView<?> carouselView)
    {
        clearMiniDetails();
    }

    @Override
    public final void onCarouselItemsChanged(CarouselView<?> carouselView)
    {
        clearMiniDetails();
    }

    /**
     * Forwards the key to the first child that is fully visible, with alpha exactly 1.0 in
     * cross-fade mode, so a view mid-fade gets no keys.
     */
    @Override
    public final boolean onCarouselKeyDown(CarouselView<?> carouselView, View view, int position, int keyCode, KeyEvent event)
    {
        boolean handledKeyDown = false;
        if (carouselView == null) {
            return false;
        } else {
            IMiniDetailsProvider item = (IMiniDetailsProvider) carouselView.getAdapter().getItem(position);
            if (item != null && mMiniDetailsContainer != null && mMiniDetailsContainer.getVisibility() == View.VISIBLE) {
                mMiniDetailsListener.setData(carouselView, view, item);
                MiniDetailsContainer miniDetailsContainer = mMiniDetailsContainer;
                Context context = carouselView.getContext();
                MiniDetailsListener miniDetailsListener = mMiniDetailsListener;
                for (int i = 0; i < miniDetailsContainer.getChildCount(); i++) {
                    View miniDetailsView = miniDetailsContainer.getChildAt(i);
                    LauncherLibrarySettings.getInstance();
                    boolean visible = LauncherLibrarySettings.getCrossFadeMiniDetails() ? miniDetailsView.getAlpha() == 1.0F : miniDetailsView.getVisibility() == View.VISIBLE;
                    if (visible) {
                        handledKeyDown = ((IMiniDetailsView) miniDetailsView).handleKeyDown(context, keyCode, event, miniDetailsListener);
                        break;
                    }
                }
                // DPAD_DOWN is reported as handled whenever the container is visible and the item
                // exists, even if no view consumed it.
                return handledKeyDown || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
            }
            return false;
        }
    }

    @Override
    public final void onCarouselItemSetup(CarouselView<?> carouselView, View view, int position, float selectAmount, float focusAmount)
    {
        if (carouselView != null) {
            IMiniDetailsProvider<ViewType> item = (IMiniDetailsProvider) carouselView.getAdapter().getItem(position);
            // Deselects once the carousel has moved its selection away from the recorded position
            // and this item is not fully selected, for example recorded 3, selected 4,
            // selectAmount 0.8.
            if (mSelectedPosition != -1 && mSelectedPosition != carouselView.getSelectedItemPosition() && selectAmount < 1.0F) {
                mHandler.removeCallbacks(mFadeInTask);
                LauncherLibrarySettings.getInstance();
                if (LauncherLibrarySettings.getCrossFadeMiniDetails()) {
                    Transition fadeIn = mFadeInTransition;
                    int position1 = mSelectedPosition;
                    // Cancels a running fade-in when it drives the same slot as the outgoing
                    // position, for example positions 7 and 3 both use slot 1 with two slots, so
                    // the fade-out starts from the current alpha.
                    boolean fadingInSelected = fadeIn.mAnimating && fadeIn.mPosition != -1 && mMiniDetailsContainer.getView(fadeIn.mPosition) == mMiniDetailsContainer.getView(position1);
                    if(fadingInSelected)
                        mFadeInTransition.cancel();
                    // Always fades towards alpha 0, starting from the slot's current alpha.
                    mFadeOutTransition.initialize(mSelectedItem, mSelectedPosition);
                } else
                    mMiniDetailsContainer.setViewVisibility(mSelectedPosition);
                mFadeInAnimationPending = false;
                mSelectedItem = null;
                mSelectedPosition = -1;
            }
            // Selects only when nothing is recorded, selectAmount exceeds 1/256, this is the
            // carousel's selected position, no long scroll is running and the container is shown.
            if (item != null && mSelectedPosition == -1 && selectAmount > 0.00390625F && position == carouselView.getSelectedItemPosition()
                    && !carouselView.mScroller.mLongScrolling && mMiniDetailsContainer.isShown()) {
                mSelectedItem = item;
                mSelectedPosition = position;
                mMiniDetailsListener.setData(carouselView, view, item);
                // A zero delay still runs the fade-in after the current setup pass returns.
                mHandler.postDelayed(mFadeInTask, 0L);
            }
            // While focus is in the mini details, moves the selected cover's dimming halfway
            // towards 1, for example 0.2 becomes 0.6.
            if (view instanceof ICarouselItemView && mSelectedPosition == position) {
                ICarouselItemView itemView = (ICarouselItemView) view;
                if (mMiniDetailsHasFocus)
                    itemView.setDimmedAmount(0.5F * (itemView.getDimmedAmount() + 1.0F));
            }
        }
    }

    /**
     * Only the selected position is configured, and only after the container has attached its
     * children; any other position just loses its mapping.
     */
    @Override
    public final void onCarouselItemUpdate(CarouselView<?> carouselView, final android.view.View coverView, int position)
    {
        CarouselAdapter carouselAdapter = carouselView.getAdapter();
        if (carouselAdapter == null)
            return;
        boolean selectedItemPosition = position == mSelectedPosition;
        if (selectedItemPosition) {
            mSelectedItem = (IMiniDetailsProvider<ViewType>) carouselAdapter.getItem(position);
            if ((mMiniDetailsContainer != null) && mMiniDetailsContainer.mChildrenAttached) {
                IMiniDetailsProvider<ViewType> miniDetailsItem = mSelectedItem;
                MiniDetailsView miniDetailsView = null;
                IMiniDetailsProvider.ConfigureResult configureResult = IMiniDetailsProvider.ConfigureResult.SUCCESS;
                if (miniDetailsItem != null && mMiniDetailsContainer != null && mMiniDetailsContainer.getVisibility() == View.VISIBLE) {
                    View view = mMiniDetailsViews.get(position);
                    view = mMiniDetailsContainer.getView(position);
                    // Clears any tag left on the reused view before configuring it.
                    view.setTag((Object) null);
                    if (view instanceof DynamicMiniDetailsView) {
                        ((DynamicMiniDetailsView) view).setMiniDetailsProvider(miniDetailsItem);
                    } else if (view instanceof MiniDetailsView) {
                        miniDetailsView = (MiniDetailsView) view;
                        miniDetailsView.setMiniDetailsProvider(miniDetailsItem);
                    }
                    // Slots are shared, so positions 2 and 4 both use child 0 with two slots; the
                    // stale mapping for this view is removed before a new one is added.
                    int index = mMiniDetailsViews.indexOfValue(view);
                    if (index >= 0) {
                        mMiniDetailsViews.removeAt(index);
                    }
                    // SUCCESS shows and records the view, NO_MINI_DETAILS also clears the
                    // listener's item, and both NO_MINI_DETAILS and NOT_READY hide the slot.
                    configureResult = miniDetailsItem.configureMiniDetails();
                    switch (configureResult) {
                        case SUCCESS:
                            view.setVisibility(View.VISIBLE);
                            mMiniDetailsViews.put(position, view);
                            ((IMiniDetailsView) view).onConfigured();
                            break;
                        case NO_MINI_DETAILS:
                            mMiniDetailsListener.mItem = null;
                            // Explicit fall-through to NOT_READY configuration result
                        case NOT_READY:
                            mMiniDetailsContainer.hideView(position);
                            break;
                    }
                }
            }
        } else {
            // Non-selected positions drop any view mapping.
            mMiniDetailsViews.remove(position);
        }
    }



    /**
     * Animates one slot's alpha linearly from mStartAlpha to mEndAlpha. Each frame posts itself
     * again on the handler with a 1 ms delay, until mTimer reaches mDuration.
     */
    private final class Transition implements Runnable {
        private float mTimer;
        int mPosition;
        protected float mStartAlpha;
        protected float mEndAlpha;

        protected float mMaxDuration;
        protected float mDuration;
        boolean mAnimating;
        private long mLastVSyncNanos;
        private IMiniDetailsProvider<ViewType> mItem;

        @Override
        public final void run() {
            long vSyncNanos = FrameTime.getNanos();
            // Converts the vsync delta from nanoseconds to milliseconds, then clamps the timer to
            // the range 0 to mDuration.
            mTimer += (vSyncNanos - mLastVSyncNanos) / 1000000F;
            mTimer = Math.max(0.0F, Math.min(mTimer, mDuration));
            mLastVSyncNanos = vSyncNanos;
            // A zero duration would divide by zero below; this throws unless Utils.isUserBuild()
            // returns true.
            if(mDuration == 0.0F && !Utils.isUserBuild()) {
                throw new AssertionError("mDuration was zero during Transition!");
            } else {
                // Example: start 0.6, duration 90 ms, at 45 ms the alpha is 0.6 + 0.5 × (0 − 0.6)
                // = 0.3.
                float alpha = mStartAlpha + (mTimer / mDuration) * (mEndAlpha - mStartAlpha);
                mMiniDetailsContainer.setViewAlpha(mPosition, alpha);

                if(mTimer < mDuration)
                    scheduleFrame();
                else {
                    // The hardware layer is only kept while the fade runs.
                    mMiniDetailsContainer.setViewLayerType(mPosition, android.view.View.LAYER_TYPE_NONE);
                    mAnimating = false;
                }
            }
        }

        private void scheduleFrame() {
            mHandler.postDelayed(this, 1);
        }

        /**
         * Cancels any previous run, starts from the child's alpha or else the cached slot alpha,
         * and targets 0 over 150 ms per unit of alpha, so 1.0 takes 150 ms and 0.4 takes 60 ms.
         * When the start alpha is already 0, nothing is scheduled and mAnimating stays false.
         */
        public final void initialize(IMiniDetailsProvider<ViewType> item, int position) {
            cancel();
            mItem = item;
            mPosition = position;
            MiniDetailsContainer miniDetailsContainer = mMiniDetailsContainer;
            float initialAlpha;
            if(position >= 0) {
                int idx = position % miniDetailsContainer.mViewCount;
                View child = miniDetailsContainer.getChildAt(idx);
                initialAlpha = child != null ? child.getAlpha() : miniDetailsContainer.mViewAlpha[idx];
            } else
                initialAlpha = 0.0F;
            mStartAlpha = initialAlpha;
            mEndAlpha = 0.0F;
            mMaxDuration = 150.0F;
            mDuration = Math.abs(mEndAlpha - mStartAlpha) * mMaxDuration;
            if(mDuration > 0.0F) {
                mAnimating = true;
                mTimer = 0.0F;
                mLastVSyncNanos = FrameTime.getNanos();
                mMiniDetailsContainer.setViewLayerType(mPosition, android.view.View.LAYER_TYPE_HARDWARE);
                scheduleFrame();
            }
        }

        /**
         * Does nothing unless animating; it leaves the alpha wherever the fade stopped.
         */
        public final void cancel() {
            if(mAnimating) {
                mMiniDetailsContainer.setViewLayerType(mPosition, android.view.View.LAYER_TYPE_NONE);
                mHandler.removeCallbacks(this);
                mAnimating = false;
            }
        }
    }

    /**
     * Holds the carousel, cover and item from the latest setData, which runs on key down and on
     * selection.
     */
    private final class MiniDetailsListener implements IMiniDetailsListener
    {
        private CarouselView mCarouselView;
        private View mCoverView;
        private View.AccessibilityDelegate mAccessibilityDelegate;
        public IMiniDetailsProvider mItem;

        public final void setData(CarouselView carouselView, View coverView, IMiniDetailsProvider item)
        {
            mCarouselView = carouselView;
            mCoverView = coverView;
            mItem = item;
            mCarouselView.setAccessibilityDelegate(mAccessibilityDelegate);
        }

        /**
         * Sets the focus flag and dims the cover halfway towards 1, the same formula
         * onCarouselItemSetup uses while the flag is set.
         */
        @Override
        public final void onEnterMiniDetails()
        {
            mMiniDetailsHasFocus = true;
            if (mCoverView instanceof ICarouselItemView)
            {
                ICarouselItemView itemView = (ICarouselItemView) mCoverView;
                itemView.setDimmedAmount(0.5f * (1.0f + itemView.getDimmedAmount()));
            }
            if (mCarouselView != null)
            {
                mCarouselView.requestUpdate();
                mCarouselView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            }
        }

        /**
         * Clears the focus flag and the cover's dimming, plays the focused animation on decorated
         * covers, and announces the carousel as focused for accessibility.
         */
        @Override
        public final void onLeaveMiniDetails()
        {
            mMiniDetailsHasFocus = false;
            if (mCoverView instanceof ICarouselItemView)
            {
                ((ICarouselItemView) mCoverView).setDimmedAmount(0.0f);
            }
            if (mCoverView instanceof DecoratedCoverView)
            {
                ((DecoratedCoverView) mCoverView).playFocusedAnimation();
            }
            if (mCarouselView != null)
            {
                mCarouselView.requestUpdate();
                mCarouselView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }


}
