/*
 * Shows the profile's card accounts as a paged, searchable list. createDataSource wraps the
 * injected module's profile in a FilteredCardList, and getItemView hands each item to a
 * RealCardRowRenderer in expanded mode. The renderer exists only between onCreateView and
 * onDestroyView, so items can be bound only while the view is alive. When a text filter is active,
 * the empty message changes to a no-results text.
 */
package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.adapters.FilteredCardList;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incmobile.common.cache.loader.TextKey;
import com.sylatix.incmobile.common.paging.PagedSource;
import com.sylatix.incmobile.common.cache.DataListFragment;
import com.sylatix.incmobile.common.cache.SearchMenuController;

public class CardListFragment extends DataListFragment<CardAccount>{

    @Inject
    private StatsModule dataProvider;

    private RealCardRowRenderer rowRenderer;

    public CardListFragment() {
        // The search menu hook is added in the constructor, so it is attached before any lifecycle
        // callback runs.
        addHook(new SearchMenuController(this, R.string.search_card));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set on the fragment; without them getArguments() is null
        // and this line throws.
        getArguments().putString("AnalyticsManager.stateName", "My Real Cards");
    }

    @Override
    protected final PagedSource<CardAccount> createDataSource(Bundle savedInstanceState) {
        return new FilteredCardList(dataProvider.getProfile());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // true selects the expanded row layout with purchase and alert counts; it is built here
        // because the renderer's constructor needs getActivity() to be non-null.
        rowRenderer = new RealCardRowRenderer(this, inflater, true, dataProvider.getProfile());
        return inflater.inflate(R.layout.card_list_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dropped with the view, so getItemView must not be called after this point.
        rowRenderer = null;

        super.onDestroyView();
    }

    @Override
    protected final View getItemView(int position, View recycledView, ViewGroup parent) {
        return rowRenderer.bindView(recycledView, parent, getDataSource().getItem(position));
    }

    @Override
    protected final View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.more_row, parent, false);
    }

    @Override
    protected final int getEmptyTextRes() {
        // A non-null TextKey filter means a text search is in effect, so an empty list means no
        // matches rather than no cards.
        if (getDataSource().getFilter(TextKey.class) != null) {
            return R.string.no_search_results;
        }
        else {
            return R.string.no_realcards;
        }
    }
}
