package com.sylatix.incmobile.common.paging;

import android.os.Bundle;

import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.cache.loader.LoadState;
import com.sylatix.incmobile.common.util.MessageException;

/**
 * List that loads page by page, keeps its progress in a LoadState, and is filtered through
 * FilterHost.
 */
public interface PagedSource<T> extends FilterHost {
    long getItemId(int index);

    void clear();

    void saveState(Bundle outState);

    T getItem(int position);

    /**
     * Called as the screen resumes: catches up with the cache and follows its change broadcasts.
     */
    void refresh();

    /**
     * Called as the screen pauses: stops following the change broadcasts that refresh() began.
     */
    void unregister();

    void addListener(Callback listener);

    void removeListener(Callback listener);

    int getCount();

    LoadState getLoadState();

    /**
     * Returns the last failure, or null when there is none.
     */
    MessageException takeError();

    boolean hasMore();

    void loadMore();

    void suspend();

    void reload();
}
