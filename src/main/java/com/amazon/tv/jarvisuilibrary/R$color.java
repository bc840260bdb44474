package com.amazon.tv.jarvisuilibrary;

/**
 * Integer handles for colour resources. The values must match the packaged resource table.
 */
public abstract class R$color
  {
    public static final int border_end_color = 2131099707;
    public static final int border_start_color = 2131099708;
    public static final int gray_100 = 2131099775;
    public static final int gray_200 = 2131099777;
    public static final int gray_300 = 2131099779;
    public static final int gray_500 = 2131099782;
    public static final int secondary_button_start_color = 2131099925;
  }
