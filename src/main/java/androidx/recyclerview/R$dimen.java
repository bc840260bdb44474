package androidx.recyclerview;

/**
 * Dimension resource IDs; the values must match the merged resource table.
 */
public abstract class R$dimen {
    public static final int fastscroll_default_thickness = 2131165473;
    public static final int fastscroll_margin = 2131165474;
    public static final int fastscroll_minimum_range = 2131165475;
}
