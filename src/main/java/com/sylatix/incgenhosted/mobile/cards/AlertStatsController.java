/*
 * Fetches recent-alert statistics grouped by type through the card service, keyed by a
 * PurchaseKey, and wraps each request in a timer reported to analytics. The KeyedLoader machinery
 * calls fetchByKey; single-entity fetches are refused.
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
 * Loads alert statistics by type.
 */
public final class AlertStatsController extends KeyedLoader {

    @Inject
    private CardService cardService;

    @Inject
    private AnalyticsManager analytics;

    AlertStatsController(StatsModule module) {
        super("AlertStats", module);
    }

    @Override
    protected final TaskHandle fetchByKey(Object key, TaskCallback callback) {
        // Keys must be PurchaseKey instances; any other type fails here with ClassCastException.
        PurchaseKey pkey = (PurchaseKey)key;
        callback = new TimedCallback(analytics, "Retrieve Recent Alerts (By Type)", callback);
        return cardService.getAlertStats(pkey, callback);
    }

    @Override
    protected final TaskHandle fetchEntity(CachedItem entity, TaskCallback callback) {
        // Statistics can only be loaded by key, so any per-entity fetch fails.
        throw new UnsupportedOperationException();
    }
}
