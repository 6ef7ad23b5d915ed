/*
 * Binds the action bar search field to the fragment's TextKey filter. onCreate enables the options
 * menu, onCreateMenu inflates the search item and installs its listeners, and onPrepareMenu copies
 * the current filter into the view before arming those listeners through searchOpen. Submitting
 * non-empty text sets the filter; emptying the field, closing the view or collapsing the item
 * removes it. Typing alone never changes the filter.
 */
package com.sylatix.incmobile.common.cache;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.sylatix.incmobile.common.resources.ResourceIds;
import com.sylatix.incmobile.common.cache.loader.TextKey;
import com.sylatix.incmobile.common.paging.FilterHost;

public final class SearchMenuController<F extends Fragment & FilterHost> extends LifecycleHook {
    private F fragment;
    private int hintResId;
    /**
     * False at every menu build, so events fired while the view is being set up leave the filter
     * alone.
     */
    private boolean searchOpen = false;

    public SearchMenuController(F fragment, int hintResId) {
        this.fragment = fragment;
        this.hintResId = hintResId;
    }

    @Override
    public final void onCreate() {
        fragment.setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // A rebuilt menu holds a fresh view that does not yet show the filter.
        searchOpen = false;

        menuInflater.inflate(ResourceIds.MenuIds.search, menu);

        MenuItem search = menu.findItem(ResourceIds.ViewIds.menu_item_search);
        final SearchView searchView = (SearchView) search.getActionView();
        searchView.setQueryHint(fragment.getString(hintResId));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String newText) {
                // Compared against the current filter, with no filter counted as "": submitting
                // "shoes" twice sets the filter once, and submitting "" with no filter does
                // nothing.
                if (searchOpen) {
                    final TextKey current = fragment.getFilter(TextKey.class);

                    if (!TextUtils.equals(newText, current != null ? current.getValue() : "")) {
                        if (!TextUtils.isEmpty(newText)) {
                            fragment.putFilter(TextKey.class, new TextKey(newText));
                        } else {
                            fragment.removeFilter(TextKey.class);
                        }
                    }

                    // Drops focus after a submit so the keyboard goes away.
                    searchView.clearFocus();
                }

                // Returning false leaves the SearchView's own default handling in place.
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {
                // Only an emptied field acts, so live typing never filters; removal is skipped
                // when no filter or an empty one is set.
                if (searchOpen && TextUtils.isEmpty(newText)) {
                    final TextKey current = fragment.getFilter(TextKey.class);

                    if (!TextUtils.equals("", current != null ? current.getValue() : "")) {
                        fragment.removeFilter(TextKey.class);
                    }
                }

                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (searchOpen) {
                    final TextKey current = fragment.getFilter(TextKey.class);

                    if (!TextUtils.equals("", current != null ? current.getValue() : "")) {
                        fragment.removeFilter(TextKey.class);
                    }
                }

                return false;
            }
        });

        search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // true lets the item expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing counts as clearing the search; returning true still lets the collapse
                // happen.
                if (searchOpen) {
                    final TextKey current = fragment.getFilter(TextKey.class);

                    if (!TextUtils.equals("", current != null ? current.getValue() : "")) {
                        fragment.removeFilter(TextKey.class);
                    }
                }

                return true;
            }
        });
    }

    @Override
    public final void onPrepareMenu(Menu menu) {
        SearchView searchView = (SearchView) menu.findItem(ResourceIds.ViewIds.menu_item_search).getActionView();

        TextKey currentFilter = fragment.getFilter(TextKey.class);
        String currentQuery = currentFilter != null ? currentFilter.getValue() : "";

        // setQuery runs only on a real difference, and its false argument keeps it from
        // submitting.
        if (!TextUtils.equals(searchView.getQuery(), currentQuery)) {
            searchView.setQuery(currentQuery, false);
        }

        searchView.clearFocus();
        // Listeners only react once the view shows the current filter.
        searchOpen = true;
    }

    @Override
    public final void onDestroy() {
        // Releases the fragment reference before the base hook's own teardown.
        fragment = null;
        super.onDestroy();
    }
}
