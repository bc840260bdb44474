/*
 * Linear layout that exposes the horizontal grid view it holds through a getter.
 */
package com.amazon.tv.leanback.widget;

import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;

public final class ListRowView extends LinearLayout {
	private HorizontalGridView mGridView;
	
	public final HorizontalGridView getGridView() {
		return mGridView;
	}

	protected ListRowView() {
		super(null);
	}

}
