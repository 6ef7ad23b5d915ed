package com.sylatix.incgenhosted.mobile.cards;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.sylatix.incmobile.common.cache.loader.CacheEnvironment;
import com.sylatix.incmobile.common.cache.loader.CacheStore;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Timestamp;

/**
 * Defines in-memory caches and operations for spending data.
 */
@Singleton
public class StatsModule implements CacheEnvironment {
    private CacheStore policy = new StatisticsPolicy();

    private Timestamp session = new Timestamp();

    private UserProfileStore profile = new UserProfileStore(this);

    private VirtualCardListController statistics;

    private VirtualCardController purchases;

    private RuleSetController ruleSets;

    private AlertsController alerts;

    private AlertStatsController alertStats;

    private PurchasesController purchaseStats;

    private PurchaseStatsController purchaseStatsController;

    @Inject
    public void initialize(Injector injector) {
        // The profile is injected before any controller is built, because controllers reach it
        // through getProfile.
        injector.injectMembers(profile);

        this.statistics = new VirtualCardListController(this);
        // Each controller gets its @Inject fields only in the injectMembers call after
        // construction, so its constructor must not use them.
        injector.injectMembers(statistics);
        this.purchases = new VirtualCardController(this);
        injector.injectMembers(purchases);

        // Needs statistics to be built first; after this call purchases and statistics work on one
        // cache.
        purchases.setCache(statistics.getCache());

        this.ruleSets = new RuleSetController(this);
        injector.injectMembers(ruleSets);

        this.alerts = new AlertsController(this);
        injector.injectMembers(alerts);

        this.alertStats = new AlertStatsController(this);
        injector.injectMembers(alertStats);

        this.purchaseStats = new PurchasesController(this);
        injector.injectMembers(purchaseStats);

        this.purchaseStatsController = new PurchaseStatsController(this);
        injector.injectMembers(purchaseStatsController);
    }

    // getters

    public final UserProfileStore getProfile() {
        return profile;
    }

    public final VirtualCardListController getStatistics() {
        return statistics;
    }

    public final VirtualCardController getPurchases() {
        return purchases;
    }

    public final RuleSetController getRuleSets() {
        return ruleSets;
    }

    public final AlertsController getAlerts() {
        return alerts;
    }

    public final AlertStatsController getAlertStats() {
        return alertStats;
    }

    public final PurchasesController getPurchaseStats() {
        return purchaseStats;
    }

    public final PurchaseStatsController getPurchaseStatsController() {
        return purchaseStatsController;
    }

    public final void resetAll() {
        policy.clear();
        profile.reset();
        statistics.reset();
        purchases.reset();
        ruleSets.reset();
        alerts.reset();
        alertStats.reset();
        purchaseStats.reset();
        purchaseStatsController.reset();
    }

    // implementation of CacheEnvironment

    @Override
    public final void invalidate(LoadListener<Void> done) {
        // The session is replaced before storage is cleared, so anything stamped from getContext
        // afterwards carries the new value.
        this.session = new Timestamp();
        statistics.clearStorage();
        purchases.clearStorage();
        ruleSets.clearStorage();
        alerts.clearStorage();
        alertStats.clearStorage();
        purchaseStats.clearStorage();
        purchaseStatsController.clearStorage();
        // Runs last. done is handed to the profile fetch and is notified only when that fetch
        // ends, not when the caches are cleared.
        profile.fetchProfile(done);
    }

    @Override
    public final CacheStore getStore() {
        return policy;
    }

    @Override
    public final Timestamp getContext() {
        return session;
    }
}
