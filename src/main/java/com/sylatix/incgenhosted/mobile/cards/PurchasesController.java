/*
 * Loads purchase history pages through the card service and, after each page is built, copies its
 * total count onto the card being paged. The StatsRequest part of the composite key picks the
 * target: the real card from the profile or the cached virtual card. Filters with a text search,
 * or without a card part, leave the cards untouched.
 */
package com.sylatix.incgenhosted.mobile.cards;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.api.CardService;
import com.sylatix.incgenhosted.mobile.api.TimedCallback;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.Transaction;
import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.TextKey;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.cache.model.Page;
import com.sylatix.incmobile.common.cache.model.ResultPage;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;

/**
 * Loads purchase history pages and records the total purchase count on the
 * card whose history is paged.
 */
public final class PurchasesController extends StatsController<Transaction> {
    private final StatsModule module;

    @Inject
    private AnalyticsManager analytics;

    @Inject
    private CardService cardService;

    PurchasesController(StatsModule module) {
        super("Purchases", module);
        this.module = module;
    }

    @Override
    protected final TaskHandle fetchPage(int offset, int pageSize,
                                         CompositeKey key, TaskCallback<Page<Transaction>> callback) {
        callback = new TimedCallback<Page<Transaction>>(analytics, "Retrieve Recent Purchases (History)", callback);
        return cardService.getPurchases(offset, pageSize, key, callback);
    }

    @Override
    protected final ResultPage<Transaction> buildPage(
            Page<Transaction> page, int offset, CompositeKey filter,
            String namespace) {
        // The base class builds the page first, so the total count used below is the one it
        // computed.
        ResultPage<Transaction> built = super.buildPage(page, offset, filter, namespace);

        // record the count on the card when one card's history is paged without text search
        StatsRequest cardFilter = filter.getPart(StatsRequest.class);
        TextKey textFilter = filter.getPart(TextKey.class);
        if (cardFilter != null && textFilter == null) {
            // Example: a filter holding StatsRequest(42, true) and no TextKey, with a total of 17,
            // passes 17 to raiseRecentPurchasesCount of card 42. findCard returns a stub card when
            // 42 is missing, so no null check is needed.
            if (cardFilter.isReal()) {
                UserProfileStore profile = module.getProfile();
                CardAccount owner = profile.findCard(cardFilter.getId());
                owner.raiseRecentPurchasesCount(built.getTotalCount());
            } else {
                VirtualCardController virtualCards = module.getVirtualCards();
                Holder<VirtualCard> entry = virtualCards.getEntry(Long.valueOf(cardFilter.getId()));
                // A virtual card that is not in the virtual card cache is skipped.
                if (entry != null) {
                    entry.getValue().recordPurchases(built.getTotalCount());
                }
            }
        }
        return built;
    }
}
