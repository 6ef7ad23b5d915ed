/*
 * Keeps one cached result for the subclass's key and keeps it current. setCache starts the first
 * load, wrapped in ResumedCallback so results pass through the fragment's resumed check. onResume
 * catches up with any newer cache state and follows the broadcaster's change callbacks until
 * onPause. loadTask marks a running load and gates refresh, isRefreshing and checkStale, while
 * result and resultHash together let a reused holder whose value was swapped be noticed.
 * Subclasses supply getKey and notifyChanged and may override onResultChanged.
 */
package com.sylatix.incmobile.common.cache;

import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.cache.loader.CallbackRegistry;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Loader;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.paging.ResumedCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;

public abstract class CachedFragment<K, T extends CachedItem<K>> extends BaseSherlockFragment {
    private Loader<K, T> cache;
    private CallbackRegistry broadcaster;
    private TaskHandle loadTask;
    private Holder<T> result;
    /**
     * Identity hash of the held value, not an equals-based hash; 0 after reset or before any
     * result arrives.
     */
    private int resultHash;

    /**
     * Runs on every broadcast while resumed and does the same catch-up as onResume.
     */
    private Callback changeListener = new Callback() {
        @Override
        public final void invoke() {
            checkStale();
            notifyChanged();
        }
    };

    protected final void setBroadcaster(CallbackRegistry broadcaster) {
        this.broadcaster = broadcaster;
    }

    /**
     * getKey must already answer here, because the load starts at once; the cache must be set
     * before refresh, reset or a resume that finds a result.
     */
    protected final void setCache(Loader<K, T> cache) {
        this.cache = cache;
        load(false);
    }

    @Override
    public void onDestroy() {
        // Cancelling drops the pending load so its callbacks are not delivered through this handle
        // after destruction.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        checkStale();
        notifyChanged();

        if (broadcaster != null) {
            broadcaster.addCallback(changeListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (broadcaster != null) {
            broadcaster.removeCallback(changeListener);
        }
    }

    @Override
    public final void refresh() {
        if (loadTask == null) {
            load(true);
            notifyChanged();
        }
    }

    @Override
    public final boolean isRefreshing() {
        // False during the first load, so a full loading view can be told apart from a refresh
        // over data already shown.
        return hasResult() && loadTask != null;
    }

    protected abstract void notifyChanged();

    protected void onResultChanged() {}

    protected final Holder<T> getResult() {
        return result;
    }

    protected abstract K getKey();

    protected final boolean hasResult() {
        return result != null && result.getValue() != null;
    }

    protected final boolean isLoading() {
        return loadTask != null;
    }

    /**
     * The result is forgotten before reloading, so hasResult turns false and the new load counts
     * as a first load, not a refresh.
     */
    protected final void reset() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        result = null;
        resultHash = 0;
        load(false);
        notifyChanged();
    }

    // Reloads when the cache is newer than the held result, otherwise reports a replaced result instance.
    private void checkStale() {
        if (hasResult() && !isLoading()) {
            // Example: a cache context newer than the value's own context gives compareTo > 0 and
            // a fresh load; equal contexts fall through to the identity check.
            if (cache.getContext().compareTo(result.getValue().getContext()) > 0) {
                load(false);
            } else {
                if (resultHash != System.identityHashCode(result.getValue())) {
                    resultHash = System.identityHashCode(result.getValue());
                    onResultChanged();
                }
            }
        }
    }

    private void load(boolean refresh) {
        // false lets the loader answer from what it already holds.
        loadTask = cache.load(getKey(), refresh, new ResumedCallback<>(this, new LoadListener<Holder<T>>() {
            @Override
            public final void onSuccess(Holder<T> result, Timestamp context) {
                loadTask = null;

                CachedFragment.this.result = result;
                resultHash = System.identityHashCode(CachedFragment.this.result.getValue());
                onResultChanged();
                notifyChanged();
            }

            @Override
            public final void onStale(Holder<T> result, Timestamp context) {
                CachedFragment.this.result = result;
                resultHash = System.identityHashCode(CachedFragment.this.result.getValue());
                onResultChanged();
                notifyChanged();
            }

            @Override
            public final void onError(MessageException error) {
                // The previous result is kept, so an error during a refresh leaves the old data
                // visible.
                loadTask = null;
                notifyChanged();
                getHostActivity().showError(error.getLocalizedMessage(), false);
            }
        }));
    }
}
