/*
 * Presents the profile store's card list as a paged source that shows no more than the first two
 * cards. It reads the cards straight from the provider on every call, so there is no local list to
 * keep in sync. Listeners added through addListener are notified when the provider callback fires,
 * when a reload succeeds or fails, and once more right after a reload is requested. A load error
 * is held in pendingError and merged into getLoadState until takeError consumes it. Paging is a
 * no-op, and all three filter methods throw.
 */
package com.sylatix.incgenhosted.mobile.adapters;

import android.os.Bundle;

import com.sylatix.incgenhosted.mobile.cards.UserProfileStore;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.cache.loader.LoadKey;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.LoadState;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.paging.PagedSource;
import com.sylatix.incmobile.common.util.MessageException;

import java.util.ArrayList;
import java.util.List;

public final class CardPreviewList implements PagedSource {
    private UserProfileStore provider;

    @Override
    public Object getItem(int position) {
        return cardAt(position);
    }

    public CardPreviewList(UserProfileStore provider) {
        this.provider = provider;
    }

    @Override
    public void saveState(Bundle outState) {

    }


    @Override
    public void clear() {

        // Only the registered listeners are dropped. The provider callback stays attached until
        // unregister is called.
        listeners.clear();

    }

    @Override
    public void refresh() {


        // refresh() attaches reloadListener to the provider and unregister() detaches it.
        provider.addCallback(reloadListener);

    }

    @Override
    public void unregister() {

        provider.removeCallback(reloadListener);

    }


    /**
     * Changed data listeners.
     */
    private List<Callback> listeners = new ArrayList<Callback>();

    /**
     * Change listener being observed.
     */
    private Callback reloadListener = new Callback() {
        @Override
        public void invoke ()
        {
            // Provider changes are passed straight on, because counts and items are always read
            // live from the provider.
            notifyListeners();
        }
    };




    @Override
    public void addListener (Callback listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener (Callback listener) {
        listeners.remove(listener);
    }

    private void notifyListeners()
    {
        // Listeners are called in the order they were added. A listener must not add or remove
        // listeners inside invoke, or the ArrayList iterator throws
        // ConcurrentModificationException.
        for (Callback listener : listeners)
            listener.invoke();
    }

    @Override
    public LoadState getLoadState() {
        // While an error is pending, it is attached to the provider's state with withError. It
        // stays in the returned state until takeError clears it.
        return pendingError == null ? provider.getState() : provider.getState().withError(pendingError);
    }

    /**
     * An error pending resolution.
     */
    private MessageException pendingError;



    /**
     * Returns a pending load error and consumes it.
     */
    @Override
    public MessageException takeError ()
    {
        MessageException value = pendingError;
        pendingError = null;
        return value;
    }

    @Override
    public int getCount() {
        // Caps the count at two. Five cards give 2, one card gives 1, and an empty list gives 0.
        return Math.min(provider.getCards().size(), 2);
    }

    private CardAccount cardAt (int position)
    {
        // Indexes the provider's current list directly, so positions refer to whatever the store
        // holds at the moment of the call.
        return provider.getCards().get(position);
    }


    @Override
    public long getItemId(int position) {
        return cardAt(position).getId();
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void suspend() {

    }

    @Override
    public void loadMore() {

    }


    @Override
    public void reload() {

        // Success and error both notify listeners, and stale results are ignored.
        provider.load(new LoadListener() {
            @Override
            public void onSuccess (Object result, Timestamp timestamp)
            {
                notifyListeners();
            }
            @Override
            public void onStale (Object result, Timestamp timestamp) {}
            @Override
            public void onError (MessageException error)
            {
                // The error is stored before listeners run, so listeners that query getLoadState
                // during notification already see it. A newer error replaces one that has not yet
                // been taken.
                pendingError = error;
                notifyListeners();
            }
        });

        // Listeners are told about the reload as soon as it is requested, in addition to the
        // success or error notification.
        notifyListeners();
    }





    /**
     * Unimplemented.
     */
    @Override
    public void putFilter (Class type, LoadKey value)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unimplemented.
     */
    @Override
    public void removeFilter (Class type)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public LoadKey getFilter (Class type)
    {
        throw new UnsupportedOperationException();
    }
}
