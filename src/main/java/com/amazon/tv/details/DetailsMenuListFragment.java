/*
 * Shows a list of details-page tabs: the view is inflated from a layout that holds a progress
 * view, and once the activity exists the list is bound to an adapter over this fragment's tab
 * list.
 */
package com.amazon.tv.details;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.view.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class DetailsMenuListFragment extends ListFragment {
    private ProgressView mProgressView;
    /**
     * Starts empty and is the list handed to the adapter, so rows come only from the entries this
     * list holds.
     */
    private List<DetailsTabInfo> mTabList = new ArrayList<DetailsTabInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.details_menu_list_fragment, container, false);
        mProgressView = (ProgressView)v.findViewById(R.id.progress_view);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new DetailsTabAdapter(getActivity(), mTabList));
    }
}
