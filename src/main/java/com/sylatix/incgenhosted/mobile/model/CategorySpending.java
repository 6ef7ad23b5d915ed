package com.sylatix.incgenhosted.mobile.model;

import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.CachedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * CategorySpending object.
 */
public class CategorySpending implements CachedItem<PurchaseKey>
{
    private static final long serialVersionUID = -6517371122277898896L;
    private final SpendingCategory[] categories;
    /**
     * -1 means not yet computed; getTotal() fills it on the first call.
     */
    private int cachedTotal = -1;
    private Timestamp context;
    private PurchaseKey key;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copySpending();
    }

    @Override
    public final CachedItem copy() {
        return copySpending();
    }

    /**
     * The cache key is null until setKey is called.
     */
    @Override
    public final PurchaseKey getKey() {
        return key;
    }

    /**
     * This item does not support filtering; any call throws.
     */
    @Override
    public final boolean matches(com.sylatix.incmobile.common.cache.loader.CompositeKey filter) {
        throw new UnsupportedOperationException();
    }

    /**
     * A null array becomes an empty one, so getTotal and sortedNonZeroCopy never loop over null.
     */
    public CategorySpending(SpendingCategory[] categoryArray)
    {
        if (categoryArray != null)
            this.categories = categoryArray;
        else
            this.categories = new SpendingCategory[0];
    }

    @Override
    public final long getCpnId()
    {
        // Returns -1 while no key has been set.
        return key != null ? key.getCpnId() : -1L;
    }

    @Override
    public final Date getLastUpdated()
    {
        // A fixed epoch date, because this item carries no update time.
        return new Date(0);
    }

    public final void setKey(PurchaseKey key)
    {
        this.key = key;
    }

    public final SpendingCategory[] getCategories()
    {
        return categories;
    }

    /**
     * Sums the counts once and keeps the result; for example, counts 3, 0 and 5 give 8.
     */
    public final int getTotal()
    {
        if (cachedTotal == -1) {
            cachedTotal = 0;
            for (SpendingCategory category : categories) {
                cachedTotal += category.getTotalCategoryCount();
            }
        }
        return cachedTotal;
    }

    /**
     * Shallow copy: it shares the categories array, key and context, and the cached total
     * comes along.
     */
    private CategorySpending copySpending()
    {
        try {
            return (CategorySpending)super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException();  // Cannot occur
        }
    }

    /**
     * Create a new CategorySpending with only categories that have a non-zero count, in order of highest
     * to lowest count.
     *
     * @return copy
     */
    public final CategorySpending sortedNonZeroCopy()
    {
        // Categories with zero or negative counts are dropped.
        List<SpendingCategory> list = new ArrayList<>(categories.length);
        for (SpendingCategory category : categories) {
            if (category.getTotalCategoryCount() > 0) {
                list.add(category);
            }
        }

        Collections.sort(list, new Comparator<SpendingCategory>() {
            @Override
            public final int compare(SpendingCategory o1, SpendingCategory o2)
            {
                // Sorts by count, highest first; Collections.sort is stable, so ties keep their
                // input order.
                return o2.getTotalCategoryCount() - o1.getTotalCategoryCount();
            }
        });

        CategorySpending copy = new CategorySpending(list.toArray(new SpendingCategory[list.size()]));
        // The copy gets the context but not the key, so its key is null and getCpnId() returns
        // -1 until setKey is called.
        copy.context = this.context;

        return copy;
    }

    @Override
    public final Timestamp getContext() {
        return context;
    }

    @Override
    public final void setContext(Timestamp context) {
        this.context = context;
    }
}
