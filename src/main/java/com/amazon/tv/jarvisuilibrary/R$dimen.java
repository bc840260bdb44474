package com.amazon.tv.jarvisuilibrary;

/**
 * Integer handles for dimension resources. image_corner_radius is read by ViewUtil.roundViewCorner
 * through Resources.getDimension, so it must name a dimension.
 */
public abstract class R$dimen
  {
    public static final int border_width = 2131165327;
    public static final int frame_shadow_bottom_offset = 2131165479;
    public static final int frame_shadow_left_offset = 2131165480;
    public static final int frame_shadow_right_offset = 2131165481;
    public static final int frame_shadow_top_offset = 2131165482;
    public static final int image_border_corner_radius = 2131165510;
    public static final int image_corner_radius = 2131165511;
    public static final int secondary_button_corner_radius = 2131165859;
    public static final int secondary_button_line_height = 2131165860;
    public static final int secondary_button_padding_left_right = 2131165861;
    public static final int secondary_button_padding_top_bottom = 2131165862;
    public static final int secondary_button_text_size = 2131165863;
    public static final int shadow_bottom_offset = 2131165872;
    public static final int shadow_left_offset = 2131165873;
    public static final int shadow_right_offset = 2131165874;
    public static final int shadow_top_offset = 2131165875;
  }
