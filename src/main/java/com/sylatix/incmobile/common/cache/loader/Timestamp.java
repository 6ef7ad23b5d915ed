/*
 * Records the moment of construction as a Date and orders timestamps by it; EPOCH holds time zero
 * and comes from a private constructor whose byte argument only tells it apart from the public
 * one.
 */
package com.sylatix.incmobile.common.cache.loader;

import java.io.Serializable;
import java.util.Date;

public final class Timestamp implements Serializable, Comparable {
    private static final long serialVersionUID = 2372017002020335817L;

    public static final Timestamp EPOCH = new Timestamp((byte)0);

    private final Date date;

    public Timestamp() {
        this.date = new Date();
    }

    private Timestamp(byte empty) {
        this.date = new Date(0);
    }

    public final int compareDates(Timestamp other) {
        return date.compareTo(other.date);
    }

    @Override
    public final int compareTo(Object other) {
        return compareDates((Timestamp) other);
    }
}
