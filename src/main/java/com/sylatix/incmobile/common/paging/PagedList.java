/*
 * Keeps a filterable list that grows ten entries at a time from a PagedLoader and survives state
 * saves. Loads go through loadRange, whose callbacks replace, fill or append items; resumes and
 * cache broadcasts go through syncIfNeeded, which asks the loader to refresh the whole current
 * list and hands the answer to RefreshCallback. loadTask, loadState, items, syncPoint and
 * modelHasMore are package-visible because RefreshCallback writes them. A filter change resets the
 * state and starts again from the first range, and each change ends by invoking the registered
 * listeners.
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
import com.sylatix.incmobile.common.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public final class PagedList<K, T extends CachedItem<K>> implements PagedSource {
    private CallbackRegistry broadcaster;
    final private PagedLoader<K, T> cache;

    private final List<Callback> listeners = new ArrayList<>();
    /**
     * Non-null only while a request runs; each path that starts a request either cancels the old
     * one or checks that none runs.
     */
    TaskHandle loadTask;
    LoadState loadState;
    List<Holder<T>> items;
    /**
     * Cache time of the last load that began at 0; later ranges do not move it.
     */
    Timestamp syncPoint;
    boolean modelHasMore;
    CompositeKey filters;
    /**
     * Set by suspend and cleared by reload or a filter change, it hides hasMore without losing
     * modelHasMore.
     */
    private boolean suspendHasMore = false;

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

    public PagedList(PagedLoader<K, T> cache, CompositeKey defaultFilters, Bundle savedInstanceState) {
        this.loadState = LoadState.INITIAL;
        this.items = new ArrayList<>();
        this.syncPoint = Timestamp.EPOCH;
        this.modelHasMore = false;
        this.filters = new CompositeKey();

        this.cache = cache;
        filters = defaultFilters.copy();

        if (savedInstanceState != null) {
            // Reads back exactly the keys saveState writes under "model".
            Bundle listState = savedInstanceState.getBundle("model");
            loadState = (LoadState) listState.getSerializable("state");
            modelHasMore = listState.getBoolean("modelHasMore");
            suspendHasMore = listState.getBoolean("suspendHasMore");
            syncPoint = (Timestamp) listState.getSerializable("syncPoint");
            filters = (CompositeKey) listState.getSerializable("filters");

            List<T> modelItems = (List<T>) listState.getSerializable("modelItems");
            items = new ArrayList<>(modelItems.size());

            for (T modelItem : modelItems) {
                // Restored values are looked up by key in the loader's cache and put there when
                // absent, so each item uses the holder the cache returns.
                Holder<T> cachedItem = cache.getCache().get(modelItem.getKey());

                if (cachedItem == null) {
                    cachedItem = cache.getCache().put(modelItem.getKey(), modelItem);
                }

                items.add(cachedItem);
            }
        }

        // A restored state saved as available leads to a sync rather than a new first load.
        ensureLoaded();
    }

    @Override
    public final void saveState(Bundle outState) {
        Bundle listState = new Bundle();
        // Saved through withNone rather than as is; after restore loadTask is null, so
        // ensureLoaded decides from this value alone.
        listState.putSerializable("state", loadState.withNone());
        listState.putBoolean("modelHasMore", modelHasMore);
        listState.putBoolean("suspendHasMore", suspendHasMore);
        listState.putSerializable("syncPoint", syncPoint);
        listState.putSerializable("filters", filters);

        // Only values are saved; the constructor rebuilds holders from the cache.
        ArrayList<T> modelItems = new ArrayList<>(items.size());

        for (Holder<T> item : items) {
            modelItems.add(item.getValue());
        }

        listState.putSerializable("modelItems", modelItems);
        outState.putBundle("model", listState);
    }

    public final void setBroadcaster(CallbackRegistry broadcaster) {
        this.broadcaster = broadcaster;
    }

    /**
     * Unlike clear, this resets paging, sync point and load state while keeping listeners and
     * filters, so the next load is a fresh first range.
     */
    private void clearState() {
        items.clear();
        modelHasMore = false;
        suspendHasMore = false;
        syncPoint = Timestamp.EPOCH;
        loadState = LoadState.INITIAL;

        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    @Override
    public final void clear() {
        // Keeps loadState, filters and modelHasMore; only listeners, items and any running request
        // go.
        listeners.clear();
        items.clear();

        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    @Override
    public final void refresh() {
        ensureLoaded();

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

    void notifyListeners() {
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
        return itemAt(position).getCpnId();
    }

    @Override
    public final boolean hasMore() {
        // Example: modelHasMore true after suspend gives false, and reload lifts the suspension
        // again.
        return modelHasMore && !suspendHasMore && !loadState.isFailed();
    }

    @Override
    public final void suspend() {
        this.suspendHasMore = true;
    }

    private void ensureLoaded() {
        if (!loadState.isAvailable() && loadTask == null) {
            // The first range is entries 0 to 10.
            loadRange(0, 10, LoadState.FetchState.LOADING, false);
        } else if (loadState.isAvailable()) {
            syncIfNeeded();
        }
    }

    @Override
    public final void loadMore() {
        // Example: with 10 items this requests 10 to 20; nothing happens while a request runs or
        // before data exists.
        if (loadState.isAvailable() && loadTask == null) {
            loadRange(getCount(), getCount() + 10, LoadState.FetchState.LOADING, false);
        }
    }

    @Override
    public final void reload() {
        // Cleared first so a suspended list can page again after reloading.
        suspendHasMore = false;

        // Without data this is a first load; with data, any request is cancelled and a forced
        // first range replaces the items under REFRESHING, which also cuts the list back to its
        // first ten.
        if (!loadState.isAvailable() && loadTask == null) {
            loadRange(0, 10, LoadState.FetchState.LOADING, false);
            notifyListeners();
        } else if (loadState.isAvailable()) {
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }

            loadRange(0, 10, LoadState.FetchState.REFRESHING, true);
            notifyListeners();
        }
    }

    private void syncIfNeeded() {
        if (loadState.isAvailable() && cache.getContext().compareTo(syncPoint) > 0) {
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }

            loadState = loadState.withFetchState(LoadState.FetchState.REFRESHING);

            // The current items and modelHasMore go to the loader as one page with -1 as total
            // count; the reply replaces items through RefreshCallback.
            ResultPage<T> resultPage = new ResultPage<>(items, modelHasMore, -1);
            loadTask = cache.refresh(resultPage, filters, new RefreshCallback<K, T>(this));
        }
    }

    @Override
    public final void putFilter(Class filterClass, LoadKey filter) {
        // Only a real change, with setPart returning true, resets the list; setting an equal
        // filter keeps it.
        if (filters.setPart(filterClass, filter)) {
            clearState();
            loadRange(0, 10, LoadState.FetchState.LOADING, false);
            notifyListeners();
        }
    }

    @Override
    public final void removeFilter(Class filterClass) {
        if (filters.removePart(filterClass)) {
            clearState();
            loadRange(0, 10, LoadState.FetchState.LOADING, false);
            notifyListeners();
        }
    }

    @Override
    public final LoadKey getFilter(Class filterClass) {
        return filters.getPart(filterClass);
    }

    private void loadRange(final int start, int end, LoadState.FetchState fetchMode, final boolean refresh) {
        loadState = loadState.withFetchState(fetchMode);
        loadTask = cache.load(start, end, refresh, filters, new LoadListener<ResultPage<T>>() {
            @Override
            public final void onSuccess(ResultPage<T> result, Timestamp context) {
                loadTask = null;

                // Only a load from 0 updates syncPoint, so fetching a later page cannot mark first
                // entries loaded earlier as current.
                if (start == 0) {
                    PagedList.this.syncPoint = context;
                }

                // A forced load replaces everything; only reload asks for one.
                if (refresh) {
                    items.clear();
                    items.addAll(result.getEntries());
                } else {
                    List<Holder<T>> newEntries = result.getEntries();

                    if (items.isEmpty()) {
                        items.addAll(newEntries);
                    } else {
                        // Append only entries whose key is not already in the list.
                        List<Holder<T>> currentNewEntries = new ArrayList<>();

                        for (Holder<T> newEntry : newEntries) {
                            boolean founded = false;

                            for (Holder<T> item : items) {
                                // Keys compare with a null-safe equals. Example: items A, B, C and
                                // new entries B, D append only D; each new entry scans the whole
                                // list.
                                if (ObjectUtils.equalsNullSafe(item.getValue().getKey(), newEntry.getValue().getKey())) {
                                    founded = true;
                                    break;
                                }
                            }

                            if (!founded) {
                                currentNewEntries.add(newEntry);
                            }
                        }

                        items.addAll(currentNewEntries);
                    }
                }

                PagedList.this.modelHasMore = result.hasMore();
                PagedList.this.loadState = LoadState.AVAILABLE_STATE;
                notifyListeners();
            }

            @Override
            public final void onStale(ResultPage<T> result, Timestamp context) {
                // Stale results fill only an empty list, shown as AVAILABLE_LOADING while loadTask
                // stays set for the final answer.
                if (start == 0) {
                    PagedList.this.syncPoint = context;
                }

                if (items.isEmpty()) {
                    // The stale page's own list becomes items.
                    PagedList.this.items = result.getEntries();
                    PagedList.this.modelHasMore = result.hasMore();
                    PagedList.this.loadState = LoadState.AVAILABLE_LOADING;

                    notifyListeners();
                }
            }

            @Override
            public final void onError(MessageException error) {
                loadTask = null;
                // Items stay; takeError returns the error once, and hasMore is false while the
                // state is failed.
                PagedList.this.loadState = loadState.withError(error);
                notifyListeners();
            }
        });
    }
}
