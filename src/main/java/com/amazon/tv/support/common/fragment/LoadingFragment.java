/*
 * Shows a loading screen whose text stays hidden and fades in only if the screen is still up two
 * seconds after start. onCreateView inflates the layout, and onActivityCreated finds the shimmer
 * text view, sets the loading string on it and hides it. onStart then schedules the fade-in on a
 * Handler.
 */
package com.amazon.tv.support.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.tv.support.R;
import com.amazon.tv.view.ShimmerTextView;

public class LoadingFragment extends Fragment {
    public Activity activity;

    public ShimmerTextView loadingText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // This relies on the view returned by onCreateView, which the framework creates before
        // this callback.
        loadingText = getView().findViewById(R.id.loading_text);

        SpannableString text = new SpannableString(getResources().getString(R.string.loading_without_title));
        loadingText.setText(text, TextView.BufferType.SPANNABLE);

        // The text starts hidden, so short loads never show it.
        loadingText.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        View view = layoutInflater.inflate(R.layout.loading_screen, viewGroup, /* attachToRoot */ false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // new Handler() binds to the calling thread's looper, which is the main thread in onStart,
        // so the fade runs on the UI thread.
        final Handler handler = new Handler();
        // Show the loading text only once loading has taken 2 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeInLoadingText();
            }
        }, 2000);
    }

    public final void fadeInLoadingText() {
        // The fade is skipped when the activity is null or finishing, so a closing screen does not
        // flash the text.
        if (!isActivityFinishing()) {
            loadingText.setVisibility(View.VISIBLE);
            // Alpha is reset to zero so the 500 ms animation always runs from invisible to fully
            // opaque.
            loadingText.setAlpha(0.0f);
            loadingText.animate().alpha(1.0f).setDuration(500);
        }
    }

    public final boolean isActivityFinishing() {
        return activity == null || activity.isFinishing();
    }
}
