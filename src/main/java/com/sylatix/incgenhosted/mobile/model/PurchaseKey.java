package com.sylatix.incgenhosted.mobile.model;

import java.io.Serializable;

public final class PurchaseKey implements Serializable {

    private static final long serialVersionUID = 2433634282752847824L;

    private final long cpnId;

    private final boolean real;

    public PurchaseKey(final long cpnId, final boolean real) {
        this.cpnId = cpnId;
        this.real = real;
    }

    public final long getCpnId() {
        return cpnId;
    }

    public final boolean isReal() {
        return real;
    }

    /**
     * Keeps only the low 32 bits of cpnId. Equal ids always give equal hashes, which is all equals
     * requires.
     */
    @Override
    public final int hashCode() {
        return (int) cpnId;
    }

    /**
     * Equality ignores the real flag. Two keys for the same card are one map key whatever their
     * flag.
     */
    @Override
    public final boolean equals(Object o) {
        return this == o || o instanceof PurchaseKey && ((PurchaseKey) o).cpnId == cpnId;
    }
}
