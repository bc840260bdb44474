/*
 * Smooth scroller for a leanback grid that retries once if it stops before finding its target.
 * onStart marks a search in progress and cancels any queued retry. onStop, if still searching and
 * not yet retried, posts a new smoothScrollToPosition to the same target. onTargetFound clears
 * both flags. The direction comes from comparing the target with the grid's selected position.
 */
package com.amazon.tv.leanback.widget;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LinearSmoothScrollerWithRetry extends LinearSmoothScroller {

    private static final String TAG = FireTvScroller.class.getSimpleName();
    
    BaseGridView mGridView;
    boolean mSearchRetried;
    private boolean mSearching;
    private Runnable mRetryRunnable;    

    protected LinearSmoothScrollerWithRetry() {
        // The superclass constructor reads display metrics from the context's resources, so a
        // context that answers with system resources is enough.
        super(new ContextWrapper(null) {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }
        });
    }

    @Override
    protected final void onStart() {
        mSearching = true;
        if(mRetryRunnable != null) {
            Log.i(TAG, "Start called with a retry queued, cancelling the retry and honoring the new scroll instead");
            mGridView.removeCallbacks(mRetryRunnable);
            mRetryRunnable = null;
        }
        super.onStart();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        if(mSearching && !mSearchRetried) {
            Log.i(TAG, "stop called without the target being found. retrying.");
            // This is set before posting, so a retry that also stops short schedules no further
            // retry; it is cleared only when a target is found.
            mSearchRetried = true;
            final int targetPosition = getTargetPosition();
            mRetryRunnable = new Runnable() {

                @Override
                public final void run() {
                    Log.i(TAG, "Retrying now");
                    mRetryRunnable = null;
                    mGridView.smoothScrollToPosition(targetPosition);
                }

            };
            mGridView.post(mRetryRunnable);
        }
    }

    @Override
    public final PointF computeScrollVectorForPosition(int targetPos) {
        PointF result;
        // Only the horizontal sign is given: with position 5 selected, target 2 gives (-1, 0),
        // target 8 gives (1, 0), and target 5 gives (0, 0).
        if(targetPos < mGridView.getSelectedPosition()) {
            result = new PointF(-1F, 0.0F);
        } else if(targetPos > mGridView.getSelectedPosition()) {
            result = new PointF(1.0F, 0.0F);
        } else {
            result = new PointF(0.0F, 0.0F);
        }
        return result;
    }

    @Override
    protected void onTargetFound(View target, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        mSearching = false;
        mSearchRetried = false;
    }

}
