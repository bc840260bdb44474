/*
 * Extends remote key handling with a table of custom handlers keyed by key code. The constructor
 * indexes each handler under every code it lists, and onKeyCode, which is reached for keys the
 * base class does not route itself, dispatches to the matching handler or returns false.
 */
package com.amazon.tv.input;

import android.content.Context;
import android.util.SparseArray;
import android.view.KeyEvent;

public abstract class KeyboardActionHandler extends RemoteActionHandler {
    private final CustomActionHandler[] mHandlers = new CustomActionHandler[] {
            new CustomActionHandler() {
                @Override
                public final boolean onKeyEvent(KeyEvent event) {
                    // Any repeat of the key is reported as a long press of the select button.
                    return onSelectButton(event.getRepeatCount() > 0);
                }
            } };

    private final SparseArray<CustomActionHandler> mCustomHandlers = new SparseArray<CustomActionHandler>();

    protected KeyboardActionHandler() {
        // Index every handler by each key code it responds to
        for (int x = 0; x < mHandlers.length; x++) {
            CustomActionHandler customActionHandler = mHandlers[x];
            if (customActionHandler.mCodes != null) {
                for (int code : customActionHandler.mCodes) {
                    // A code listed by more than one handler maps to whichever handler was put
                    // last.
                    mCustomHandlers.put(code, customActionHandler);
                }
            }
        }
    }

    @Override
    protected boolean onKeyCode(Context context, int keyCode, KeyEvent event) {
        CustomActionHandler customHandler = mCustomHandlers.get(keyCode);
        return (customHandler != null) ? customHandler.onKeyEvent(event) : false;
    }

    abstract class CustomActionHandler {
        final int[] mCodes = { 66 };

        protected abstract boolean onKeyEvent(KeyEvent event);
    }
}
