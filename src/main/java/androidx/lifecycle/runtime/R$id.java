package androidx.lifecycle.runtime;

/**
 * Resource ID constant; the value must match the merged resource table.
 */
public abstract class R$id {
    public static final int view_tree_lifecycle_owner = 2131428100;
}
