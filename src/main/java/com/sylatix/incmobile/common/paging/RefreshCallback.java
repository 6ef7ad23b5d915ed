package com.sylatix.incmobile.common.paging;

import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.LoadState;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.ResultPage;
import com.sylatix.incmobile.common.util.MessageException;

/**
 * Applies the answer of PagedLoader.refresh to a PagedList.
 */
final class RefreshCallback implements LoadListener<ResultPage> {
    final PagedList pagedList;

    RefreshCallback(PagedList pagedList) {
        this.pagedList = pagedList;
    }

    @Override
    public final void onSuccess(ResultPage resultPage, Timestamp context) {
        pagedList.loadTask = null;
        pagedList.syncPoint = context;

        pagedList.items.clear();
        pagedList.items.addAll(resultPage.getEntries());

        pagedList.modelHasMore = resultPage.hasMore();
        pagedList.loadState = LoadState.AVAILABLE_STATE;
        pagedList.notifyListeners();
    }

    @Override
    public final void onStale(ResultPage resultPage, Timestamp context) {
    }

    @Override
    public final void onError(MessageException error) {
        pagedList.loadTask = null;
        pagedList.loadState = pagedList.loadState.withNone();
        pagedList.notifyListeners();
    }
}
