/*
 * Builds and owns every spending-data loader plus the profile store, and serves as their shared
 * cache environment with one store policy and one session timestamp. Guice calls initialize after
 * construction, and the getters return null until then. resetAll wipes everything, including the
 * profile. invalidate starts a new session, empties each loader's storage and refetches the
 * profile, reporting to the given listener.
 */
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
    /**
     * Sized by StatisticsPolicy, so each budget snapshot counts 5 toward the store and other
     * entries use default sizing.
     */
    private CacheStore policy = new StatisticsPolicy();

    /**
     * Current session context handed out by getContext; invalidate replaces it with a fresh
     * Timestamp.
     */
    private Timestamp session = new Timestamp();

    private UserProfileStore profile = new UserProfileStore(this);

    private VirtualCardListController virtualCardList;

    private VirtualCardController virtualCards;

    private RuleSetController ruleSets;

    private AlertsController alerts;

    private AlertStatsController alertStats;

    private PurchasesController purchaseHistory;

    private PurchaseStatsController purchaseStatsController;

    @Inject
    public void initialize(Injector injector) {
        // Each object is built with this module first and then given its injected members, so
        // injected services are absent while its constructor runs.
        injector.injectMembers(profile);

        this.virtualCardList = new VirtualCardListController(this);
        injector.injectMembers(virtualCardList);
        this.virtualCards = new VirtualCardController(this);
        injector.injectMembers(virtualCards);

        // Needs virtualCardList to be built first; after this call virtualCards and virtualCardList
        // work on one cache.
        virtualCards.setCache(virtualCardList.getCache());

        this.ruleSets = new RuleSetController(this);
        injector.injectMembers(ruleSets);

        this.alerts = new AlertsController(this);
        injector.injectMembers(alerts);

        this.alertStats = new AlertStatsController(this);
        injector.injectMembers(alertStats);

        this.purchaseHistory = new PurchasesController(this);
        injector.injectMembers(purchaseHistory);

        this.purchaseStatsController = new PurchaseStatsController(this);
        injector.injectMembers(purchaseStatsController);
    }

    // getters

    public final UserProfileStore getProfile() {
        return profile;
    }

    public final VirtualCardListController getVirtualCardList() {
        return virtualCardList;
    }

    public final VirtualCardController getVirtualCards() {
        return virtualCards;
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

    public final PurchasesController getPurchaseHistory() {
        return purchaseHistory;
    }

    public final PurchaseStatsController getPurchaseStatsController() {
        return purchaseStatsController;
    }

    public final void resetAll() {
        // Requires initialize to have run, since every controller field is null before that.
        // Unlike invalidate, it also resets the profile and clears the store policy.
        policy.clear();
        profile.reset();
        virtualCardList.reset();
        virtualCards.reset();
        ruleSets.reset();
        alerts.reset();
        alertStats.reset();
        purchaseHistory.reset();
        purchaseStatsController.reset();
    }

    // implementation of CacheEnvironment

    @Override
    public final void invalidate(LoadListener<Void> done) {
        // The new Timestamp is set before storage is cleared and the profile refetched, so
        // anything read through getContext afterwards, such as snapshots saved by
        // RuleSetController, carries the new session.
        this.session = new Timestamp();
        virtualCardList.clearStorage();
        virtualCards.clearStorage();
        ruleSets.clearStorage();
        alerts.clearStorage();
        alertStats.clearStorage();
        purchaseHistory.clearStorage();
        purchaseStatsController.clearStorage();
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
