/*
 * Shows a paged list of past transactions from the purchase history, either for every card or
 * filtered to one card id from the arguments. createArguments writes the two ids that
 * createDataSource later reads to build the cache key. onCreateView builds a row binder that every
 * getItemView call uses, and onDestroyView drops it. The binder shares the list's selected-id set,
 * so rows expanded through it are tracked by the list itself.
 */
package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.cards.StatsRequest;
import com.sylatix.incgenhosted.mobile.model.Transaction;
import com.sylatix.incgenhosted.mobile.widget.SelectedCardController;
import com.sylatix.incmobile.common.cache.DataListFragment;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.paging.PagedSource;

/**
 * Displays the previous purchases for the given account.
 */
public class PurchaseHistoryFragment extends DataListFragment<Transaction> {

    /**
     * Both ids are read back in createDataSource. A filter id of -1 requests every card.
     */
    public static Bundle createArguments(long cpnId, long realCardId) {
        Bundle arguments = new Bundle();
        arguments.putLong("filterByCpnId", cpnId);
        arguments.putLong("realCardId", realCardId);
        return arguments;
    }

    /**
     * Bundle.getLong returns 0 when the key is absent, which is not the -1 no-filter value.
     */
    private long getFilterCpnId() {
        return getArguments().getLong("filterByCpnId");
    }

    @Inject
    private StatsModule service;

    private PurchaseRowBinder rowBinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments().putString("AnalyticsManager.stateName", "Recent Purchases (History)");
        // The hook receives the same filter id and the injected service.
        addHook(new SelectedCardController(this, getFilterCpnId(), service));
    }

    @Override
    protected final PagedSource<Transaction> createDataSource(Bundle arguments) {
        // A filter of -1 means no card filter.
        CompositeKey key;
        // For example, filter 5 with realCardId 5 builds StatsRequest(5, true), filter 7 with
        // realCardId 5 builds StatsRequest(7, false), and -1 builds an empty key.
        if(getFilterCpnId() == -1L) {
            key = new CompositeKey();
        } else {
            StatsRequest request = new StatsRequest(getFilterCpnId(),
                    getFilterCpnId() == getArguments().getLong("realCardId"));
            key = new CompositeKey(request);
        }

        return service.getPurchaseHistory().createPagedList(key, arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binder receives the list's selected ids, so expanding a row marks it as selected in
        // the list. It is rebuilt with each view so that it never outlives the inflater it holds.
        rowBinder = new PurchaseRowBinder(getActivity().getApplicationContext(),
                inflater, getSelectedIds(), service.getProfile());

        View view = inflater.inflate(R.layout.history_list_fragment, container, false);
        TextView summaryText = (TextView) view.findViewById(R.id.summary_text);
        // The summary is a fixed string set once and never changed afterwards.
        summaryText.setText(R.string.purchases_last_days);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Free childviews.
        rowBinder = null;

        super.onDestroyView();
    }

    // =========================================================================
    //  ListFragment
    // =========================================================================

    @Override
    protected final View getItemView(int position, View convertView, ViewGroup parent) {
        // The position indexes directly into the paged data source, and rowBinder must exist, so
        // this only runs while the view does.
        Transaction item = getDataSource().getItem(position);

        return rowBinder.getView(convertView, parent, item);
    }

    @Override
    protected final View createFooterView(ViewGroup parent) {
        // The footer row is inflated against the parent but not attached to it, leaving the list
        // to add it.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_row, parent, false);
    }

    @Override
    protected final int getEmptyTextRes() {
        return R.string.no_purchases;
    }

}
