package com.amazon.tv.caltrain;

/**
 * Resource Identifiers (IDs) for Caltrain layouts.
 */
public abstract class R$layout
{
  /**
   * setContentView and the ArrayAdapter in ContextMenuActivity use these layout ids.
   */
  public static final int activity_context_menu = 2131623964;
  public static final int context_menu_list_item = 2131623973;
}
