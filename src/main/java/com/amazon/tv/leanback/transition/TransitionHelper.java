/*
 * Forwards transition loading to TransitionHelperKitkat through an instance, returning its result
 * as a plain Object.
 */
package com.amazon.tv.leanback.transition;

import android.content.Context;

/**
 * Loads transitions for LeanbackTransitionHelper.
 */
public class TransitionHelper {
    public Object loadTransition(Context context, int resource) {
        return TransitionHelperKitkat.loadTransition(context, resource);
    }
}
