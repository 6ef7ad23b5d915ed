/*
 * Pages through alert history via the card service and marks single alerts read with an optimistic
 * local update. markRead changes the alert and the unread counters at once, then runs a chained
 * load whose first step calls the service. On success it only records analytics; on failure it
 * records analytics and restores the alert and counters. The counters live on the owning real card
 * plus the profile total, or on the virtual card controller when the id is not a real card.
 */
package com.sylatix.incgenhosted.mobile.cards;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.api.CardService;
import com.sylatix.incgenhosted.mobile.api.TimedCallback;
import com.sylatix.incgenhosted.mobile.model.Alert;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incmobile.common.cache.loader.ChainedLoadOperation;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.model.Page;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

/**
 * Provides alert history pages and the mark-read operation.
 */
public final class AlertsController extends StatsController<Alert> {

    private final StatsModule module;

    @Inject
    private CardService cardService;

    @Inject
    private AnalyticsManager analytics;

    AlertsController(StatsModule module) {
        super("Alerts", module);
        this.module = module;
        // Cache entries for this namespace are merged with Alert.ViewedMerger from construction
        // on, before any page is fetched.
        getCache().setMerger(new Alert.ViewedMerger());
    }

    @Override
    protected final TaskHandle fetchPage(int offset, int pageSize, CompositeKey key,
                                         TaskCallback<Page<Alert>> callback) {
        // Wraps the given callback so the request is timed and reported to analytics under this
        // label.
        callback = new TimedCallback<Page<Alert>>(analytics, "Retrieve Recent Alerts (History)", callback);
        return cardService.getAlerts(offset, pageSize, key, callback);
    }

    /**
     * Marks alert as viewed locally and saves the status on the server. The
     * local change is reverted if saving fails.
     * @param alert to mark viewed
     * @param callback to notify when status saved
     * @return task handle that can be cancelled
     */
    public final TaskHandle markRead(final Alert alert, LoadListener<Void> callback) {
        alert.setViewed(true);
        final long cpnId = alert.getAlertCpnId();
        // A card id found among the profile's real cards updates that card and the profile total;
        // any other id is treated as a virtual card. Example: a card with 3 unread and a profile
        // total of 5 become 2 and 4, and both are floored at 0.
        if (module.getProfile().hasCard(cpnId)) {
            UserProfileStore profile = module.getProfile();
            CardAccount owner = profile.findCard(cpnId);
            owner.setUnreadAlerts(Math.max(0, owner.getUnreadAlerts() - 1));
            profile.decrementUnreadAlerts();
        } else {
            VirtualCardController virtualCards = module.getVirtualCards();
            virtualCards.decrementCardCount(cpnId);
        }
        ChainedLoadOperation<Void,Void,Void> load = new ChainedLoadOperation<Void,Void,Void>
                (context, module, callback) {

            @Override
            protected final Void convertFirst(Void value) {
                // Runs only when the service call succeeds; the chain yields no value, so null is
                // returned.
                AnalyticsManager.trackServerCall("Mark Alert Read", getStartTime(), true, null);
                return null;
            }

            @Override
            protected final TaskHandle startFirst(TaskCallback<Void> cb) {
                return cardService.markAlertRead(alert.getAlertId(), alert.getAlertCpnId(), cb);
            }

            @Override
            protected final void onFailure(Throwable e) {
                AnalyticsManager.trackServerCall("Mark Alert Read", getStartTime(), false, e);
                // Undoes the optimistic update: viewed is cleared and each counter that was
                // lowered gets 1 back, so 2 and 4 return to 3 and 5.
                alert.setViewed(false);
                long cpnId = alert.getAlertCpnId();
                if (module.getProfile().hasCard(cpnId)) {
                    UserProfileStore profile = module.getProfile();
                    CardAccount owner = profile.findCard(cpnId);
                    owner.setUnreadAlerts(owner.getUnreadAlerts() + 1);
                    profile.incrementUnreadAlerts();
                } else {
                    VirtualCardController vcards = module.getVirtualCards();
                    vcards.incrementCardCount(cpnId);
                }
            }
        };
        load.setAutoFinish(false);
        return load.start();
    }
}
