/*
 * Presents the profile store's cards as a paged source, with an optional text filter that keeps
 * cards whose name on card or last four digits contain the filter text, ignoring case. The
 * filtered result is cached in filteredCards. The cache is cleared whenever the filter changes,
 * the provider reports a change, or a reload succeeds, and it is rebuilt on the next getCount or
 * getItem call. With no filter, the provider's list is used directly. Only TextKey filters are
 * accepted, and error handling keeps a pending error until takeError consumes it.
 */
package com.sylatix.incgenhosted.mobile.adapters;

import android.os.Bundle;

import com.sylatix.incgenhosted.mobile.cards.UserProfileStore;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.cache.loader.LoadKey;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.LoadState;
import com.sylatix.incmobile.common.cache.loader.TextKey;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.paging.PagedSource;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * List proxy that marries card list from user profile with a callback for data changes.
 */
public final class FilteredCardList implements PagedSource
{

    /**
     * The data source.
     */
    private UserProfileStore provider;




    /**
     * Standard constructor.
     */
    public FilteredCardList(UserProfileStore provider)
    {
        this.provider = provider;
    }


    @Override
    public void saveState(Bundle outState) {

    }


    @Override
    public void clear() {

        // Drops the registered listeners only. The provider callback stays attached until
        // unregister is called.
        listeners.clear();

    }

    @Override
    public void refresh() {


        // refresh() attaches reloadListener to the provider and unregister() detaches it. Provider
        // changes reach listeners only while it is attached.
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
            // The provider's cards may have changed, so the filtered list is built again.
            filteredCards = null;
            // Listeners are notified after the cache is cleared, so any count they read comes from
            // a freshly built list.
            notifyListeners();
        }
    };




    @Override
    public void addListener (Callback listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener (Callback listener)
    {
        listeners.remove(listener);
    }

    private void notifyListeners()
    {
        for (Callback listener : listeners)
            listener.invoke();
    }


















    /**
     * Combined load state.
     */
    @Override
    public LoadState getLoadState() {
        // Attaches a pending error to the provider state until takeError consumes it.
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
        // Reads and clears in one call, so a second call returns null until another load fails.
        MessageException value = pendingError;
        pendingError = null;
        return value;
    }



    @Override
    public boolean hasMore() {
        // The provider supplies every card at once, so there is never a further page.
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

        provider.load(new LoadListener() {
            @Override
            public void onSuccess (Object result, Timestamp timestamp)
            {
                // The cache is cleared before listeners run, so they see a list filtered from the
                // newly loaded cards.
                filteredCards = null;
                notifyListeners();
            }
            @Override
            public void onStale (Object result, Timestamp timestamp) {}
            @Override
            public void onError (MessageException error)
            {
                // The error is stored before notification so that getLoadState reports it to
                // listeners. An unconsumed older error is overwritten.
                pendingError = error;
                notifyListeners();
            }
        });

        // Notifies as soon as the load is requested, in addition to the later success or error
        // notification.
        notifyListeners();
    }




    @Override
    public void putFilter (Class type, LoadKey value)
    {
        if (type == TextKey.class) {

            // An equal filter changes nothing and sends no notification. The value must be a
            // TextKey, otherwise the cast throws ClassCastException. Passing null while a filter
            // is set clears the filter.
            if (filter == null || ! filter.equals(value)) {
                filter = (TextKey) value;
                filteredCards = null;
                notifyListeners();
            }

        } else {
            // Any filter type other than TextKey is rejected.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void removeFilter (Class type)
    {
        // Unlike putFilter, other types, or having no filter set, are silently ignored.
        if (type == TextKey.class && filter != null) {
            filter = null;
            filteredCards = null;
            notifyListeners();
        }
    }

    /**
     * Text filter.
     */
    private TextKey filter;

    @Override
    public LoadKey getFilter (Class type)
    {
        // Returns null for any type other than TextKey.
        return type == TextKey.class ? filter : null;
    }




    @Override
    public int getCount()
    {
        // May build and cache the filtered list as a side effect.
        return filterCards().size();
    }

    /**
     * Filtered list.
     */
    private List<CardAccount> filteredCards;


    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return cardAt(position);
    }

    @Override
    public long getItemId(int position) {
        return cardAt(position).getId();
    }



    private CardAccount cardAt (int position)
    {
        // Uses the same list as getCount, so positions match the count.
        return filterCards().get(position);
    }










    /**
     * Constructs an up-to-date list of filtered cards.
     */
    private List<CardAccount> filterCards ()
    {
        // Without a filter, the provider's list is returned live and nothing is cached.
        if (filter == null)  // no filter
            return provider.getCards();

        else {
            if (filteredCards != null)  // filtered and cached
                return filteredCards;
            else {
                // filtered and not cached
                filteredCards = new LinkedList<CardAccount>(provider.getCards());

                // The filter text is uppercased once using the default locale. For example, "vis"
                // becomes "VIS".
                String key = filter.getValue().toUpperCase(Locale.getDefault());
                Iterator<CardAccount> iterator = filteredCards.iterator();

                while(iterator.hasNext()) {

                    CardAccount card = iterator.next();
                    // A card is removed only when neither field contains the key. A name of "Visa
                    // Travel" matches "VIS", and last four digits of "4821" match "82". An empty
                    // filter text keeps every card.
                    if (! StringUtils.toUpper(card.getNameOnCard()).contains(key) &&
                            ! StringUtils.toUpper(card.getCardLastFour()).contains(key))
                        iterator.remove();
                }

                return filteredCards;
            }
        }
    }



}
