/*
 * Cacheable list of per-category spending for one card key. The array from the constructor is
 * never null, totals are summed lazily and kept, and sortedByAmount builds a filtered, ordered
 * copy. Copies are shallow clones, so they share the category array, key, context and any totals
 * already computed.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.CachedItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Models spending split into purchase categories
 */
public class SpendSummary implements CachedItem<PurchaseKey> {

    private static final long serialVersionUID = -6517371122277898896L;

    private Timestamp context;

    private PurchaseKey key;

    private final CategorySpend[] categories;

    private BigDecimal totalSpent;
    private BigDecimal positiveSpent;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return createCopy();
    }

    @Override
    public final CachedItem copy() {
        return createCopy();
    }

    @Override
    public final Date getLastUpdated() {
        // Returns a new epoch Date on every call, so this item never reports a real update time.
        return new Date(0);
    }

    @Override
    public final PurchaseKey getKey() {
        return key;
    }

    public SpendSummary(final CategorySpend[] categories) {
        // A null array becomes an empty one, so the loops below never need a null check on it.
        if (categories != null) {
            this.categories = categories;
        } else {
            this.categories = new CategorySpend[0];
        }
    }

    @Override
    public final long getCpnId() {
        return key != null ? key.getCpnId() : -1;
    }

    public final void setKey(final PurchaseKey key) {
        this.key = key;
    }

    public final CategorySpend[] getCategories() {
        return categories;
    }

    public final BigDecimal getTotalSpent() {
        // Computed once and cached, skipping null totals, so totals of 5, -2 and null give 3.
        // Later changes to the categories are not reflected.
        if (totalSpent == null) {
            this.totalSpent = BigDecimal.ZERO;
            for (CategorySpend c : categories) {
                if (c.getTotalSpent() != null) {
                    totalSpent = totalSpent.add(c.getTotalSpent());
                }
            }
        }
        return totalSpent;
    }

    public final BigDecimal getPositiveSpent() {
        // Uses the same caching but adds only amounts above zero: 5, -2 and null give 5. The
        // result is never smaller than getTotalSpent.
        if (positiveSpent == null) {
            this.positiveSpent = BigDecimal.ZERO;
            for (CategorySpend c : categories) {
                if (c.getTotalSpent() != null && c.getTotalSpent().signum() > 0) {
                    positiveSpent = positiveSpent.add(c.getTotalSpent());
                }
            }
        }
        return positiveSpent;
    }

    /**
     * super.clone copies fields without copying the array. The checked exception becomes an
     * unchecked IllegalStateException, so copy() needs no throws clause.
     */
    private SpendSummary createCopy() {
        try {
            return (SpendSummary) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException();
        }
    }

    /**
     * Drops null and zero totals and sorts the rest from largest to smallest, so 5, 0, 12 and -2
     * become 12, 5, -2. The result keeps the context but not the key, so its getCpnId returns -1.
     */
    public final SpendSummary sortedByAmount() {
        final List<CategorySpend> allCategories = new ArrayList<>(categories.length);
        for (CategorySpend c : categories) {
            // Filtering out null totals here lets the comparator read getTotalSpent without a null
            // check.
            if (c.getTotalSpent() != null && c.getTotalSpent().signum() != 0) {
                allCategories.add(c);
            }
        }
        Collections.sort(allCategories, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // BigDecimal.compareTo returns only -1, 0 or 1, so negating it is safe and gives
                // descending order. It ignores scale, so 5.0 and 5.00 tie, and the stable sort
                // keeps tied items in input order.
                return -((CategorySpend) lhs).getTotalSpent().compareTo(((CategorySpend) rhs).getTotalSpent());
            }
        });
        final SpendSummary lineItems = new SpendSummary(allCategories.toArray(new CategorySpend[allCategories.size()]));
        lineItems.context = context;
        return lineItems;
    }

    @Override
    public final Timestamp getContext() {
        return context;
    }

    @Override
    public final void setContext(final Timestamp value) {
        context = value;
    }

    @Override
    public final boolean matches(final CompositeKey key) {
        // Any call throws UnsupportedOperationException, so this item cannot be matched against a
        // CompositeKey.
        throw new UnsupportedOperationException();
    }

}
