/*
 * Abstract item source with a size and an attached presenter selector.
 */
package com.amazon.tv.leanback.widget;

public abstract class ObjectAdapter {
	PresenterSelector mPresenterSelector;
	
	public abstract Object get();
	
	public abstract int size();

}
