/*
 * Supplies a list with only the first page of entries from a PagedLoader, with no filtering and no
 * further paging. The constructor starts the load; refresh, called on resume, loads or catches up
 * and joins the broadcaster until unregister. loadTask marks a running request, loadState carries
 * the fetch phase and any error, and syncPoint records the cache time of the shown data, so a
 * newer cache context triggers a reload. Each completed load replaces items and invokes every
 * registered listener.
 */
package com.sylatix.incmobile.common.paging;

import android.os.Bundle;

import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.cache.loader.CallbackRegistry;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.LoadKey;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.LoadState;
import com.sylatix.incmobile.common.cache.loader.PagedLoader;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.model.ResultPage;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.util.MessageException;

import java.util.ArrayList;
import java.util.List;

public final class FirstPageSource<K, T extends CachedItem<K>> implements PagedSource {
    private CallbackRegistry broadcaster;
    final private PagedLoader<K, T> cache;
    /**
     * Both the size requested and the cap applied to each result.
     */
    private final int pageSize;
    private final List<Callback> listeners = new ArrayList<>();
    private TaskHandle loadTask;
    private LoadState loadState;
    private List<Holder<T>> items;
    /**
     * EPOCH before the first success, so any cache context compares as newer once data is
     * available.
     */
    private Timestamp syncPoint;

    /**
     * Broadcasts during a running load are ignored; that load will deliver newer data itself.
     */
    private Callback refreshListener = new Callback() {
        @Override
        public final void invoke() {
            if (loadState.isAvailable() && loadTask == null) {
                syncIfNeeded();
                notifyListeners();
            }
        }
    };

    @Override
    public final Object getItem(int position) {
        return itemAt(position);
    }

    public FirstPageSource(PagedLoader<K, T> cache, int pageSize) {
        this.loadState = LoadState.INITIAL;
        this.items = new ArrayList<>();
        this.syncPoint = Timestamp.EPOCH;
        this.pageSize = pageSize;
        this.cache = cache;
        loadIfNeeded();
    }

    @Override
    public final void saveState(Bundle outState) {

    }

    public final void setBroadcaster(CallbackRegistry broadcaster) {
        this.broadcaster = broadcaster;
    }

    @Override
    public final void clear() {
        // loadState is left as it was, so a later refresh may sync rather than load from scratch.
        listeners.clear();
        items.clear();

        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    @Override
    public final void refresh() {
        loadIfNeeded();

        if (broadcaster != null) {
            broadcaster.addCallback(refreshListener);
        }
    }

    @Override
    public final void unregister() {
        if (broadcaster != null) {
            broadcaster.removeCallback(refreshListener);
        }
    }

    @Override
    public final void addListener(Callback listener) {
        listeners.add(listener);
    }

    @Override
    public final void removeListener(Callback listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Callback listener : listeners) {
            listener.invoke();
        }
    }

    @Override
    public final LoadState getLoadState() {
        return loadState;
    }

    @Override
    public final MessageException takeError() {
        // Returns the error once: the fetch state is cleared after reading, so the next call gives
        // null until another failure.
        MessageException error = null;

        if (loadState.getFetchState() == LoadState.FetchState.FAILED) {
            error = loadState.getError();
            loadState = loadState.withoutFetch();
        }

        return error;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    private T itemAt(int position) {
        return items.get(position).getValue();
    }

    @Override
    public final long getItemId(int position) {
        // Row ids come from getCpnId of the item at that position.
        return itemAt(position).getCpnId();
    }

    @Override
    public final boolean hasMore() {
        // Always false, so the list never asks for more.
        return false;
    }

    @Override
    public final void suspend() {

    }

    private void loadIfNeeded() {
        // No data and no request gives a first load; data present gives only a sync when the cache
        // has moved on; no data with a request running does nothing.
        if (!loadState.isAvailable() && loadTask == null) {
            loadPage(LoadState.FetchState.LOADING, false);
        } else if (loadState.isAvailable()) {
            syncIfNeeded();
        }
    }

    @Override
    public final void loadMore() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void reload() {
        // Before data exists this is a plain first load; afterwards any running request is
        // cancelled and replaced by a forced refresh that keeps current items shown under
        // REFRESHING.
        if (!loadState.isAvailable() && loadTask == null) {
            loadPage(LoadState.FetchState.LOADING, false);
            notifyListeners();
        } else if (loadState.isAvailable()) {
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }

            loadPage(LoadState.FetchState.REFRESHING, true);
            notifyListeners();
        }
    }

    private void syncIfNeeded() {
        // A running request is cancelled so the newer cache state wins; false lets the loader
        // serve from what it holds.
        if (loadState.isAvailable() && cache.getContext().compareTo(syncPoint) > 0) {
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }

            loadPage(LoadState.FetchState.REFRESHING, false);
        }
    }

    @Override
    public final void putFilter(Class filterClass, LoadKey filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removeFilter(Class filterClass) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final LoadKey getFilter(Class filterClass) {
        throw new UnsupportedOperationException();
    }

    private void loadPage(LoadState.FetchState fetchMode, final boolean refresh) {
        // The fetch phase is set before the request so getLoadState reports it while the request
        // runs.
        loadState = loadState.withFetchState(fetchMode);
        // Asks from 0 with pageSize as the second argument and an empty CompositeKey, so no
        // filters apply.
        loadTask = cache.load(0, pageSize, refresh, new CompositeKey(), new LoadListener<ResultPage<T>>() {
            @Override
            public final void onSuccess(ResultPage<T> result, Timestamp context) {
                loadTask = null;

                // Keep only the first page; the trimmed page reports more entries.
                if (result.getSize() > FirstPageSource.this.pageSize) {
                    // Example: pageSize 5 and 8 entries returned keeps entries 0 to 4 and leaves
                    // the total count unchanged.
                    result = new ResultPage<>(result.getEntries().subList(0, pageSize), true, result.getTotalCount());
                }

                items.clear();
                items.addAll(result.getEntries());
                // The context of this result becomes the sync point later compared against the
                // cache.
                syncPoint = context;
                loadState = LoadState.AVAILABLE_STATE;
                notifyListeners();
            }

            @Override
            public final void onStale(ResultPage<T> result, Timestamp context) {
            }

            @Override
            public final void onError(MessageException error) {
                loadTask = null;
                // Items stay as they were; takeError later hands the error over.
                FirstPageSource.this.loadState = loadState.withError(error);
                notifyListeners();
            }
        });
    }
}
