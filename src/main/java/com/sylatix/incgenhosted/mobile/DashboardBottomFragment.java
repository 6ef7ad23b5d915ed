/*
 * A dashboard list of recent purchases built on EmptyAwareAdapter. createDataSource supplies pages
 * from StatsModule's purchase history, getItemView binds each Transaction through a
 * PurchaseRowBinder, and getEmptyMessageId names the text shown when there are none. The More
 * button and the purchases menu item both start PurchasesActivity with the same ids. rowBinder,
 * titleText and moreButton are set only while the view exists: they are created in onCreateView
 * and onViewCreated and cleared in onDestroyView.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.Transaction;
import com.sylatix.incgenhosted.mobile.widget.EmptyAwareAdapter;
import com.sylatix.incmobile.common.paging.PagedSource;

/**
 * Dashboard list of recent purchases.
 */
public final class DashboardBottomFragment extends EmptyAwareAdapter<Transaction> {

    /**
     * Supplies the profile for the row binder and the purchase history for the list.
     */
    @Inject
    private StatsModule service;

    private TextView titleText;
    private Button moreButton;
    private PurchaseRowBinder rowBinder;

    /**
     * Arguments must be set before the fragment is attached, so the constructor is the place.
     * Enabling the options menu is what makes onCreateOptionsMenu run.
     */
    public DashboardBottomFragment() {
        setArguments(new Bundle());

        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here because it needs the inflater. getItemView assumes it is non-null, which
        // holds only between onCreateView and onDestroyView. The application context keeps the
        // binder from holding the activity.
        rowBinder = new PurchaseRowBinder(getActivity().getApplicationContext(),
                inflater, getSelectedIds(), service.getProfile());

        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // container only supplies layout parameters.
        return inflater.inflate(R.layout.dashboard_list_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = (TextView) view.findViewById(R.id.title_text);
        // Both views are looked up in the layout inflated in onCreateView, which must contain
        // these ids.
        moreButton = (Button) view.findViewById(R.id.more_button);
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The More button and the menu item both open PurchasesActivity with the same -1,
                // -1 ids.
                Intent intent = PurchasesActivity.createIntent(getActivity().getApplicationContext(),
                        -1L, -1L);
                startActivity(intent);
            }
        });

        // The title is set in code on every view creation, so a recreated view gets it again.
        titleText.setText(getString(R.string.purchases_dashboard_title));
    }

    @Override
    public final void onDestroyView() {
        // Free childviews.
        this.titleText = null;
        this.moreButton = null;
        // Cleared before super so nothing keeps the old inflater or views after the view is gone.
        this.rowBinder = null;

        // The framework's own teardown runs after the references are dropped.
        super.onDestroyView();
    }


    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The inflated menu must contain menu_item_purchases for onOptionsItemSelected to react.
        inflater.inflate(R.menu.purchases, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the purchases item is handled here; all others return whatever the superclass
        // decides.
        if(item.getItemId() == R.id.menu_item_purchases) {
            Context context = getActivity().getApplicationContext();
            Intent intent = PurchasesActivity.createIntent(context, -1L, -1L);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected final PagedSource<Transaction> createDataSource() {
        // The dashboard shows only the recent purchases source, not the filtered history.
        return service.getPurchaseHistory().createPager();
    }

    @Override
    protected final View getItemView(int position, View convertView, ViewGroup parent) {
        // The row binder is used as it stands, so this runs only while the view exists.
        Transaction item = getDataSource().getItem(position);
        return rowBinder.getView(convertView, parent, item);
    }

    @Override
    protected final int getEmptyMessageId() {
        return R.string.no_purchases;
    }
}
