package com.amazon.tv.caltrain.widget.contextmenu;

/**
 * Status of the ContextMenuActivity
 */
public enum ContextMenuState {

  /**
   * The menu is not currently on screen.
   */
  NOT_SHOWN,

  /**
   * First time the menu shows up after being populated with menu items.
   */
  SHOWN,

  /**
   * The menu is waiting for data to load. User has been informed of this.
   */
  LOADING,

  /**
   * The menu was waiting for data to load and now the user has been shown the
   * fresh, populated menu.
   */
  SHOWN_AFTER_LOADING
}
