package com.amazon.tv.jarvisuilibrary;

/**
 * Integer handle for a drawable resource. It must match the packaged resource table.
 */
public abstract class R$drawable
  {
    public static final int card_shadow = 2131230894;
  }
