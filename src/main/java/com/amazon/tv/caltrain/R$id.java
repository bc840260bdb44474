package com.amazon.tv.caltrain;

/**
 * Resource Identifiers (IDs) for Caltrain GUI elements.
 */
public abstract class R$id
{
  /**
   * findViewById in ContextMenuActivity looks up views by these fixed integer ids.
   */
  public static final int menu_item_list = 2131427828;
  public static final int menu_title = 2131427829;
}
