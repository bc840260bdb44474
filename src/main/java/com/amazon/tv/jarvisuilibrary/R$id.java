package com.amazon.tv.jarvisuilibrary;

/**
 * View id handles used to look up views. They must match the ids in the inflated layouts.
 */
public abstract class R$id
  {
    public static final int menu_item_list = 2131427828;
    public static final int menu_title = 2131427829;
  }
