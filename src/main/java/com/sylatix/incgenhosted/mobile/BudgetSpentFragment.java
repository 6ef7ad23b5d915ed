/*
 * Shows a card's budget spending in a pager, with one page for each time period the loaded
 * snapshot reports. onCreate settles the card id and builds the cache key, the request and a
 * progress animator. Each new result goes through onResultChanged, which rebuilds the per-period
 * map and detects the lone total-spending case; notifyChanged then picks the progress, empty or
 * pager view. The pager adapter tags every page with its kind and period, so later data can keep,
 * move or recreate pages, and animator ticks rebind the visible rows. putFilter swaps the card and
 * calls reset.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.cards.StatsRequest;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.CategoryBudget;
import com.sylatix.incgenhosted.mobile.model.CategoryList;
import com.sylatix.incgenhosted.mobile.model.Period;
import com.sylatix.incgenhosted.mobile.model.PurchaseKey;
import com.sylatix.incgenhosted.mobile.widget.CardSpinnerController;
import com.sylatix.incmobile.common.cache.CachedFragment;
import com.sylatix.incmobile.common.cache.loader.LoadKey;
import com.sylatix.incmobile.common.paging.FilterHost;
import com.sylatix.incmobile.common.util.CollectionUtils;
import com.sylatix.incmobile.common.util.CurrencyFormats;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.ProgressAnimator;
import com.viewpagerindicator.TabPageIndicator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Displays the budget spent per time period. If the only reported entry is the total spending, a single total page is shown instead.
 */
public final class BudgetSpentFragment extends CachedFragment implements FilterHost {
    /**
     * Created in onCreate; it receives the view lifecycle calls and is destroyed in onDestroy.
     */
    private CardSpinnerController viewHelper;
    @Inject
    private StatsModule budgetService;

    private View progressView, noneView;
    private ViewPager pager;
    private BudgetSpentViews rowRenderer;
    private TabPageIndicator tabIndicator;
    private ProgressAnimator progressAnimator;

    /**
     * An EnumMap iterates its keys in Period declaration order, so pager position n is the nth
     * reported period in that order. onResultChanged clears and refills it on every result.
     */
    private EnumMap<Period, List<CategoryBudget>> budgetsByPeriod = new EnumMap<Period, List<CategoryBudget>>(Period.class);
    /**
     * Holds one set per period in budgetsByPeriod, handed to every row of that period's list.
     * Cleared together with the budgets, so no selection carries over to a new result.
     */
    private EnumMap<Period, Set<String>> selectedItems = new EnumMap<Period, Set<String>>(Period.class);
    /**
     * Returned by getKey. The real flag is true at creation; after putFilter it is copied from the
     * new request.
     */
    private PurchaseKey cpnParams;
    /**
     * Returned by getFilter. putFilter compares its id with the incoming request's id.
     */
    private StatsRequest cpnRequest;
    private NumberFormat currencyFormat;

    /**
     * Non-null only when onResultChanged found the lone total-spending case; isSingleTotal tests
     * exactly this.
     */
    private CategoryBudget totalSpending;

    /**
     * The id goes into the arguments; -1 asks onCreate to pick a card itself.
     */
    public static BudgetSpentFragment newInstance(final long cpnId) {
        final BudgetSpentFragment frag = new BudgetSpentFragment();

        final Bundle args = new Bundle();
        args.putLong("cpnId", cpnId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected final Object getKey() {
        // Returns the current card key, which putFilter replaces before calling reset.
        return cpnParams;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Written into the arguments bundle on every creation, under a fixed key.
        getArguments().putString("AnalyticsManager.stateName", "Budget");

        if (savedInstanceState == null) {
            long cpnId = getArguments().getLong("cpnId");

            // With -1, the first card in profile order that supports budget controls is used. If
            // no card qualifies, creation fails with IllegalStateException, so -1 must only be
            // passed when such a card exists.
            if (cpnId == -1) {
                CardAccount budgetAccount = null;
                for (final CardAccount account : budgetService.getProfile().getCards()) {
                    if (account.isSupportsBudgetControls()) {
                        budgetAccount = account;
                        break;
                    }
                }

                if (budgetAccount == null) {
                    throw new IllegalStateException();
                }

                cpnId = budgetAccount.getCpnId();
            }

            cpnParams = new PurchaseKey(cpnId, true);
        } else {
            // On recreation the id comes from the saved state, not the arguments. That keeps a
            // card chosen later through putFilter.
            cpnParams = new PurchaseKey(savedInstanceState.getLong("cpnId"), true);
        }

        // Mirrors the key, so getFilter reports the same card that getKey does.
        cpnRequest = new StatsRequest(cpnParams.getCpnId(), cpnParams.isReal());

        // budgetService is used from here on, so it must already be injected by the time onCreate
        // runs.
        setCache(budgetService.getRuleSets());

        setBroadcaster(budgetService.getProfile());

        // Built once from the profile currency and handed to BudgetSpentViews in onCreateView.
        currencyFormat = CurrencyFormats.getWholeCurrencyFormat(budgetService.getProfile().getCurrency());

        viewHelper = new CardSpinnerController(this, budgetService);
        viewHelper.enableFilterExpired();

        progressAnimator = new ProgressAnimator();
        // A tick refreshes the rows only while the fragment is resumed and the pager is showing.
        // The null check covers the time between onDestroyView and the next onViewCreated, when
        // pager is null.
        progressAnimator.setListener(new ProgressAnimator.ProgressListener() {
            @Override
            public void onProgressUpdated() {
                if (isResumed() && pager != null && pager.getVisibility() == View.VISIBLE) {
                    ((SpentPagerAdapter) pager.getAdapter()).forceRefresh();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current id is saved, which may differ from the one passed to newInstance after
        // putFilter.
        outState.putLong("cpnId", cpnParams.getCpnId());
    }

    @Override
    public final void onDestroy() {
        // Both helpers are released before super.onDestroy, while the fragment is still fully set
        // up.
        viewHelper.onDestroy();
        progressAnimator.release();

        super.onDestroy();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Context appContext = getActivity().getApplicationContext();

        // The renderer is created anew for each view and nulled in onDestroyView. The adapters
        // call it, so they must only run while a view exists.
        rowRenderer = new BudgetSpentViews(appContext, inflater, progressAnimator, currencyFormat);
        return inflater.inflate(R.layout.budget_spent_fragment, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(R.id.progress);
        noneView = view.findViewById(R.id.none);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new SpentPagerAdapter());
        // One page on each side of the current page is kept; the others go through destroyItem.
        pager.setOffscreenPageLimit(1);
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.pager_tabs);
        // The indicator takes its tab titles from SpentPagerAdapter.getPageTitle.
        tabIndicator.setViewPager(pager);

        viewHelper.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        viewHelper.onDestroyView();

        progressView = noneView = null;
        tabIndicator = null;

        if (pager != null) {
            // Detaching the adapter lets the pager destroy its pages through destroyItem, which
            // also clears the adapters of the list pages.
            pager.setAdapter(null);
        }

        pager = null;

        rowRenderer = null;

        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        // The animator restarts before super.onResume and pauses after super.onPause, so it only
        // runs while the fragment is resumed.
        progressAnimator.restart();

        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        progressAnimator.pause();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret;

        if (item.getItemId() == R.id.menu_item_edit) {
            // Opens the card controls for the card shown now, which may differ from the one given
            // to newInstance, with the mode string "BUDGET".
            startActivity(CardControlsActivity.createIntent(getActivity().getApplicationContext(), cpnParams.getCpnId(), "BUDGET", null));

            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected final void notifyChanged() {
        // There are four outcomes. Loading with no result shows the progress view. A result with
        // at least one period shows the pager. A result with no periods shows the none view. No
        // result and not loading hides all four views.
        if (hasResult() || !isLoading()) {
            if (hasResult() && !budgetsByPeriod.isEmpty()) {
                progressAnimator.startAnimationIfNeeded();

                progressView.setVisibility(View.GONE);
                noneView.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);

                // This is SpentPagerAdapter's override, so besides letting the pager re-evaluate
                // its pages it also refreshes the rows of the pages it keeps.
                pager.getAdapter().notifyDataSetChanged();

                // A single-total result has exactly one period, hence one page, so a tab bar would
                // add nothing.
                if (isSingleTotal()) {
                    // force the indicator away
                    tabIndicator.setVisibility(View.GONE);
                } else {
                    tabIndicator.setVisibility(View.VISIBLE);
                    tabIndicator.notifyDataSetChanged();
                }
            } else if (hasResult()) {
                progressView.setVisibility(View.GONE);
                noneView.setVisibility(View.VISIBLE);
                tabIndicator.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.GONE);
                noneView.setVisibility(View.GONE);
                tabIndicator.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);
            }
        } else {
            progressView.setVisibility(View.VISIBLE);
            noneView.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
        }

        ((BaseFragmentActivity) getActivity()).updateRefreshState();
    }

    @Override
    protected final void onResultChanged() {
        super.onResultChanged();

        // Both maps are emptied before the rebuild. Any period missing from the new result
        // therefore drops out, and getItemPosition then discards its page.
        progressAnimator.resetProgress();

        budgetsByPeriod.clear();
        selectedItems.clear();

        totalSpending = null;

        // A null snapshot, or a snapshot without the "budgetSpendCat" entry, leaves both maps
        // empty, and notifyChanged then shows the none view.
        final BudgetSnapshot snapshot = (BudgetSnapshot) getResult().getValue();

        if (snapshot != null) {
            final CategoryList categoryList = (CategoryList) snapshot.getEntryValue("budgetSpendCat");

            if (categoryList != null) {
                for (final Period period : categoryList.getTimePeriods()) {
                    budgetsByPeriod.put(period, categoryList.getCategoriesByPeriod(period));
                    selectedItems.put(period, new HashSet<String>());
                }
            }

            // total spending alone comes through as the single item of a single time period
            if (budgetsByPeriod.size() == 1) {
                final List<CategoryBudget> data = CollectionUtils.first(budgetsByPeriod.values());
                if (data.size() == 1) {
                    final CategoryBudget budget = data.get(0);
                    // The total counts as a single total only if it has no budget set or is
                    // inactive. For example, one MONTH period holding only an active, budgeted
                    // "TotalSpending" entry leaves totalSpending null, and that page is built as a
                    // LIST if the entry counts as active.
                    if (TextUtils.equals("TotalSpending", budget.getCategoryName()) && (!budget.isBudgetSet() || !budget.isActive())) {
                        totalSpending = budget;
                    }
                }
            }
        }
    }

    private boolean isSingleTotal() {
        return totalSpending != null;
    }

    @Override
    public final <F extends LoadKey> void putFilter(final Class<F> type, final F value) {
        // Class objects are compared by identity, so only StatsRequest itself is accepted and a
        // subclass is rejected.
        if (type != StatsRequest.class) {
            throw new IllegalArgumentException();
        }

        final StatsRequest newRequest = (StatsRequest) value;

        // Only the ids are compared. A request with the same id but a different real flag leaves
        // the key and request as they are and triggers no reset.
        if (cpnRequest.getId() != newRequest.getId()) {
            cpnRequest = newRequest;

            cpnParams = new PurchaseKey(cpnRequest.getId(), cpnRequest.isReal());

            // cpnParams is already replaced when reset runs, so everything that follows uses the
            // new card's key.
            reset();
        }
    }

    @Override
    public final <F extends LoadKey> void removeFilter(final Class<F> type) {
        // The card filter cannot be cleared; only replaced through putFilter.
        throw new UnsupportedOperationException();
    }

    @Override
    public final <F extends LoadKey> F getFilter(final Class<F> type) {
        if (type != StatsRequest.class) {
            throw new IllegalArgumentException();
        }

        // The cast holds because type was checked above to be StatsRequest.
        return (F) cpnRequest;
    }

    /**
     * Records what a page shows. getItemPosition compares it with the current data to decide
     * whether a page survives, and destroyItem and refreshRows switch on it.
     */
    private enum PageType {
        SINGLE_TOTAL, NONE_SET, LIST
    }

    /**
     * Reads budgetsByPeriod on every call rather than copying it, so after a notification it shows
     * the newest result. Its period must still be a key in the map.
     */
    private final class CategoryListAdapter extends BaseAdapter {
        private Period period;

        public CategoryListAdapter(final Period period) {
            this.period = period;
        }

        @Override
        public final boolean hasStableIds() {
            return false;
        }

        @Override
        public final int getCount() {
            return budgetsByPeriod.get(period).size();
        }

        private CategoryBudget getItemAt(final int position) {
            return budgetsByPeriod.get(period).get(position);
        }

        @Override
        public final Object getItem(final int position) {
            return getItemAt(position);
        }

        @Override
        public final long getItemId(final int position) {
            // Ids are just positions, which matches hasStableIds returning false.
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            // Every row of this period gets the same selection set, which is replaced when a new
            // result arrives.
            return rowRenderer.bindRow(convertView, parent, this, cpnParams.getCpnId(), position, getItemAt(position),
                    selectedItems.get(period));
        }
    }

    /**
     * Stored on each page view under R.id.view_type, so a page's kind and period can be read back
     * from the view alone.
     */
    private static final class PageTag {
        private PageType pageType;
        private Period period;
    }

    private final class SpentPagerAdapter extends PagerAdapter {
        /**
         * Holds the pages that currently exist. instantiateItem adds to it, destroyItem removes
         * from it, and refreshRows walks it.
         */
        private List<View> pageViews = new ArrayList<View>();

        @Override
        public final int getCount() {
            return budgetsByPeriod.size();
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            Period period = null;
            final Iterator<Period> periods = budgetsByPeriod.keySet().iterator();
            // Advances the key iterator position + 1 times to reach the nth period in enum order.
            // For example, with keys {WEEK, MONTH}, position 1 stops at MONTH. position must be
            // below getCount.
            for (int i = 0; i <= position; i++) {
                period = periods.next();
            }

            // A period without its own case keeps the empty title.
            String name = "";

            switch (period) {
                case DAY:
                    name = getString(R.string.budget_spent_daily);
                    break;
                case WEEK:
                    name = getString(R.string.budget_spent_weekly);
                    break;
                case MONTH:
                    name = getString(R.string.budget_spent_monthly);
                    break;
                case QUARTER:
                    name = getString(R.string.budget_spent_quarterly);
                    break;
                case YEAR:
                    name = getString(R.string.budget_spent_yearly);
                    break;
                default:
                    break;
            }

            return name;
        }

        @Override
            public final Object instantiateItem(final ViewGroup container, final int position) {
                final PageTag pageTag = new PageTag();

                Period period = null;
                final Iterator<Period> periods = budgetsByPeriod.keySet().iterator();
                for (int i = 0; i <= position; i++) {
                    period = periods.next();
                }
                pageTag.period = period;

                View pageView;

                // Page kinds are checked in this order: the single total first, then NONE_SET when
                // no category of the period is active, and LIST otherwise.
                if (isSingleTotal()) {
                    pageTag.pageType = PageType.SINGLE_TOTAL;
                    String label = "";

                    switch (pageTag.period) {
                        case DAY:
                            label = getString(R.string.total_budget_daily);
                            break;
                        case WEEK:
                            label = getString(R.string.total_budget_weekly);
                            break;
                        case MONTH:
                            label = getString(R.string.total_budget_monthly);
                            break;
                        case QUARTER:
                            label = getString(R.string.total_budget_quarterly);
                            break;
                        case YEAR:
                            label = getString(R.string.total_budget_yearly);
                            break;
                        default:
                            break;
                    }

                    // Shows the one budget of the single period; the label names that period's
                    // total.
                    pageView = rowRenderer.createPage(container, cpnParams.getCpnId(), label, totalSpending);
                } else if (!CategoryList.anyActive(budgetsByPeriod.get(pageTag.period))) {
                    pageTag.pageType = PageType.NONE_SET;
                    pageView = rowRenderer.createEmptyPage(container, cpnParams.getCpnId());
                } else {
                    pageTag.pageType = PageType.LIST;
                    pageView = rowRenderer.createListView(container, new CategoryListAdapter(pageTag.period));
                }

                // getItemPosition, destroyItem and refreshRows all read this tag back to learn the
                // page's kind and period.
                pageView.setTag(R.id.view_type, pageTag);

                container.addView(pageView);
                pageViews.add(pageView);

                return pageView;
            }

        @Override
        public final int getItemPosition(final Object object) {
            final View pageView = (View) object;
            final PageTag pageTag = (PageTag) pageView.getTag(R.id.view_type);

            int ret;

            // A page is kept only if its period still exists and the kind it would get now, chosen
            // the same way as in instantiateItem, matches its tag. Any other page is recreated.
            if (!budgetsByPeriod.containsKey(pageTag.period)) {
                // The period is gone, e.g. after another card was picked.
                ret = POSITION_NONE;
            } else if (isSingleTotal()) {
                ret = pageTag.pageType == PageType.SINGLE_TOTAL ? POSITION_UNCHANGED : POSITION_NONE;
            } else if (!CategoryList.anyActive(budgetsByPeriod.get(pageTag.period))) {
                ret = pageTag.pageType == PageType.NONE_SET ? POSITION_UNCHANGED : POSITION_NONE;
            } else {
                ret = pageTag.pageType == PageType.LIST ? POSITION_UNCHANGED : POSITION_NONE;
            }

            // A kept page moves to where its period is now, as another card may have other periods.
            if (ret == POSITION_UNCHANGED) {
                // The index is taken in enum order. For example, a MONTH page at position 1 among
                // {WEEK, MONTH} moves to 0 when the new result holds only {MONTH}.
                ret = new ArrayList<Period>(budgetsByPeriod.keySet()).indexOf(pageTag.period);
            }

            return ret;
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            final View pageView = (View) object;

            container.removeView(pageView);
            // Once removed from the list, the page is no longer refreshed by refreshRows.
            pageViews.remove(pageView);

            final PageTag pageTag = (PageTag) pageView.getTag(R.id.view_type);

            switch (pageTag.pageType) {
                case SINGLE_TOTAL:
                    break;
                case NONE_SET:
                    break;
                case LIST:
                    ((BudgetSpentViews.ListHolder) pageView.getTag(R.id.view_buddy)).list.setAdapter(null);
                    break;
                default:
                    break;
            }
        }

        @Override
        public final boolean isViewFromObject(final View view, final Object object) {
            // instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // super runs first so the pager can recreate pages. The surviving pages then get their
            // rows refreshed by a plain data-change notification.
            refreshRows(false);
        }

        /**
         * Called on animator ticks. It rebinds the rows without a structural pager update.
         */
        public final void forceRefresh() {
            refreshRows(true);
        }

        /**
         * Without repaint, each list adapter is notified so the list rebuilds its rows. With
         * repaint, only the visible rows are rebound in place through getView with their own
         * views, and the page is invalidated. Single-total pages are rebound in both cases, with
         * repaint passed on.
         */
        private void refreshRows(final boolean repaint) {
            for (final View pageView : pageViews) {
                final PageTag pageTag = (PageTag) pageView.getTag(R.id.view_type);

                switch (pageTag.pageType) {
                    case SINGLE_TOTAL:
                        rowRenderer.bindPage(pageView, cpnParams.getCpnId(), totalSpending, repaint);
                        break;
                    case NONE_SET:
                        break;
                    case LIST:
                        final BudgetSpentViews.ListHolder listHolder = (BudgetSpentViews.ListHolder) pageView.getTag(R.id.view_buddy);

                        if (!repaint) {
                            final BaseAdapter adapter = (BaseAdapter) listHolder.list.getAdapter();
                            adapter.notifyDataSetChanged();
                        } else {
                            // rebind the visible rows in place
                            for (int i = 0; i < listHolder.list.getChildCount(); i++) {
                                final View itemView = listHolder.list.getChildAt(i);
                                // A child that the list cannot map to a position yields
                                // INVALID_POSITION and is skipped.
                                final int itemPosition = listHolder.list.getPositionForView(itemView);

                                if (itemPosition != AdapterView.INVALID_POSITION) {
                                    listHolder.list.getAdapter().getView(itemPosition, itemView, listHolder.list);
                                }
                            }

                            pageView.invalidate();
                        }
                    default:
                        break;
                }
            }
        }
    }
}
