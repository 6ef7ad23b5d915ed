package com.sylatix.incgenhosted.mobile.cards;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.api.CardService;
import com.sylatix.incgenhosted.mobile.api.TimedCallback;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.PurchaseKey;
import com.sylatix.incmobile.common.cache.loader.KeyedLoader;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

/**
 * Read/write access to rule sets (budget snapshots).
 */
public final class RuleSetController extends KeyedLoader {
    @Inject
    private CardService cardService;

    @Inject
    private AnalyticsManager analytics;

    RuleSetController(StatsModule module) {
        super("RuleSet", module);
        // Called in the constructor so it takes effect before any rule set is loaded.
        disableRefresh();
    }

    @Override
    protected final TaskHandle fetchByKey(Object key, TaskCallback callback) {
        PurchaseKey pkey = (PurchaseKey)key;
        // isReal selects both the analytics label and the real/virtual flag sent to the service.
        callback = new TimedCallback(analytics, pkey.isReal() ? "Retrieve Real Card Controls" : "Retrieve Virtual Card Controls", callback);
        return cardService.getRuleSet(pkey.getCpnId(), pkey.isReal(), callback);
    }

    @Override
    protected final TaskHandle fetchEntity(CachedItem entity,
                                           TaskCallback callback) {
        BudgetSnapshot snapshot = (BudgetSnapshot)entity;
        String name = snapshot.getKey().isReal()
                ? "Save Real Card Controls"
                : "Save Virtual Card Controls";
        // ControlsCallback hands the caller null on success, so the server's reply to a save is
        // never passed on.
        callback = new TimedCallback(analytics, name, new ControlsCallback(this, callback));
        return cardService.setRuleSet(snapshot.getKey().getCpnId()
                        , snapshot.getKey().isReal(), snapshot,
                callback);
    }

    // caches the snapshot locally without a service call
    final void saveSnapshot(BudgetSnapshot snapshot) {
        // The caller sets the key first, because cacheEntry keys the snapshot by it and
        // fetchEntity later reads the card id and real flag from it.
        snapshot.setContext(getContext());
        cacheEntry(snapshot.getKey(), snapshot);
    }
}
