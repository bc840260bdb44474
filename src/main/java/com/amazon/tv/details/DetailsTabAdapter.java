/*
 * Renders each tab entry as a gradient text view showing its name with an icon on the left. The
 * colors, font and icon padding are read into static fields by the first adapter constructed, and
 * every later adapter reuses them. getView styles a view once, when it inflates it, and sets the
 * per-row text and icon on every call, including for recycled views.
 */
package com.amazon.tv.details;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.view.GradientTextView;

import java.util.List;

final class DetailsTabAdapter extends ArrayAdapter<DetailsTabInfo> {
	/**
	 * Guards the static setup below; once true, later adapters skip reading resources, so the
	 * values always come from the first context used.
	 */
	private static boolean sOnce = false;
	private static ColorStateList sColorStateList;
	private static ColorStateList sBottomStateList;
	private static Typeface sTypeface;
	private static int sIconPadding;
	
	public DetailsTabAdapter(Context context, List<DetailsTabInfo> dtabInfo) {
		// Resource id 0 is passed because getView builds each row itself rather than relying on
		// the base adapter's layout.
		super(context, 0, dtabInfo);
		if(!sOnce) {
			Resources res = context.getResources();
			sColorStateList = res.getColorStateList(R.color.details_page_menu_top_colors);
			sBottomStateList = res.getColorStateList(R.color.details_page_menu_bottom_colors);
			sTypeface = FontUtils.FontType.HelveticaNeueLight.getTypeface();
			sIconPadding = context.getResources().getDimensionPixelSize(R.dimen.detail_menu_icon_offset);
			sOnce = true;
		}
	}

	@Override
	public final View getView(int i, View reuseView, ViewGroup vg) {
		GradientTextView tabText = (GradientTextView)reuseView;
		if(tabText == null) {
			tabText = (GradientTextView) View.inflate(getContext(), R.layout.details_action_view, null);

			tabText.setGradientStyle(3);
			tabText.setCompoundDrawablePadding(sIconPadding);
			tabText.setTypeface(sTypeface);
			tabText.setTextColor(sColorStateList);
			tabText.setBottomColor(sBottomStateList);
			// The activated state is copied from the parent only when a view is first inflated,
			// not when it is reused.
			tabText.setActivated(vg.isActivated());
		}
		tabText.setText(getItem(i).mTabName);
    	tabText.setCompoundDrawablesWithIntrinsicBounds(getItem(i).mIcon, 0, 0, 0);
   		// Rows are always left disabled, whatever state a recycled view had before.
   		tabText.setEnabled(false);
		return tabText;
    }
}
