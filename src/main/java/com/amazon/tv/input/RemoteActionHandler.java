/*
 * Maps a remote's key-down events to directional and select callbacks that subclasses implement.
 * handleKeyDown ignores every action except ACTION_DOWN. It routes the D-pad keys to their
 * callbacks, returns false for menu and play/pause without calling a subclass, and hands every
 * other key to onKeyCode. The value returned is whatever the chosen callback returned.
 */
package com.amazon.tv.input;

import android.content.Context;
import android.view.KeyEvent;

public abstract class RemoteActionHandler {
    protected abstract boolean onDownButton();

    protected abstract boolean onKeyCode(Context context, int keyCode, KeyEvent event);

    protected abstract boolean onLeftButton(boolean longPress);

    protected abstract boolean onRightButton(boolean flag);

    protected abstract boolean onSelectButton(boolean longPress);

    protected abstract boolean onUpButton();


    public final boolean handleKeyDown(Context context, int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // A repeat count above zero means the key is being held and is passed on as a long
                // press; up and down get no such flag.
                boolean keyRepeat = event.getRepeatCount() > 0;
                result = onLeftButton(keyRepeat);
                break;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                boolean keyRepeat = event.getRepeatCount() > 0;
                result = onRightButton(keyRepeat);
                break;
            }

            case KeyEvent.KEYCODE_DPAD_UP: {
                result = onUpButton();
                break;
            }

            case KeyEvent.KEYCODE_DPAD_DOWN: {
                result = onDownButton();
                break;
            }

            case KeyEvent.KEYCODE_DPAD_CENTER: {
                boolean keyRepeat = event.getRepeatCount() > 0;
                result = onSelectButton(keyRepeat);
                break;
            }

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                // The result stays false, so these keys never reach onKeyCode.
                break;
            }

            default: {
                result = onKeyCode(context, keyCode, event);
                break;
            }
            }
        }

        return result;
    }
}
