package com.amazon.tv.carousel.minidetails;

import android.content.Context;
import android.view.KeyEvent;

/**
 * A mini details view: shown for the selected carousel item, told when it is configured, and
 * offered the carousel's keys.
 */
public interface IMiniDetailsView {
    void setListener(IMiniDetailsListener listener);

    void onConfigured();

    boolean handleKeyDown(Context context, int keyCode, KeyEvent event, IMiniDetailsListener listener);
}
