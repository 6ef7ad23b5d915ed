package com.sylatix.incgenhosted.mobile.cards;

import android.os.Bundle;

import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.TimedPagedLoader;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.paging.FirstPageSource;
import com.sylatix.incmobile.common.paging.PagedList;
import com.sylatix.incmobile.common.paging.PagedSource;

/**
 * Base class for paged history loaders. Pagers created here report to the
 * user profile store.
 */
public abstract class StatsController<T extends CachedItem<Long>>
        extends TimedPagedLoader<Long, T> {
    private final StatsModule module;

    // page size passed to pagers created by createPager()
    private int pagerPageSize = 2;

    protected StatsController(String namespace, StatsModule module) {
        super(namespace, module);
        this.module = module;
    }

    /**
     * Sets the page size passed to pagers created by createPager() to 1.
     */
    protected final void useSingleItemPager() {
        // Affects only pagers created afterwards. Pagers already returned by createPager keep the
        // page size they were built with.
        this.pagerPageSize = 1;
    }

    public final PagedSource<T> createPagedList(CompositeKey key,
                                                Bundle args) {
        PagedList<Long, T> list = new PagedList<Long, T>(this, key, args);
        // Paged lists and first-page pagers both get the shared profile store as broadcaster.
        list.setBroadcaster(module.getProfile());
        return list;
    }

    public final PagedSource<T> createPager() {
        FirstPageSource<Long, T> pager = new FirstPageSource<Long, T>(this, pagerPageSize);
        pager.setBroadcaster(module.getProfile());
        return pager;
    }
}
