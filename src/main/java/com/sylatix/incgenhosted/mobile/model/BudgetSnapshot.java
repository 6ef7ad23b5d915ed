/*
 * Cached item keyed by a PurchaseKey that holds an ordered list of named model values. addEntry
 * labels each value with its name and appends it, getEntryValue returns the first value under a
 * name, and copy or clone give a snapshot whose list and values are duplicated.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.CachedItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BudgetSnapshot implements CachedItem<PurchaseKey> {
    private static final long serialVersionUID = 1687649377059078104L;

    private Timestamp context;
    private List<Entry> entries = new ArrayList<Entry>();
    private PurchaseKey key;

    @Override
    public PurchaseKey getKey() {
        return key;
    }

    public void setKey(PurchaseKey key) {
        this.key = key;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copySnapshot();
    }

    @Override
    public BudgetSnapshot copy() {
        return copySnapshot();
    }

    /**
     * The entry list and each value are copied; context, key and the entry key strings are shared
     * with the original.
     */
    public BudgetSnapshot copySnapshot() {
        try {
            BudgetSnapshot copy = (BudgetSnapshot) super.clone();

            // A fresh list, so adding or removing entries on the copy leaves the original alone;
            // super.clone by itself would share the list.
            copy.entries = new ArrayList<BudgetSnapshot.Entry>(entries.size());

            for (Entry e : entries) {
                Entry ne = new Entry();
                ne.key = e.key;
                // Each value's own copy is used, so how deep it goes depends on the value's class;
                // null values stay null.
                ne.value = (e.value == null ? null : e.value.copy());
                copy.entries.add(ne);
            }

            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(); // shouldn't happen
        }
    }

    @Override
    public long getCpnId() {
        // -1 when no key has been set.
        return key != null ? key.getCpnId() : -1;
    }

    /**
     * Names may repeat and each call appends; a non-null value is relabelled in place, so the
     * caller's object changes too.
     */
    public void addEntry(String k, BaseModel v) {
        if (v != null) {
            // use the key as the value's label too
            v.setLabel(k);
        }

        Entry e = new Entry();
        e.key = k;
        e.value = v;

        entries.add(e);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    @SuppressWarnings("unchecked")
    public <T> T getEntryValue(String key) {
        for (Entry e : entries) {
            if (key.equals(e.getKey()))
                return (T) e.getValue();
        }

        return null;
    }

    @Override
    public Timestamp getContext() {
        return context;
    }

    @Override
    public void setContext(Timestamp context) {
        this.context = context;
    }

    @Override
    public Date getLastUpdated() {
        // Always the epoch, whatever the snapshot's context.
        return new Date(0);
    }

    @Override
    public boolean matches(CompositeKey key) {
        throw new UnsupportedOperationException();
    }

    public final static class Entry implements Serializable {
        private static final long serialVersionUID = -1598911945492761242L;
        private String key;
        private BaseModel value;

        public String getKey() {
            return key;
        }

        public BaseModel getValue() {
            return value;
        }
    }
}
