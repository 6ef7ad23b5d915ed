/*
 * Composite-key part that names one card's history by id, with a flag for real versus virtual.
 * Equality, hash and the key string all use only the id.
 */
package com.sylatix.incgenhosted.mobile.cards;

import com.sylatix.incmobile.common.cache.loader.LoadKey;

/**
 * Key part selecting the history of one card; real tells a real card from a
 * virtual one.
 */
public class StatsRequest implements LoadKey {
    private static final long serialVersionUID = 3388646159312752412L;

    private final long id;

    private final boolean real;

    public StatsRequest(long id, boolean real) {
        this.id = id;
        this.real = real;
    }

    // getters

    public final long getId() {
        return id;
    }

    public final boolean isReal() {
        return real;
    }

    // implementation of LoadKey

    @Override
    public final LoadKey copy() {
        return this.copySelf();
    }

    @Override
    public final String getKey() {
        // Example: new StatsRequest(42, false) yields "StatsRequest=42", the same string as for a
        // real card with id 42.
        return getClass().getSimpleName() + "=" + id;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copySelf();
    }

    // override equals

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof StatsRequest))
            return false;
        final StatsRequest other = (StatsRequest) obj;
        return id == other.id;
    }

    // override hashCode

    @Override
    public int hashCode() {
        // Casting keeps the low 32 bits, so id 42 hashes to 42.
        return (int)id;
    }

    // implementation details
    private StatsRequest copySelf() {
        try {
            // Fields are primitives, so the shallow clone is a full copy; the checked exception
            // becomes an unchecked IllegalStateException.
            return (StatsRequest)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException();
        }
    }
}
