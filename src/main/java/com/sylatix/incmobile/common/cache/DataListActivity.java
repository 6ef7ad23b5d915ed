/*
 * Drives a fragment's FixedListView from a PagedSource. The source is built in onCreate and the
 * adapter in onViewCreated, and both are released again in onDestroyView and onDestroy. Between
 * onResume and onPause a listener redraws the list and passes load errors and refresh state to the
 * hosting activity, which must be a BaseFragmentActivity. Subclasses supply the source and the
 * item, footer and empty views. The ItemAdapter lays out an optional header row, then the items,
 * then one loading or footer row.
 */
package com.sylatix.incmobile.common.cache;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.paging.PagedSource;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;
import com.sylatix.incmobile.common.widget.DelegateFragment;
import com.sylatix.incmobile.common.widget.FixedListView;

/**
 * List fragment working with paged data source.
 *
 * @param <T> Type of item being displayed for user interaction
 */
public abstract class DataListActivity<T> extends BaseSherlockFragment implements DelegateFragment {
    /**
     * Created in onCreate and set to null in onDestroy, so every method that reads it, the
     * adapter's included, must run between those two callbacks.
     */
    private PagedSource<T> dataSource;
    private SelectedIds selectedIds = new SelectedIds();
    /**
     * Only set between onViewCreated and onDestroyView; getAdapter dereferences it, so getAdapter
     * and refreshViews fail outside that span.
     */
    private FixedListView listView;

    private Callback dataObserver = new Callback() {

        @Override
        public final void invoke() {
            refreshViews();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataSource = createDataSource();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        dataSource.saveState(outState);
    }

    @Override
    public void onDestroy() {
        dataSource.clear();
        dataSource = null;

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (FixedListView) view.findViewById(android.R.id.list);
        setAdapter(createAdapter());
    }

    @Override
    public void onDestroyView() {
        // The adapter drops its source listener before it is detached, because once
        // setAdapter(null) runs it can no longer be reached through listView.
        if (getAdapter() != null) {
            getAdapter().unregister();
            setAdapter(null);
        }

        listView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The observer is added first so the refresh below can notify it; the error returned by
        // takeError is discarded, so one left from before the pause is not shown again.
        dataSource.addListener(dataObserver);
        dataSource.takeError();
        dataSource.refresh();
        refreshViews();
    }

    @Override
    public void onPause() {
        super.onPause();

        dataSource.unregister();
        dataSource.removeListener(dataObserver);
    }

    @Override
    public final boolean isRefreshing() {
        return dataSource.getLoadState().isRefreshing();
    }

    @Override
    public final void refresh() {
        dataSource.reload();
    }

    protected ItemAdapter createAdapter() {
        return new ItemAdapter();
    }

    protected final PagedSource<T> getDataSource() {
        return dataSource;
    }

    private ItemAdapter getAdapter() {
        return (ItemAdapter) listView.getListAdapter();
    }

    private void setAdapter(ItemAdapter adapter) {
        listView.setListAdapter(adapter);

        selectedIds.setAdapter(adapter);
    }

    protected final SelectedIds getSelectedIds() {
        return selectedIds;
    }

    protected abstract PagedSource<T> createDataSource();

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected abstract View createFooterView(ViewGroup parent);

    protected abstract View createEmptyView(ViewGroup parent);

    /**
     * Redraws the rows, shows the message of a failed load through the hosting activity, then lets
     * the activity update its refresh indicator.
     */
    protected void refreshViews() {
        getAdapter().notifyDataSetChanged();

        if (dataSource.getLoadState().isFailed()) {
            ((BaseFragmentActivity) getActivity()).showError(dataSource.takeError().getLocalizedMessage(), false);
        }

        ((BaseFragmentActivity) getActivity()).updateRefreshState();
    }

    public final class ItemAdapter extends BaseAdapter implements Callback {
        private View footerView;
        private View emptyView;
        private int headerCount = 0;

        public ItemAdapter() {
            dataSource.addListener(this);
        }

        public final void unregister() {
            dataSource.removeListener(this);
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        public final void addHeader() {
            headerCount = 1;
        }

        @Override
        public final int getCount() {
            // Rows are the header, the items, then one extra row while loading, with a minimum of
            // 1: a header, 3 items and a running load give 1 + 3 + 1 = 5.
            int count = headerCount + dataSource.getCount();

            if (dataSource.getLoadState().isLoading())
                count++;

            return Math.max(count, 1);
        }

        @Override
        public final Object getItem(int position) {
            int itemIndex = position - headerCount;

            return itemIndex >= 0 && itemIndex < dataSource.getCount() ? dataSource.getItem(itemIndex) : null;
        }

        @Override
        public final long getItemId(int position) {
            int itemType = getItemViewType(position);

            // Non-item rows use their negated view type as id, so the header gets -4, the loading
            // row -1 and the footer -2.
            return itemType == 0 ? dataSource.getItemId(position - headerCount) : itemType * -1;
        }

        @Override
        public final int getViewTypeCount() {
            return 5;
        }

        @Override
        public final int getItemViewType(int position) {
            // Types are 4 for the header, 0 for items, 1 for the trailing row while loading and 2
            // otherwise; an idle list with no header and no items still counts one row, typed 2,
            // so it shows the footer.
            return position < headerCount ? 4 : position - headerCount < dataSource.getCount() ? 0 :
                dataSource.getLoadState().isLoading() ? 1 : 2;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final View view;

            switch (getItemViewType(position)) {
            case 0:
                // Items receive the raw list position with the header included, so getItemView
                // must subtract the header itself.
                view = getItemView(position, convertView, parent);
                break;
            case 2:
                if (footerView == null)
                    footerView = createFooterView(parent);

                view = footerView;
                break;
            case 4:
                view = getItemView(position, convertView, parent);
                break;
            default:
                if (emptyView == null)
                    emptyView = createEmptyView(parent);

                view = emptyView;
                break;
            }

            return view;
        }

        @Override
        public final void invoke() {
            notifyDataSetChanged();
        }
    }
}
