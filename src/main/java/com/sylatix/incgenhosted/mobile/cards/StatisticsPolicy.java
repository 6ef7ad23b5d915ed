package com.sylatix.incgenhosted.mobile.cards;

import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incmobile.common.cache.loader.CacheStore;

/**
 * Cache store policy that gives each budget snapshot a fixed size of 5 and
 * leaves other entries to the default sizing.
 */
public final class StatisticsPolicy extends CacheStore {
    private static final int BUDGET_SNAPSHOT_SIZE = 5;

    @Override
    protected final int sizeOf(String namespace,
                               Object entity) {
        // Every BudgetSnapshot counts as 5 whatever its content; all other entities use the base
        // class size.
        return entity instanceof BudgetSnapshot
                ? BUDGET_SNAPSHOT_SIZE
                : super.sizeOf(namespace, entity);
    }
}
