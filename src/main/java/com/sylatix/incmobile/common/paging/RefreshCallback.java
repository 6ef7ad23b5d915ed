/*
 * Receives the answer to PagedList's syncIfNeeded refresh and writes it straight into the list's
 * package-visible fields. A success replaces all items and moves the sync point, a stale answer is
 * ignored, and an error is recorded in the load state; the two handled cases end by notifying the
 * list's listeners.
 */
package com.sylatix.incmobile.common.paging;

import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.LoadState;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.model.ResultPage;
import com.sylatix.incmobile.common.util.MessageException;

final class RefreshCallback<K, T extends CachedItem<K>> implements LoadListener<ResultPage<T>> {
    final PagedList<K, T> pagedList;

    RefreshCallback(PagedList<K, T> pagedList) {
        this.pagedList = pagedList;
    }

    @Override
    public final void onSuccess(ResultPage<T> resultPage, Timestamp context) {
        pagedList.loadTask = null;
        // The refreshed page stands for the whole list, so its context becomes the new sync point.
        pagedList.syncPoint = context;

        pagedList.items.clear();
        pagedList.items.addAll(resultPage.getEntries());

        pagedList.modelHasMore = resultPage.hasMore();
        pagedList.loadState = LoadState.AVAILABLE_STATE;
        pagedList.notifyListeners();
    }

    @Override
    public final void onStale(ResultPage<T> resultPage, Timestamp context) {
    }

    @Override
    public final void onError(MessageException error) {
        pagedList.loadTask = null;
        pagedList.loadState = pagedList.loadState.withError(error);
        pagedList.notifyListeners();
    }
}
