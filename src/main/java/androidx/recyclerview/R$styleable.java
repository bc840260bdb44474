package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * Positions into the RecyclerView array below, used when reading TypedArray entries. Each one
     * must equal its attribute's position in that array.
     */
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
    public static final int[] ColorStateListItem = {16843173, 16843551, 2130968620};
    public static final int[] FontFamily = {2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968936, 2130968945, 2130968946, 2130968947, 2130969562};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
    /**
     * Attribute IDs in the order the index constants above expect. Reordering or inserting an
     * entry shifts every index after it.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130969063, 2130969315, 2130969399, 2130969411};
}
