package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

/**
 * States of the context menu tracked by ContextMenuActivity.
 */
public enum ContextMenuState {
    /**
     * When the Context Menu is not being shown or is in the process of being destroyed.
     */
    NOT_SHOWN,

    /**
     * When the Context Menu is shown with the static, clickable list of menu items set by the client.
     */
    SHOWN,

    /**
     * When the Context Menu is shown with the read-only loading message.
     */
    LOADING,

    /**
     * When the Context Menu, after showing the read-only loading message, has been updated with
     * the static, clickable list of items set by the client.
     */
    SHOWN_AFTER_LOADING,
}
