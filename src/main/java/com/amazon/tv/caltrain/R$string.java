/*
 * Holds integer resource ids for the context menu's loading title and accessibility hint.
 */
package com.amazon.tv.caltrain;

public abstract class R$string
{
  public static final int context_menu_header_loading = 2131820615;
  public static final int settings_vertical_list_usage_hint_remote_text = 2131820827;
}
