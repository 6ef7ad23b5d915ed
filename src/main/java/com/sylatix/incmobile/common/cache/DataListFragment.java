/*
 * Shows a PagedSource in the base fragment's list and switches between a progress view, the list
 * and an empty text according to the source's load state. The source is created in onCreate from
 * the saved bundle and cleared in onDestroy. The ContentAdapter lives from onViewCreated to
 * onDestroyView, and a listener calls updateViews only between onResume and onPause. Registered
 * LifecycleHooks get the lifecycle and menu callbacks in the order they were added, and the filter
 * methods pass straight to the source. The hosting activity must be a BaseFragmentActivity.
 */
package com.sylatix.incmobile.common.cache;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.cache.loader.LoadKey;
import com.sylatix.incmobile.common.cache.loader.LoadState;
import com.sylatix.incmobile.common.paging.FilterHost;
import com.sylatix.incmobile.common.paging.PagedSource;
import com.sylatix.incmobile.common.widget.BaseFragment;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * List fragment showing the items of a paged data source, together with progress and empty views.
 *
 * @param <T> Type of element being displayed in list
 */
public abstract class DataListFragment<T> extends BaseFragment implements FilterHost {
    private PagedSource<T> dataSource;

    /**
     * A hook only sees callbacks that run after it is added, so one added after onCreate never
     * gets its onCreate call; the list is emptied in onDestroy.
     */
    private List<LifecycleHook> hooks = new ArrayList<LifecycleHook>();
    private SelectedIds selectedIds = new SelectedIds();

    private TextView emptyView;
    private View progressView;

    private Callback dataObserver = new Callback() {

        @Override
        public final void invoke() {
            updateViews();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataSource = createDataSource(savedInstanceState);

        for (LifecycleHook hook : hooks)
            hook.onCreate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        dataSource.saveState(outState);
    }

    @Override
    public void onDestroy() {
        // Hooks are told before the source is cleared and dropped, so they can still use it during
        // onDestroy.
        for (LifecycleHook hook : hooks)
            hook.onDestroy();

        hooks.clear();

        dataSource.clear();
        dataSource = null;

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(android.R.id.progress);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        // The ContentAdapter constructor registers with the source, so the source made in onCreate
        // must already exist here.
        setListAdapter(new ContentAdapter());
        emptyView.setText(getEmptyTextRes());

        for (LifecycleHook hook : hooks)
            hook.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Hooks run before the adapter and views are released, while they can still reach them.
        for (LifecycleHook hook : hooks)
            hook.onDestroyView();

        if (getDataAdapter() != null) {
            getDataAdapter().unregister();
            setListAdapter(null);
        }

        progressView = null;
        emptyView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The error returned here is discarded, so a failure from before the pause is not reported
        // again; the listener is added only after the first updateViews.
        dataSource.takeError();
        dataSource.refresh();
        updateViews();
        dataSource.addListener(dataObserver);
    }

    @Override
    public void onPause() {
        super.onPause();

        dataSource.unregister();
        dataSource.removeListener(dataObserver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        for (LifecycleHook hook : hooks)
            hook.onCreateMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        for (LifecycleHook hook : hooks)
            hook.onPrepareMenu(menu);
    }

    @Override
    public final boolean isRefreshing() {
        return dataSource.getLoadState().isRefreshing();
    }

    @Override
    public final void refresh() {
        dataSource.reload();
    }

    protected abstract PagedSource<T> createDataSource(Bundle savedState);

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected abstract View createFooterView(ViewGroup parent);

    protected abstract int getEmptyTextRes();

    public final PagedSource<T> getDataSource() {
        return dataSource;
    }

    protected final void addHook(LifecycleHook hook) {
        hooks.add(hook);
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // Any adapter other than a ContentAdapter or null throws ClassCastException, since both
        // the list and SelectedIds are given this type.
        super.setListAdapter((ContentAdapter) adapter);

        selectedIds.setAdapter((ContentAdapter) adapter);
    }

    public final ContentAdapter getDataAdapter() {
        return (ContentAdapter) super.getListAdapter();
    }

    protected final SelectedIds getSelectedIds() {
        return selectedIds;
    }

    @Override
    public final <F extends LoadKey> void putFilter(Class<F> type, F filter) {
        dataSource.putFilter(type, filter);
    }

    @Override
    public final <F extends LoadKey> void removeFilter(Class<F> type) {
        dataSource.removeFilter(type);
    }

    @Override
    public final <F extends LoadKey> F getFilter(Class<F> type) {
        return dataSource.getFilter(type);
    }

    /**
     * When data is available, the list or the empty text is shown depending on the adapter's
     * count. During INITIAL_LOADING only the progress view is shown, and in every other state the
     * empty text. Because getCount includes the load-more row, a source with no items but more to
     * fetch still shows the list.
     */
    protected void updateViews() {
        getDataAdapter().notifyDataSetChanged();

        if (dataSource.getLoadState().isAvailable()) {
            progressView.setVisibility(View.GONE);
            if (!getDataAdapter().isEmpty()) {
                getListView().setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                getListView().setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (dataSource.getLoadState().equals(LoadState.INITIAL_LOADING)) {
            progressView.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            getListView().setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        emptyView.setText(getEmptyTextRes());

        if (dataSource.getLoadState().isFailed()) {
            dataSource.suspend();
            ((BaseFragmentActivity) getActivity()).showError(dataSource.takeError().getLocalizedMessage(), false);
        }

        ((BaseFragmentActivity) getActivity()).updateRefreshState();
    }

    /**
     * Keeps its own source listener from construction until unregister, so it redraws on every
     * source change, even while the fragment is paused.
     */
    public final class ContentAdapter extends BaseAdapter implements Callback {
        private View footerView;

        public ContentAdapter() {
            dataSource.addListener(this);
        }

        public final void unregister() {
            dataSource.removeListener(this);
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final int getCount() {
            // A trailing load-more row is added while the source has more pages and is not
            // refreshing: 20 items with more to come give 21 rows, but during a refresh just 20.
            boolean loadMore = dataSource.hasMore() && !dataSource.getLoadState().isRefreshing();

            return dataSource.getCount() + (loadMore ? 1 : 0);
        }

        @Override
        public final Object getItem(int position) {
            return position < dataSource.getCount() ? dataSource.getItem(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            // The load-more row gets id -1.
            return position < dataSource.getCount() ? dataSource.getItemId(position) : -1;
        }

        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        @Override
        public final int getItemViewType(int position) {
            return position < dataSource.getCount() ? 0 : 1;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final View view;

            if (position < dataSource.getCount()) {
                view = getItemView(position, convertView, parent);
            } else {
                // Drawing the load-more row is what requests the next page, so scrolling it into
                // view fetches more items; loadMore is called on every getView for that row.
                dataSource.loadMore();

                if (footerView == null)
                    footerView = createFooterView(parent);

                view = footerView;
            }

            return view;
        }

        @Override
        public final void invoke() {
            notifyDataSetChanged();
        }
    }
}
