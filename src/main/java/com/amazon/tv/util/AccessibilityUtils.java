/*
 * Static helpers for accessibility. They build an event for a view or a virtual child, check
 * whether accessibility or a spoken-feedback service is on, and send an event up through the
 * view's parent only while accessibility is enabled.
 */
package com.amazon.tv.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class AccessibilityUtils {
    public static AccessibilityEvent createAccessibilityEvent(View v,
                                                       int virtualViewId,
                                                       int eventType) {
        // Takes an event from the platform's pool, and onInitializeAccessibilityEvent fills it
        // with the view's own state.
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        v.onInitializeAccessibilityEvent(event);
        // View.NO_ID means the event is about v itself; any other id marks it as coming from
        // virtual child virtualViewId of v.
        if (virtualViewId != View.NO_ID) { // If it's a virtual view id
            event.setSource(v, virtualViewId);
        }
        // Replaces the class name with v's runtime class.
        event.setClassName(v.getClass().getName());

        return event;
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing AccessibilityManager counts as disabled.
        return am != null && am.isEnabled();
    }

    /**
     * Detect if Accessibility where Screen reading is enabled (e.g. Talkback)
     */
    public static boolean isScreenReaderEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> serviceInfo = am.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        // A screen reader counts as on only when at least one enabled service gives spoken
        // feedback and accessibility is enabled overall.
        boolean isSpeaking = !serviceInfo.isEmpty();

        return am.isEnabled() && isSpeaking;
    }

    /** Send custom AccessibilityEvent */
    public static boolean sendAccessibilityEvent(View v, AccessibilityEvent event) {
        // Returns false without sending when accessibility is off or the view has no parent;
        // otherwise the result is the parent's answer.
        if (isAccessibilityEnabled(v.getContext())) {
            final ViewParent parent = v.getParent();
            if (parent != null) {
                return parent.requestSendAccessibilityEvent(v, event);
            }
        }
        return false;
    }
}
