package com.sylatix.incmobile.common.cache.loader;

import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.cache.model.Merger;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Non persistent cache performing lookups and value exchanges under the same thread as caller. Every cache put operation
 * invalidates garbage collected entries. A custom merger can be set to receive the new and the old value whenever an existing
 * entry is updated.
 */
public final class WeakCache<K, T> {
    /**
     * Holders are held only weakly: an entry lives as long as a caller keeps the Holder returned
     * by put(). There is no locking, so use from one thread.
     */
    private final Map<K, KeyedRef> entries;
    private final ReferenceQueue<Holder<T>> queue;
    private Merger<T> merger;

    public WeakCache() {
        this.entries = new HashMap<K, KeyedRef>();
        this.queue = new ReferenceQueue<Holder<T>>();
    }

    public final void setMerger(Merger<T> merger) {
        this.merger = merger;
    }

    /**
     * Returns null for unknown keys and for entries whose Holder was collected.
     */
    public final Holder<T> get(K key) {
        expunge();

        WeakReference<Holder<T>> ref = entries.get(key);
        return ref != null ? ref.get() : null;
    }

    public final Holder<T> put(K key, T value) {
        expunge();

        WeakReference<Holder<T>> ref = entries.get(key);
        Holder<T> entry = ref != null ? ref.get() : null;

        if (entry == null) {
            entry = new Holder<T>(value);
            entries.put(key, new KeyedRef(key, entry));
        } else {
            // The merger receives the new value first and the old value second, before the old one
            // is replaced.
            if (merger != null)
                merger.merge(value, entry.getValue());

            // The same Holder is updated in place, so everyone holding it sees the new value.
            entry.setValue(value);
        }

        return entry;
    }

    /**
     * Also drains references already queued, so they cannot remove keys put after clearing.
     */
    public final void clear() {
        entries.clear();
        while (queue.poll() != null);
    }

    private void expunge() {
        Reference<?> ref;

        while ((ref = queue.poll()) != null)
            // Only if the key still maps to this reference: a newer put may have replaced it.
            entries.remove(((KeyedRef) ref).getKey(), ref);
    }

    /**
     * Keeps the key because a cleared reference no longer yields its Holder.
     */
    private final class KeyedRef extends WeakReference<Holder<T>> {
        private K key;

        public KeyedRef(K key, Holder<T> entry) {
            super(entry, queue);

            this.key = key;
        }

        public final K getKey() {
            return key;
        }
    }

}
