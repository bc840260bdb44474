/*
 * Abstract source of the presenter used to display items.
 */
package com.amazon.tv.leanback.widget;

import androidx.leanback.widget.Presenter;

public abstract class PresenterSelector {
	
	public abstract Presenter getPresenter();

}
