package com.amazon.tv.leanback.scrolling;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

public abstract class LayoutTransform {

    public static final String TAG = "LayoutTransform";

    /**
     * Tolerance used by sameVicinity; values closer than this count as equal.
     */
    public final float VICINITY_MAX_FLOAT_DISTANCE = 0.007843138f;
    /**
     * Default parent sits at distance 0, so a non-negative own distance always wins the max taken
     * in ScaleSelectedTransform.
     */
    public LayoutState mParentState = new LayoutState(0f);

    public float mMaxVerticalScaleFactor = 1.0f;

    public LayoutState mLayoutState;

    /**
     * Listener used for this transform to notify the layout manager of
     * relevant changes.
     */
    public TransformChangeListener mChangeListener;



    /**
     * Public interface to the transform change listener.
     */
    public interface TransformChangeListener {
        void onTransformChange();
    }


    /**
     * Each frame stores the animated value as the distance to selected and then notifies the
     * listener.
     */
    public final ValueAnimator.AnimatorUpdateListener mVerticalGridViewSelectionAnimator = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mLayoutState.setDistanceToSelected((Float) animation.getAnimatedValue());
            notifyListener();
        }
    };

    /**
     * Reference range 0 to 1 over 250 ms; animate() scales the duration by the part of this range
     * actually travelled.
     */
    public final LayoutValueAnimator mEnterAnimator = new LayoutValueAnimator(0.0f, 1.0f, 250, mVerticalGridViewSelectionAnimator) {

    };

    public LayoutTransform(LayoutState layoutState) {
        mLayoutState = layoutState;
    }

    /**
     * Initializes the transform. Each child class should implement this method
     * to handle any kind of initializations that are needed right before
     * layout.
     */
    public abstract void init();

    public void setChangeListener(TransformChangeListener changeListener) {
        this.mChangeListener = changeListener;
    }

    /**
     * Notifies the change listener that the transform has changed.
     */
    public void notifyListener() {
        if (mChangeListener != null) {
            mChangeListener.onTransformChange();
        }
    }

    /**
     * Returns true if the abs difference between valueA and valueB is less than {@value
     * #VICINITY_MAX_FLOAT_DISTANCE}
     */
    public boolean sameVicinity(float valueA, float valueB) {
        return Math.abs(valueA - valueB) < VICINITY_MAX_FLOAT_DISTANCE;
    }

    public void transformItemView(View itemView, float scrollPercent_dorVX, float scrollPercent_dorVY, int verticalScroll) {
        // Selected only while the transform distance and the item's vertical scroll percent are
        // both near zero.
        itemView.setSelected(sameVicinity(Math.abs(mLayoutState.getDistanceToSelected()), 0) && sameVicinity(Math.abs(scrollPercent_dorVY), 0));
    }

    /**
     * Enter animates toward 0 and leave toward 1, starting from the current distance, so an
     * interrupted animation continues from where it stopped. Other events are only logged.
     */
    public void handleEvent(String event) {
        if ("VerticalGridViewEnter".equals(event)) {
            mEnterAnimator.animate(mLayoutState.getDistanceToSelected(), 0);
        } else if ("VerticalGridViewLeave".equals(event)) {
            mEnterAnimator.animate(mLayoutState.getDistanceToSelected(), 1);
        } else {
            Log.e(TAG, "Event not handled: " + event);
        }
    }
}
