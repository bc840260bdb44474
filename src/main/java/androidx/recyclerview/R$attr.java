package androidx.recyclerview;

/**
 * Theme attribute ID; the value must match the merged resource table.
 */
public abstract class R$attr {
    public static final int recyclerViewStyle = 2130969300;
}
