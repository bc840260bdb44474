/*
 * Combines two values, either of which may be null, into one key whose equality compares both
 * parts. The hash is computed on first use and cached until set() replaces the parts.
 */
package com.amazon.tv.util;

public class BiKey<K1, K2> {
    private static final int NON_HASH = -1;

    private K1 mKey1;
    private K2 mKey2;
    /**
     * If the computed hash equals NON_HASH it is recomputed on every call; for example, hashes 0
     * and -1 give 0*31 + -1 = -1.
     */
    private int mHashCode;

    public BiKey(final K1 key1, final K2 key2) {
        mKey1 = key1;
        mKey2 = key2;
        mHashCode = NON_HASH;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final BiKey test = (BiKey) obj;
        return !((mKey1 != null) ? !mKey1.equals(test.mKey1) : (test.mKey1 != null))
                && !((mKey2 != null) ? !mKey2.equals(test.mKey2) : (test.mKey2 != null));
    }

    @Override
    public int hashCode() {
        if (mHashCode == NON_HASH) {
            final int key1HashCode = (mKey1 != null) ? mKey1.hashCode() : 0;
            final int key2HashCode = (mKey2 != null) ? mKey2.hashCode() : 0;
            mHashCode = key1HashCode * 31 + key2HashCode;
        }
        return mHashCode;
    }

    /**
     * Changing the parts of a key already stored in a hash-based collection changes its hash, so
     * it can no longer be found there.
     */
    public void set(final K1 key1, final K2 key2) {
        mKey1 = key1;
        mKey2 = key2;
        mHashCode = NON_HASH;
    }
}
