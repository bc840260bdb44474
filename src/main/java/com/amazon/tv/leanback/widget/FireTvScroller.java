/*
 * Once the target view is laid out, scrolls so that its margin edge lands at the grid's window
 * alignment offset plus padding. It moves along one axis only and uses the deceleration time
 * scaled by a factor, with a minimum duration as the floor.
 */
package com.amazon.tv.leanback.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FireTvScroller extends LinearSmoothScrollerWithRetry {
	private static final String TAG = FireTvScroller.class.getSimpleName();
	private boolean mVertical;
	private float mScrollDurationScale;
	private int mMinimumScrollDuration;
	int mLookAheadLimit;
	
	@Override
	protected final void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
		super.onTargetFound(targetView, state, action);

		int dx, dy;
		
		if(mVertical) {
			dx = 0;
		} else {
			// Example: offset 100, left padding 20, target left 300 with margin 10 give dx = 120 -
			// 310 = -190, so update(-dx) shifts content 190 pixels and the target edge lands at
			// 120.
			dx = mGridView.getWindowAlignmentOffset() + mGridView.getPaddingLeft() - (targetView.getLeft() + ((RecyclerView.LayoutParams)targetView.getLayoutParams()).leftMargin);
		}
		
		if(mVertical) {
			dy = mGridView.getWindowAlignmentOffset() + mGridView.getPaddingTop() - (targetView.getTop() + ((RecyclerView.LayoutParams)targetView.getLayoutParams()).topMargin);
		} else {
			dy = 0;
		}
		
		final double distance = Math.sqrt(dx * dx + dy * dy);
		
		final int time = Math.max(mMinimumScrollDuration, Math.round(calculateTimeForDeceleration((int) Math.round(distance)) * mScrollDurationScale));
			
		if (time > 0) {
			action.update(-dx, -dy, time, mDecelerateInterpolator);
		}
	}

}
