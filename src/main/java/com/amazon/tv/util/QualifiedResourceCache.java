/*
 * Resolves localized string and string-array resources from a base name plus underscore-joined
 * qualifiers. When the fully qualified name has no resource, it falls back through other qualifier
 * combinations chosen by a NotFoundPolicy. lookup checks an optional inline override list first,
 * then an LRU cache keyed by name and qualifiers, then the resources through lookupRecursive.
 * Resolved text has its {{n}} markers replaced by qualifiers and is converted to V by the
 * subclass's processResString. Arrays take the same path through lookupArray and a separate cache
 * that also remembers misses, and each resolved resource id is recorded under its base name for
 * getResourceId.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An utility for loading a string resource, with provisions for optional override and optional
 * resource name qualification.
 * This class is *not* synchronized.
 */
public abstract class QualifiedResourceCache<V> {

    /* Cached marker for string arrays that are known to be missing. */
    private final V[] ABSENT_ARRAY = (V[])new Object[0];

    /**
     * size bounds the entry count of each of the three LRU caches separately.
     */
    public QualifiedResourceCache(Context context, int size) {
        mResources = context.getResources();
        mPackage = context.getPackageName();
        mCache = new LruCache<String, V>(size);
        mCacheForResourceId = new LruCache<Object, Integer>(size);
        mArrayCache = new LruCache<String, V[]>(size);
    }

    /**
     * Receives the resolved text after substitution, or null when neither an override nor a
     * resource matched; lookup returns the result but caches it only when it is non-null and no
     * override supplied it.
     */
    public abstract V processResString(String resString);

    /**
     * Receives the array after in-place substitution; it is called only for a found resource, and
     * its result is cached as is.
     */
    public abstract V[] processResString(String[] resArray);

    /**
     * Splits the list on whitespace into key/value pairs and memoizes the map per raw list string.
     * For the list HD low "" base, the map holds "hd" to "low" and the empty key to "base". Keys
     * are lowercased, values keep their case, and a trailing key without a value is dropped.
     */
    private Map<String, String> getOverridesMap(String overrides) {
        ArrayMap<String, String> map = mOverridesMapCache.get(overrides);
        if (map == null) {
            map = new ArrayMap<>();
            String[] arr = overrides.trim().split("\\s+");
            for (int i = 0, n = arr.length; i < n; ++i) {
                // The post-increment moves i onto the value token and the loop's ++i then skips
                // past it, so tokens are consumed two at a time.
                String key = arr[i++].toLowerCase();
                if (i < n) {
                    // The two-quote token stands for the empty qualifier string, which lookup
                    // reaches when the policy falls back to no qualifiers.
                    if (key.equals("\"\"")) {
                        key = "";
                    }
                    map.put(key, arr[i]);
                }
            }
            mOverridesMapCache.put(overrides, map);
        }
        return map;
    }

    /**
     * Skips null and empty parts, so ("HD", null, "en") gives "HD_en", and no usable parts give
     * the empty string, which qualifiedName treats as unqualified.
     */
    private String joinQualifiers(String... qualifiers) {
        StringBuilder sb = new StringBuilder(20);
        for (String s : qualifiers) {
            if (!TextUtils.isEmpty(s)) {
                if (sb.length() != 0) {
                    sb.append('_');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Starts the recursion without a policy; a policy is created only when the first attempt
     * misses.
     */
    private Object lookupInternal(NotFoundPolicy.Factory policyFactory, String resType,
                                  String resName, String qualifiers) {
        return lookupRecursive(policyFactory, null /*policy*/, null /*state*/,
                resType, resName, qualifiers);
    }

    /**
     * Returns the found String or String[], or, when every attempt misses, the ABSENT_STRING or
     * ABSENT_STRING_ARRAY sentinel, which callers detect by reference. Each miss advances the
     * policy state before asking for the next qualifiers. So with "hd_en" and the exhaustive
     * policy, the attempts are "hd_en", "hd", "en" and then the bare name.
     */
    private <T> Object lookupRecursive(NotFoundPolicy.Factory<T> policyFactory,
                                       NotFoundPolicy<T> policy, T state,
                                       String resType, String resName, String qualifiers) {
        Object res;
        boolean isString;
        // Any type other than "string" is looked up and returned as an array.
        if (isString = RES_TYPE_STRING.equals(resType)) {
            res = ABSENT_STRING;
        }
        else {
            res = ABSENT_STRING_ARRAY;
        }
        final String qualifiedName = qualifiedName(resName, qualifiers);
        final int resId = mResources.getIdentifier(qualifiedName, resType, mPackage);
        if (resId == 0) {
            if (policyFactory != null) {
                // The policy is built from the qualifiers of the first attempt, and it is passed
                // down the recursion together with its state so later attempts continue the same
                // sequence.
                if (policy == null) {
                    policy = policyFactory.policyFor(qualifiers);
                    state = policy.initialState();
                }
                state = policy.nextState(state);
                String newQualifiers = policy.onFailed(state, qualifiers);
                // Stops when the policy returns null or repeats the qualifiers just tried, leaving
                // the sentinel as the result.
                if (newQualifiers != null && !qualifiers.equals(newQualifiers)) {
                    res = lookupRecursive(policyFactory, policy, state, resType, resName, newQualifiers);
                }
            }
        }
        else {
            // The id is stored under the unqualified base name, so getResourceId for that name
            // yields whichever qualified variant was resolved last.
            mCacheForResourceId.put(resName, resId);
            res = isString ?
                mResources.getString(resId) :
                mResources.getStringArray(resId);
        }
        return res;
    }

    public int getResourceId(String qualifiedResName) {
        // 0 for a name never resolved or already evicted.
        Integer resId = mCacheForResourceId.get(qualifiedResName);
        return resId == null ? 0 : resId;
    }

    /**
     * Perform a localized string lookup, optionally supporting resource qualification.
     * The override list consists of whitespace-separated pairs of tokens: a qualifier key
     * (matched in lower case, with an empty double-quoted string standing for no qualifiers),
     * followed by the value to use for it.
     *
     * @param overrides optional override list
     * @param notFoundPolicyFactory the policy defining the strategy for resolving cases when some
     *                              qualified resources are missing
     * @param name resource name
     * @param qualifiers sequence of qualifiers, separated with \\_
     * @return the localized string, null if not found
     */
    public <T> V lookup(String overrides, NotFoundPolicy.Factory<T> notFoundPolicyFactory,
                        String name, String qualifiers) {
        // Override keys and resource names are matched in lower case, while the cache key and the
        // {{n}} substitution use the qualifiers as passed.
        final String lowerCaseQualifiers = qualifiers == null ? null : qualifiers.toLowerCase();
        String resStr = null;
        boolean isCacheable = true;
        String cacheKey = null;
        if (!TextUtils.isEmpty(overrides)) {
            Map<String, String> map = getOverridesMap(overrides);
            String q = lowerCaseQualifiers;
            NotFoundPolicy<T> notFoundPolicy = null;
            T state = null;
            // Walks the override map with the same fallback sequence as the resource lookup.
            // Overrides "hd X" with qualifiers "HD_en" miss on "hd_en", then match "hd" and give
            // "X". A null q, from null qualifiers or an exhausted policy, ends the search.
            while (q != null) {
                resStr = map.get(q);
                if (resStr != null) {
                    break;
                }
                // Without a policy factory, only the exact qualifiers are tried against the
                // overrides.
                if (notFoundPolicyFactory == null) {
                    break;
                }
                if (notFoundPolicy == null) {
                    notFoundPolicy = notFoundPolicyFactory.policyFor(lowerCaseQualifiers);
                    state = notFoundPolicy.initialState();
                }
                state = notFoundPolicy.nextState(state);
                q = notFoundPolicy.onFailed(state, q);
            }
        }
        if (resStr == null) {
            // The cache key uses the qualifiers as given, for example "title_HD_en".
            cacheKey = qualifiedName(name, qualifiers);
            // A cache hit returns the stored value directly, skipping resource access and
            // processResString.
            V value = mCache.get(cacheKey);
            if (value != null) {
                return value;
            }
            // The sentinel is compared by reference, so only the not-found marker becomes null
            // here.
            if ((resStr = (String)lookupInternal(notFoundPolicyFactory, RES_TYPE_STRING,
                    name, lowerCaseQualifiers)) == ABSENT_STRING) {
                resStr = null;
            }
            if (resStr != null) {
                resStr = substituteQualifiers(resStr, qualifiers);
            }
        }
        else {
            // Override results are not cached because the cache key does not include the override
            // list, and the same name and qualifiers may be looked up with a different list.
            isCacheable = false;
        }
        V value = processResString(resStr);
        if (isCacheable && value != null) {
            mCache.put(cacheKey, value);
        }
        return value;
    }

    public V lookup(String overrides, NotFoundPolicy.Factory policyFactory,
                    String name, String... qualifiers) {
        return (V) lookup(overrides, policyFactory, name, joinQualifiers(qualifiers));
    }

    public V lookup(String overrides, String name, String... qualifiers) {
        return lookup(overrides, DEFAULT_POLICY_FACTORY, name, qualifiers);
    }

    /**
     * Looks up a string array resource; the cache key and the substitution in the items use the
     * qualifiers as given.
     * @return the processed array, null if not found
     */
    public V[] lookupArray(NotFoundPolicy.Factory policyFactory, String fullName, String qualifiers) {
        String lowerCaseQualifiers = qualifiers == null ? null : qualifiers.toLowerCase();
        String key = qualifiedName(fullName, qualifiers);
        V[] value = mArrayCache.get(key);
        // A remembered miss returns null without calling getIdentifier again.
        if (value == ABSENT_ARRAY) {
            return null;
        }
        if (value == null) {
            String[] resArray = (String[])lookupInternal(policyFactory,
                    RES_TYPE_STRING_ARRAY, fullName, lowerCaseQualifiers);
            if (resArray == (Object)ABSENT_STRING_ARRAY) {
                mArrayCache.put(key, ABSENT_ARRAY);
                return null;
            }
            else {
                int i;
                // Substitution rewrites the array returned by getStringArray in place before
                // processing.
                for (i = 0; i < resArray.length; ++i) {
                    resArray[i] = substituteQualifiers(resArray[i], qualifiers);
                }
                value = processResString(resArray);
                mArrayCache.put(key, value);
            }
        }
        return value;
    }

    public V[] lookupArray(NotFoundPolicy.Factory policyFactory, String fullName, String... qualifiers) {
        return lookupArray(policyFactory, fullName, joinQualifiers(qualifiers));
    }

    public V[] lookupArray(String name, String... qualifiers) {
        return lookupArray(DEFAULT_POLICY_FACTORY, name, qualifiers);
    }

    /**
     * ("title", "") gives "title" and ("title", "hd_en") gives "title_hd_en".
     */
    private static String qualifiedName(String name, String qualifiers) {
        return TextUtils.isEmpty(qualifiers) ?
		name :
		new StringBuilder(30).append(name).append("_").append(qualifiers).toString();
    }

    private final String mPackage;
    private final Resources mResources;
    private final LruCache<String, V> mCache;
    private final LruCache<Object, Integer> mCacheForResourceId;
    private final LruCache<String, V[]> mArrayCache;

    private final ArrayMap<String, ArrayMap<String, String>> mOverridesMapCache
            = new ArrayMap<String, ArrayMap<String, String>>(5);

    private static final String RES_TYPE_STRING = "string";
    private static final String RES_TYPE_STRING_ARRAY = "array";
    private static final String ABSENT_STRING = "";
    private static final String[] ABSENT_STRING_ARRAY = new String[0];

    /**
     * Replaces each {{n}} marker with the n-th underscore-separated qualifier, counted from 1, and
     * an out-of-range number, including 0, with nothing; "Watch in {{1}}" with "HD_en" becomes
     * "Watch in HD". The buffer and the split are made only at the first match, so text without
     * markers is returned as the same object.
     */
    private String substituteQualifiers(String str, String qualifiers) {
        if (TextUtils.isEmpty(qualifiers)) {
            return str;
        }
        StringBuffer sb = null;
        Matcher m = QUALIFIER_SUBSTITUTION_PATTERN.matcher(str);
        String[] qualArray = null;
        while (m.find()) {
            if (sb == null) {
                sb = new StringBuffer(str.length());
                qualArray = qualifiers.split("_");
            }
            // "{{1}}" -> first qualifier
            int i = Integer.parseInt(m.group(1));
            m.appendReplacement(sb, (--i < 0 || i >= qualArray.length) ? "" : qualArray[i]);
        }
        if (sb != null) {
            m.appendTail(sb);
            return sb.toString();
        }
        return str;
    }

    /** Tries every subset of the initial qualifiers, ending with no qualifiers at all */
    public static class ExhaustivePolicy implements NotFoundPolicy<Integer> {

        /**
         * Keeps one policy per distinct initial qualifier string in a plain HashMap. Because the
         * lookup state travels as an argument, one instance serves every lookup with those
         * qualifiers.
         */
        public static final NotFoundPolicy.Factory<Integer> FACTORY =
                new NotFoundPolicy.Factory<Integer>() {
            private final HashMap<String, ExhaustivePolicy> mMap =
                    new HashMap<String, ExhaustivePolicy>();
            @Override
            public NotFoundPolicy<Integer> policyFor(String initialQualifiers) {
                ExhaustivePolicy p = mMap.get(initialQualifiers);
                if (p == null) {
                    p = new ExhaustivePolicy(initialQualifiers);
                    mMap.put(initialQualifiers, p);
                }
                return p;
            }
        };

        private final String[] mInitialQualifiers;
        /** A helper for easier stringbuilder instantiation */
        private final int mMaxQualifiersLen;

        private ExhaustivePolicy(String initialQualifiers) {
            if (initialQualifiers != null) {
                mInitialQualifiers = initialQualifiers.split("_");
                mMaxQualifiersLen = initialQualifiers.length();
            }
            else {
                mInitialQualifiers = null;
                mMaxQualifiersLen = 0;
            }
        }

        /**
         * The start state has one set bit per qualifier, 7 for three qualifiers, meaning the full
         * set that was already tried; null qualifiers give null, which ends the chain at the next
         * step.
         */
        @Override
        public Integer initialState() {
            return mInitialQualifiers == null ?
                null :
                (1 << mInitialQualifiers.length) - 1;
        }

        /**
         * Counting down visits each subset mask once, from the largest below the full set down to
         * 0, after which the state becomes null.
         */
        @Override
        public Integer nextState(Integer state) {
            return (state == null || state == 0) ?
                null :
                state - 1;
        }

        /**
         * Bit i of the state selects qualifier n-i-1, so the highest bit is the first qualifier
         * and the original order is kept. For "a_b_c", state 6 gives "a_b", 5 gives "a_c", 3 gives
         * "b_c" and 1 gives "c".
         */
        @Override
        public String onFailed(Integer state, String qualifiers) {
            if (state == null) {
                return null;
            }
            // State 0 stands for no qualifiers, which qualifiedName turns into the bare name.
            if (state == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder(mMaxQualifiersLen);
            for (int n = mInitialQualifiers.length, i = n; --i >= 0; ) {
                if ((state & (1 << i)) != 0) {
                    if (sb.length() > 0) {
                        sb.append('_');
                    }
                    sb.append(mInitialQualifiers[n - i - 1]);
                }
            }
            return sb.toString();
        }

    }

    /** Strategy for choosing other qualifiers to try when a qualified resource is missing.
     * @param <T> type of an opaque state used during the lookup
     */
    public interface NotFoundPolicy<T> {
        /**
         * policyFor receives the lowercased qualifiers of the lookup that first missed.
         */
        public static interface Factory<T> {
            public NotFoundPolicy<T> policyFor(String initialQualifiers);
        }
        public T initialState();
        /**
         * Callers call nextState before every onFailed, including the first, so the initial state
         * itself is never passed to onFailed.
         */
        public T nextState(T state);
        /**
         * @return the next qualifiers to try, or null to indicate the end of the chain of attempts
         */
        public String onFailed(T state, String q);
    }

    public static final NotFoundPolicy.Factory DEFAULT_POLICY_FACTORY =
            ExhaustivePolicy.FACTORY;

    private static final String QUALIFIER_SUBSTITUTION_MARKER = "\\{\\{(\\d+)\\}\\}";
    private static final Pattern QUALIFIER_SUBSTITUTION_PATTERN =
            Pattern.compile(QUALIFIER_SUBSTITUTION_MARKER);
}
