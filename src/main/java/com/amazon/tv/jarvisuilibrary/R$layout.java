package com.amazon.tv.jarvisuilibrary;

/**
 * Layout resource handles. They must match the packaged resource table.
 */
public abstract class R$layout
  {
    public static final int jarvis_activity_context_menu = 2131624008;
    public static final int jarvis_context_menu_list_item = 2131624010;
  }
