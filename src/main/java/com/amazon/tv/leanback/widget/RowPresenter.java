/*
 * Presenter base with two view holders: one for a row, which carries its header's view holder, and
 * a container holder that wraps a row holder.
 */
package com.amazon.tv.leanback.widget;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

public abstract class RowPresenter extends Presenter{

	/**
	 * ViewHolder for the row View.
	 */
	public static final class ViewHolder extends Presenter.ViewHolder {
		RowHeaderPresenter.ViewHolder mHeaderViewHolder;
		
		protected ViewHolder() {
			super(null);
		}
		
	}
	
	final static class ContainerViewHolder extends Presenter.ViewHolder {
		RowPresenter.ViewHolder mRowViewHolder;

		protected ContainerViewHolder() {
			super(null);
		}
		
	}

}
