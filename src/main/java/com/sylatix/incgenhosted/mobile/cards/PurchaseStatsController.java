/*
 * Fetches recent-purchase statistics grouped by category through the card service, keyed by a
 * PurchaseKey, and wraps each callback in a timer reported to analytics. Single-entity fetches are
 * refused.
 */
package com.sylatix.incgenhosted.mobile.cards;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.api.CardService;
import com.sylatix.incgenhosted.mobile.api.TimedCallback;
import com.sylatix.incgenhosted.mobile.model.PurchaseKey;
import com.sylatix.incmobile.common.cache.loader.KeyedLoader;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

/**
 * Loads purchase statistics by category.
 */
public final class PurchaseStatsController extends KeyedLoader {

    @Inject
    private CardService cardService;

    @Inject
    private AnalyticsManager analytics;

    PurchaseStatsController(StatsModule module) {
        super("PurchaseStats", module);
    }

    @Override
    protected final TaskHandle fetchByKey(Object key, TaskCallback callback) {
        // Keys must be PurchaseKey instances; any other key fails with ClassCastException before a
        // request is sent.
        PurchaseKey pkey = (PurchaseKey)key;
        callback = new TimedCallback(analytics, "Retrieve Recent Purchases (By Category)", callback);
        return cardService.getPurchaseStats(pkey,  callback);
    }

    @Override
    protected final TaskHandle fetchEntity(CachedItem entity,
                                           TaskCallback callback) {
        // This loader only reads by key; per-entity fetching is not supported and always throws.
        throw new UnsupportedOperationException();
    }
}
