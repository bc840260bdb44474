package com.amazon.tv.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Provides a single view.
 */
public interface SingleViewProvider {
    /**
     * Gets the view to show.
     * @param inflater inflater used to create the view
     * @param container parent the view will be placed in
     * @return the view
     */
    View getView(LayoutInflater inflater, ViewGroup container);
}
