/*
 * Coordinates a display mode switch with an overlay that is driven by broadcasts. showInterstitial
 * registers a receiver for overlay state changes and then broadcasts an enable request, and
 * hideInterstitial broadcasts a disable request with a delay. ensureSmoothTransition hides an
 * activity's window content and shows the overlay. The content becomes visible again when the
 * overlay reports fade-up completed or gone, or when a display change arrives, which also hides
 * the overlay. One shared instance owns the Handler on which the receiver and the display
 * callbacks run.
 */
package com.amazon.tv.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.amazon.tv.config.DeviceInfoBase;

import java.lang.ref.WeakReference;

/**
 * Provides a smooth transitioning interface for UD mode switching.
 */
public class ModeSwitchTransition {

    /**
     * Receives each overlay state reported through STATE_CHANGED broadcasts, with one method per
     * state value handled in showInterstitial's receiver.
     */
    public interface InterstitialStateListener {

        public void onStarted();

        public void onFadeUpStarted();

        public void onFadeUpCompleted();

        public void onFadeOutStarted();

        public void onGone();
    }

    private static final String TAG = ModeSwitchTransition.class.getSimpleName();

    /**
     * Action and extra names shared with the overlay side: ENABLE and DISABLE are sent, and
     * STATE_CHANGED is received.
     */
    private static final String MODE_SWITCH_OVERLAY_ACTION_STATE_CHANGED =
            "com.amazon.tv.notification.modeswitch_overlay.action.STATE_CHANGED";
    private static final String MODE_SWITCH_OVERLAY_ACTION_ENABLE =
            "com.amazon.tv.notification.modeswitch_overlay.action.ENABLE";
    private static final String MODE_SWITCH_OVERLAY_ACTION_DISABLE =
            "com.amazon.tv.notification.modeswitch_overlay.action.DISABLE";

    private static final String MODE_SWITCH_OVERLAY_EXTRA_STATE =
            "com.amazon.tv.notification.modeswitch_overlay.extra.STATE";
    private static final String MODE_SWITCH_OVERLAY_EXTRA_SKIP_TEXT =
            "com.amazon.tv.notification.modeswitch_overlay.extra.SKIP_TEXT";
    private static final String MODE_SWITCH_OVERLAY_EXTRA_DELAY =
            "com.amazon.tv.notification.modeswitch_overlay.extra.DELAY";

    /**
     * The sender of state broadcasts to the receiver must hold this permission, and so must
     * receivers of the ENABLE broadcast.
     */
    private static final String MODE_SWITCH_BROADCAST_PERMISSION =
            "com.amazon.tv.notification.modeswitch_overlay.permission.MODE_SWITCH_CHANGE";

    /**
     * State extra values mapped to listener methods. 0 (gone) is also the default when the extra
     * is missing, and it ends the receiver's registration.
     */
    private static final int MODE_SWITCH_EXTRA_STATE_GONE = 0;
    private static final int MODE_SWITCH_EXTRA_STATE_STARTED = 1;
    private static final int MODE_SWITCH_EXTRA_STATE_FADE_UP_STARTED = 2;
    private static final int MODE_SWITCH_EXTRA_STATE_FADE_UP_COMPLETED= 3;
    private static final int MODE_SWITCH_EXTRA_STATE_FADE_OUT_STARTED= 4;

    private static ModeSwitchTransition sTransition = null;

    public static ModeSwitchTransition getInstance() {
        if (sTransition == null) {
            sTransition = new ModeSwitchTransition();
        }
        return sTransition;
    }

    /**
     * Created with the Looper of the thread that first calls getInstance, and that thread must
     * have one. Receiver and display callbacks are delivered on that thread.
     */
    private final Handler mHandler = new Handler();

    private final IntentFilter mModeSwitchIntentFilter
            = new IntentFilter(MODE_SWITCH_OVERLAY_ACTION_STATE_CHANGED);

    /**
     * Hides this activity until the interstitial is completed or the display changes.
     */
    public void ensureSmoothTransition(final Activity activity) {
        // When no mode switch is needed, nothing is hidden and no overlay is requested.
        if (!DeviceInfoBase.getInstance().requiresModeSwitch(activity)) {
            return;
        }

        Log.i(TAG, "ensureSmoothTransition executed");

        final Window activeWindow = activity.getWindow();
        final View wholeScreenView = activeWindow.getDecorView();
        final DisplayManager dm = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);

        // First, hide decor view to prevent flickering before UD changed callback.
        wholeScreenView.setVisibility(View.INVISIBLE);

        // Only weak references are held to the view and the activity.
        final WeakReference<View> hiddenView = new WeakReference<View>(wholeScreenView);
        // Weak references let the activity and its views be collected if the activity finishes
        // before the overlay or display callback arrives, so each use checks for null.
        final WeakReference<Context> interstitialContext = new WeakReference<Context>(activity);

        // Requests the overlay with its text skipped. When the overlay is not supported,
        // showInterstitial returns false, and only the display listener below makes the view
        // visible again.
        showInterstitial(activity, new InterstitialStateListener() {

            // Shared by fade-up completed and gone, so the content reappears at whichever of the
            // two arrives first. A second call just sets VISIBLE again.
            private void reset() {
                View target = hiddenView.get();
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStarted() {}

            @Override
            public void onFadeUpStarted() {}

            @Override
            public void onFadeUpCompleted() {
                reset();
            }

            @Override
            public void onFadeOutStarted() {}

            @Override
            public void onGone() {
                reset();
            }

        }, true);

        // Add a listener to show the activity and hide the interstitial as soon as
        // the display change callback is received.
        DisplayManager.DisplayListener listener = new DisplayManager.DisplayListener() {

            @Override
            public void onDisplayAdded(int displayId) { }

            // Fires on the first change to any display, whatever its id. Unregistering here keeps
            // later display changes from repeating the work. The overlay is hidden with no delay.
            @Override
            public void onDisplayChanged(int displayId) {
                Log.i(TAG, "got onDisplayChanged");

                // Unregister the listener.
                dm.unregisterDisplayListener(this);

                // Reset visibility.
                View target = hiddenView.get();
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                }

                Context context = interstitialContext.get();
                if (context != null) {
                    hideInterstitial(context, 0);
                }
            }

            @Override
            public void onDisplayRemoved(int displayId) { }
        };

        // Register listener.
        dm.registerDisplayListener(listener, mHandler);
    }

    /**
     * Hide the UD interstitial overlay after the given delay.
     */
    public void hideInterstitial(Context context, int delayMilis) {
        // Does nothing on devices without overlay support.
        if (!DeviceInfoBase.getInstance().deviceSupportsUltraUD()) {
            return;
        }

        // The delay is passed through as given; ensureSmoothTransition passes 0.
        Intent intent = new Intent(MODE_SWITCH_OVERLAY_ACTION_DISABLE);
        intent.putExtra(MODE_SWITCH_OVERLAY_EXTRA_DELAY, delayMilis);
        context.sendBroadcast(intent);
    }

    /**
     * Show the UD interstitial overlay to the screen.
     *
     * @return true if interstitial has been enabled or false otherwise
     */
    public boolean showInterstitial(Context context,
                                    final InterstitialStateListener listener,
                                    boolean hideText) {
        // Returns false without registering anything on unsupported devices.
        if (!DeviceInfoBase.getInstance().deviceSupportsUltraUD()) {
            return false;
        }

        // The receiver is registered before ENABLE is sent, so state broadcasts answering it are
        // not missed.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (MODE_SWITCH_OVERLAY_ACTION_STATE_CHANGED.equals(action)) {
                    // A missing state extra reads as gone, which calls onGone and unregisters.
                    // Unrecognised values call nothing and keep the receiver registered.
                    int extraState = intent.getIntExtra(
                            MODE_SWITCH_OVERLAY_EXTRA_STATE, MODE_SWITCH_EXTRA_STATE_GONE);

                    if (listener != null) {
                        switch (extraState) {
                            case MODE_SWITCH_EXTRA_STATE_GONE: {
                                listener.onGone();
                                break;
                            }
                            case MODE_SWITCH_EXTRA_STATE_STARTED: {
                                listener.onStarted();
                                break;
                            }
                            case MODE_SWITCH_EXTRA_STATE_FADE_UP_COMPLETED: {
                                listener.onFadeUpCompleted();
                                break;
                            }
                            case MODE_SWITCH_EXTRA_STATE_FADE_UP_STARTED: {
                                listener.onFadeUpStarted();
                                break;
                            }
                            case MODE_SWITCH_EXTRA_STATE_FADE_OUT_STARTED: {
                                listener.onFadeOutStarted();
                                break;
                            }
                        }
                    }

                    // Automatically unregister receiver.
                    if (extraState == MODE_SWITCH_EXTRA_STATE_GONE) {
                        // Unregistering on gone ends the receiver's hold on the listener. Each
                        // showInterstitial call registers its own receiver, and each one
                        // unregisters at its own gone state.
                        context.unregisterReceiver(this);
                    }
                }
            }
        };

        // Register a receiver waiting for the state changed. The receiver holds the listener
        // until it is unregistered.
        context.registerReceiver(receiver, mModeSwitchIntentFilter, MODE_SWITCH_BROADCAST_PERMISSION, mHandler);

        // Enable?
        Intent intent = new Intent(MODE_SWITCH_OVERLAY_ACTION_ENABLE);
        // hideText adds the skip-text extra; false sends no extra at all.
        if (hideText) {
            intent.putExtra(MODE_SWITCH_OVERLAY_EXTRA_SKIP_TEXT, true);
        }
        // Only receivers holding the mode switch permission get the enable request.
        context.sendBroadcast(intent, MODE_SWITCH_BROADCAST_PERMISSION);

        return true;
    }
}
