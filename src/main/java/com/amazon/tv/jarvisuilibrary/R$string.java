package com.amazon.tv.jarvisuilibrary;

/**
 * String resource handles. They must match the packaged resource table.
 */
public abstract class R$string
  {
    public static final int amazon_ember_display_medium = 2131820585;
    public static final int context_menu_header_loading = 2131820615;
    public static final int settings_vertical_list_usage_hint_remote_text = 2131820827;
  }
