/*
 * Keeps loaded values in a size-bounded LRU cache keyed by string and weighs each entry by how
 * many items it holds, so large lists use up more of the limit than single objects. Null values
 * are stored through a sentinel and come back as null.
 */
package com.sylatix.incmobile.common.cache.loader;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.cache.model.Page;

import java.util.Collection;
import java.util.Iterator;

public class CacheStore {
    // Stored in place of null values
    private static final Object NULL_VALUE = new Object();

    /**
     * Counted in the units of sizeOf, roughly list items: ten pages of 10 items, or twenty rule
     * sets at 5 each.
     */
    private static final int MAX_SIZE = 100;

    private LruCache<String, Object> cache;

    public CacheStore() {
        cache = new LruCache<String, Object>(MAX_SIZE) {

            @Override
            protected int sizeOf(String key, Object value) {
                return CacheStore.this.sizeOf(key, value);
            }
        };
    }

    /**
     * Holders are unwrapped and weighed by their content, collections by element count and pages
     * by getSize; anything else counts 1, so a Holder of a 10-element list uses 10 of the 100
     * units.
     */
    protected int sizeOf(String key, Object value) {
        if (value instanceof Holder<?>)
            return sizeOf(key, ((Holder<?>) value).getValue());
        if (value instanceof Collection<?>)
            return ((Collection<?>) value).size();
        if (value instanceof Page)
            return ((Page) value).getSize();

        return 1;
    }

    public final <T> T get(String key) {
        Object result = null;

        if (!TextUtils.isEmpty(key)) {
            Object content = cache.get(key);

            // A stored null, a missing key and an empty or null key all return null.
            if (content != NULL_VALUE)
                result = content;
        }

        return (T) result;
    }

    public final <T> void put(String key, T value) {
        cache.put(key, value == null ? NULL_VALUE : value);
    }

    public final void removeByPrefix(String prefix) {
        // Iterates over a snapshot copy, so removing entries from the live cache does not disturb
        // the iteration.
        Iterator<String> iterator = cache.snapshot().keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();

            if (key.startsWith(prefix))
                cache.remove(key);
        }
    }

    public final void clear() {
        cache.evictAll();
    }
}
