package com.amazon.tv.leanback.widget;

/**
 * Abstract source of a Presenter; subclasses decide which one to return.
 */
public abstract class PresenterSelector {
	
	public abstract Presenter getPresenter();

}
