/*
 * Abstract holder of a value that subclasses compute in provideValue and announce through
 * notifyChange, which forwards the new value to the single listener if one is set; setting a
 * listener replaces the previous one.
 */
package com.amazon.tv.util;

public abstract class Provider<T> {
    public interface OnChangedListener<T> {
        void onValueChanged(T newValue);
    }

    private OnChangedListener mOnChangedListener;

    public abstract T provideValue();

    public void setOnChangedListener(OnChangedListener listener) {
        mOnChangedListener = listener;
    }

    public void notifyChange(T newValue) {
        if (mOnChangedListener != null) {
            mOnChangedListener.onValueChanged(newValue);
        }
    }
}
