/*
 * Builds and binds Android views that show money spent against a budget limit, for three screens:
 * a page holding a list, a single page for one budget (or an empty placeholder), and list rows
 * that switch between collapsed and expanded forms. Each created view keeps a holder object under
 * the view_buddy tag, so later binds reach its child views without searching again. Figures go
 * from a CategoryBudget through helpers that pick alert or block amounts, zeroed when not active,
 * into bindDetails or bindSection. Those scale the spent amount by the shared ProgressAnimator's
 * progress so donuts and text animate together. Taps on inactive parts open CardControlsActivity,
 * and row taps add or remove the category in a caller-owned expanded set, then ask the adapter to
 * rebind.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatix.incgenhosted.mobile.model.CategoryBudget;
import com.sylatix.incmobile.common.util.CurrencyFormats;
import com.sylatix.incmobile.common.widget.DonutMeterView;
import com.sylatix.incmobile.common.widget.ProgressAnimator;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Set;

/**
 * View creation and data binding for the spending vs budget amounts for the list view rows and the single category pager pages.
 */
public final class BudgetSpentViews {

    /**
     * Used only to resolve a budget's display name in bindRow.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Shared by every bind: getProgress is read at bind time as a percentage of the spent amount
     * to show, and row toggles restart it.
     */
    private final ProgressAnimator progressAnimator;
    /**
     * Formats every amount shown, including the zero placeholder below.
     */
    private final NumberFormat numberFormat;
    private final String zeroText;

    public BudgetSpentViews(final Context context, final LayoutInflater inflater, final ProgressAnimator progressAnimator, final NumberFormat numberFormat) {
        this.context = context;
        this.inflater = inflater;
        this.progressAnimator = progressAnimator;
        this.numberFormat = numberFormat;
        // Formatted once here so every zero shown on empty or inactive sections matches the
        // formatting of real amounts.
        this.zeroText = this.numberFormat.format(0L);
    }

    // ---------- list page

    public final View createListView(final ViewGroup parent, final BaseAdapter adapter) {
        // Inflated with attachToRoot false, so parent only supplies layout params and the caller
        // must add the returned view itself.
        final View view = inflater.inflate(R.layout.budget_spent_period_page, parent, false);
        final ListHolder holder = new ListHolder();
        //noinspection ConstantConditions
        holder.list = (ListView) view.findViewById(android.R.id.list);
        // The adapter supplies the rows; this view only hosts the list.
        holder.list.setAdapter(adapter);
        // All holders in this class share the view_buddy tag key, so a reader must cast to the
        // holder type that matches the layout it created.
        view.setTag(R.id.view_buddy, holder);
        return view;
    }

    /**
     * Package-private, unlike the other holders, so code elsewhere in the package can read the
     * list back from the tag.
     */
    static final class ListHolder {
        ListView list;
    }

    // ---------- total page

    public final View createEmptyPage(final ViewGroup parent, final long cpnId) {
        // Uses the same layout and holder wiring as createPage, so bindPage can also rebind this
        // view later.
        final View view = inflater.inflate(R.layout.budget_spent_page_single, parent, false);
        final PageHolder holder = new PageHolder();
        //noinspection ConstantConditions
        holder.title = (TextView) view.findViewById(R.id.title);
        //noinspection ConstantConditions
        holder.helperText = (TextView) view.findViewById(R.id.helper_text);
        // The section container is the page root itself; bindPage always passes isOffered as true,
        // so bindDetails never hides it.
        holder.section.budget = view;
        //noinspection ConstantConditions
        holder.section.donut = (DonutMeterView) view.findViewById(R.id.donut);
        //noinspection ConstantConditions
        holder.section.spentText = (TextView) view.findViewById(R.id.spent_text);
        //noinspection ConstantConditions
        holder.section.totalText = (TextView) view.findViewById(R.id.total_text);
        //noinspection ConstantConditions
        holder.section.diffText = (TextView) view.findViewById(R.id.diff_text);
        //noinspection ConstantConditions
        holder.section.diffCaption = (TextView) view.findViewById(R.id.diff_caption);
        view.setTag(R.id.view_buddy, holder);

        // Placeholder state: no title, helper text shown, an empty donut and zero amounts with the
        // remaining caption.
        holder.title.setVisibility(View.GONE);
        holder.helperText.setVisibility(View.VISIBLE);
        holder.section.donut.setEmpty(true);
        holder.section.spentText.setText(zeroText);
        holder.section.totalText.setText(zeroText);
        holder.section.diffCaption.setText(R.string.budget_spent_remaining);
        holder.section.diffText.setText(zeroText);

        // Tapping the donut opens the card controls budget screen with a null category, so no
        // single category is chosen.
        holder.section.donut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = CardControlsActivity.createIntent(parent.getContext(), cpnId, "BUDGET", null);
                parent.getContext().startActivity(intent);
            }
        });

        return view;
    }

    public final View createPage(final ViewGroup parent, final long cpnId, final String title, final CategoryBudget budget) {
        final View view = inflater.inflate(R.layout.budget_spent_page_single, parent, false);
        final PageHolder holder = new PageHolder();
        //noinspection ConstantConditions
        holder.title = (TextView) view.findViewById(R.id.title);
        //noinspection ConstantConditions
        holder.helperText = (TextView) view.findViewById(R.id.helper_text);
        holder.section.budget = view;
        //noinspection ConstantConditions
        holder.section.donut = (DonutMeterView) view.findViewById(R.id.donut);
        //noinspection ConstantConditions
        holder.section.spentText = (TextView) view.findViewById(R.id.spent_text);
        //noinspection ConstantConditions
        holder.section.totalText = (TextView) view.findViewById(R.id.total_text);
        //noinspection ConstantConditions
        holder.section.diffText = (TextView) view.findViewById(R.id.diff_text);
        //noinspection ConstantConditions
        holder.section.diffCaption = (TextView) view.findViewById(R.id.diff_caption);
        // Tagged before bindPage runs, because bindPage reads the holder back from this tag.
        view.setTag(R.id.view_buddy, holder);

        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(title);
        // repaint is false so the helper text and donut tap handling are set from the budget's
        // active state on first bind.
        bindPage(view, cpnId, budget, false);

        return view;
    }

    /**
     * The view must come from createPage or createEmptyPage; a view from createListView carries a
     * ListHolder and would fail the cast below.
     */
    public final void bindPage(final View view, final long cpnId, final CategoryBudget budget, final boolean repaint) {
        final PageHolder holder = (PageHolder) view.getTag(R.id.view_buddy);

        // When repaint is true, the helper text and donut click state are left as they
        // were. Only the figures are rebound.
        if (!repaint) {
            // An active budget hides the helper and turns the donut into a plain meter with no tap
            // action. An inactive one shows the helper and lets the donut open the setup screen.
            if (budget.isActive()) {
                holder.helperText.setVisibility(View.GONE);
                holder.section.donut.setEnabled(false);
                holder.section.donut.setOnClickListener(null);
            } else {
                holder.helperText.setVisibility(View.VISIBLE);
                holder.section.donut.setEnabled(true);
                holder.section.donut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Intent intent = CardControlsActivity.createIntent(view.getContext(), cpnId, "BUDGET", null);
                        view.getContext().startActivity(intent);
                    }
                });
            }
        }

        // A page shows only one meter: alert when offered, otherwise block. If the chosen kind is
        // not active, its helpers give zero amounts and bindDetails shows the zero state.
        if (budget.isAlertOffered()) {
            bindDetails(holder.section, true, isAlertActive(budget), alertSpent(budget), alertLimit(budget));
        } else {
            bindDetails(holder.section, true, isBlockActive(budget), blockSpent(budget), blockLimit(budget));
        }
    }

    /**
     * Holds the child views of a single page so binds avoid repeated lookups.
     */
    private static final class PageHolder {
        private TextView title;
        private TextView helperText;

        /**
         * Created up front so the create methods can fill its fields directly.
         */
        private SectionHolder section = new SectionHolder();
    }

    // ---------- rows

    public final View bindRow(final View view, final ViewGroup parent, final BaseAdapter adapter, final long cpnId, final int position,
                              final CategoryBudget budget, final Set<String> expandedRows) {
        // Standard list recycling: a null view is inflated and given a holder, otherwise the
        // holder stored on the recycled view is reused.
        RowHolder holder;
        View localView = view;

        // A non-null view is assumed to have been built by this method, since its tag is cast to
        // RowHolder.
        if (view == null) {
            localView = inflater.inflate(R.layout.budget_spent_row, parent, false);

            holder = new RowHolder();
            //noinspection ConstantConditions
            holder.sectionTitle = (TextView) localView.findViewById(R.id.section_title);

            //noinspection ConstantConditions
            holder.collapsed = localView.findViewById(R.id.collapsed);
            //noinspection ConstantConditions
            holder.collapsedLeftBudget = localView.findViewById(R.id.collapsed_left_budget);
            //noinspection ConstantConditions
            holder.collapsedLeftDonut = (DonutMeterView) localView.findViewById(R.id.collapsed_left_donut);
            //noinspection ConstantConditions
            holder.collapsedLeftText = (TextView) localView.findViewById(R.id.collapsed_left_text);
            //noinspection ConstantConditions
            holder.collapsedSetLeftText = (TextView) localView.findViewById(R.id.collapsed_set_left_text);
            //noinspection ConstantConditions
            holder.categoryImage = (ImageView) localView.findViewById(R.id.category_image);
            //noinspection ConstantConditions
            holder.collapsedRightBudget = localView.findViewById(R.id.collapsed_right_budget);
            //noinspection ConstantConditions
            holder.collapsedRightDonut = (DonutMeterView) localView.findViewById(R.id.collapsed_right_donut);
            //noinspection ConstantConditions
            holder.collapsedRightText = (TextView) localView.findViewById(R.id.collapsed_right_text);
            //noinspection ConstantConditions
            holder.collapsedSetRightText = (TextView) localView.findViewById(R.id.collapsed_set_right_text);

            //noinspection ConstantConditions
            holder.expanded = localView.findViewById(R.id.expanded);
            //noinspection ConstantConditions
            holder.expandedSeparator = localView.findViewById(R.id.expanded_separator);
            //noinspection ConstantConditions
            holder.expandedAlert.budget = localView.findViewById(R.id.expanded_alert_budget);
            //noinspection ConstantConditions
            holder.expandedAlert.donut = (DonutMeterView) localView.findViewById(R.id.expanded_alert_donut);
            //noinspection ConstantConditions
            holder.expandedAlert.spentText = (TextView) localView.findViewById(R.id.expanded_alert_spent_text);
            //noinspection ConstantConditions
            holder.expandedAlert.totalText = (TextView) localView.findViewById(R.id.expanded_alert_total_text);
            //noinspection ConstantConditions
            holder.expandedAlert.diffText = (TextView) localView.findViewById(R.id.expanded_alert_diff_text);
            //noinspection ConstantConditions
            holder.expandedAlert.diffCaption = (TextView) localView.findViewById(R.id.expanded_alert_diff_caption);
            //noinspection ConstantConditions
            holder.expandedBlock.budget = localView.findViewById(R.id.expanded_block_budget);
            //noinspection ConstantConditions
            holder.expandedBlock.donut = (DonutMeterView) localView.findViewById(R.id.expanded_block_donut);
            //noinspection ConstantConditions
            holder.expandedBlock.spentText = (TextView) localView.findViewById(R.id.expanded_block_spent_text);
            //noinspection ConstantConditions
            holder.expandedBlock.totalText = (TextView) localView.findViewById(R.id.expanded_block_total_text);
            //noinspection ConstantConditions
            holder.expandedBlock.diffText = (TextView) localView.findViewById(R.id.expanded_block_diff_text);
            //noinspection ConstantConditions
            holder.expandedBlock.diffCaption = (TextView) localView.findViewById(R.id.expanded_block_diff_caption);

            // Stored so a later bind of this recycled row skips all the lookups above.
            localView.setTag(R.id.view_buddy, holder);
        } else {
            // A recycled row keeps its old visibility, text and listeners, so the code below
            // resets the parts each branch shows rather than relying on layout defaults.
            holder = (RowHolder) localView.getTag(R.id.view_buddy);
        }

        // The category name may be null; it is the key into expandedRows and is passed to the
        // setup screen.
        final String categoryName = budget.getCategoryName();
        holder.sectionTitle.setText(budget.getDisplayName(context));

        final int imageResource;
        // A null name and TotalSpending both get the total icon, and any unknown name falls back
        // to the misc icon, the same as Miscellaneous.
        if ((categoryName == null) || "TotalSpending".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_total;
        } else if ("Apparel".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_apparel;
        } else if ("Automotive".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_automotive;
        } else if ("Dining".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_dining;
        } else if ("Entertainment".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_entertainment;
        } else if ("Groceries".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_groceries;
        } else if ("Housewares".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_housewares;
        } else if ("OfficeSupplies".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_office_supplies;
        } else if ("Transportation".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_transportation;
        } else if ("Travel".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_travel;
        } else if ("Utilities".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_utilities;
        } else if ("Miscellaneous".equals(categoryName)) {
            imageResource = R.drawable.ic_large_cat_misc;
        } else {
            imageResource = R.drawable.ic_large_cat_misc;
        }
        // Set on every bind so a recycled row never keeps a previous category's icon.
        holder.categoryImage.setImageResource(imageResource);

        // expandedRows belongs to the caller and is changed by the click listeners below; after
        // notifyDataSetChanged the adapter rebinds and this check picks up the new state.
        if (expandedRows.contains(categoryName)) {
            holder.collapsed.setVisibility(View.GONE);
            holder.expanded.setVisibility(View.VISIBLE);

            // Both expanded sections are bound; bindDetails hides any section whose kind is not
            // offered.
            bindDetails(holder.expandedAlert, budget.isAlertOffered(),
                    isAlertActive(budget), alertSpent(budget), alertLimit(budget));
            bindDetails(holder.expandedBlock, budget.isBlockOffered(),
                    isBlockActive(budget), blockSpent(budget), blockLimit(budget));

            // Must run after both bindDetails calls, because it reads the visibility they set. The
            // separator shows only when both sections are visible.
            holder.expandedSeparator.setVisibility(
                    ((holder.expandedAlert.budget.getVisibility() == View.VISIBLE) &&
                     (holder.expandedBlock.budget.getVisibility() == View.VISIBLE))
                    ? View.VISIBLE : View.GONE);

            // Replaced on each bind so the listener captures this row's current category and
            // position, not those of an earlier use of the recycled view.
            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    expandedRows.remove(categoryName);
                    adapter.notifyDataSetChanged();
                    // Replays the progress animation so the donuts rebound after the data change
                    // grow again from the start.
                    progressAnimator.restartAnimation();
                    // Posting defers the scroll until the list has handled the data change; parent
                    // is cast to ListView, so rows must live in one.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ListView) parent).smoothScrollToPosition(position);
                        }
                    });
                }
            });
        } else {
            holder.collapsed.setVisibility(View.VISIBLE);
            holder.expanded.setVisibility(View.GONE);

            // With both kinds offered, alert goes left and block right. With only one, the left
            // half is hidden and that kind goes right. For example, alert offered and block not
            // shows alert on the right.
            if (budget.isAlertOffered() && budget.isBlockOffered()) {
                bindSection(parent, categoryName, cpnId,
                        holder.collapsedLeftBudget, holder.collapsedLeftDonut, holder.collapsedLeftText, holder.collapsedSetLeftText,
                        isAlertActive(budget), alertSpent(budget), alertLimit(budget), R.string.budget_spent_alert, R.string.budget_spent_set_alert);
                bindSection(parent, categoryName, cpnId,
                        holder.collapsedRightBudget, holder.collapsedRightDonut, holder.collapsedRightText, holder.collapsedSetRightText,
                        isBlockActive(budget), blockSpent(budget), blockLimit(budget), R.string.budget_spent_block, R.string.budget_spent_set_block);
            } else if (budget.isAlertOffered()) {
                // show the alert budget on the right side
                holder.collapsedLeftBudget.setVisibility(View.GONE);
                bindSection(parent, categoryName, cpnId,
                        holder.collapsedRightBudget, holder.collapsedRightDonut, holder.collapsedRightText, holder.collapsedSetRightText,
                        isAlertActive(budget), alertSpent(budget), alertLimit(budget), R.string.budget_spent_alert, R.string.budget_spent_set_alert);
            } else {
                // hide the left side, and show the block budget on the right
                holder.collapsedLeftBudget.setVisibility(View.GONE);
                // Also reached when neither kind is offered; then isBlockActive is false and the
                // right half shows the set-block prompt.
                bindSection(parent, categoryName, cpnId,
                        holder.collapsedRightBudget, holder.collapsedRightDonut, holder.collapsedRightText, holder.collapsedSetRightText,
                        isBlockActive(budget), blockSpent(budget), blockLimit(budget), R.string.budget_spent_block, R.string.budget_spent_set_block);
            }

            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Adding the category makes the next bind take the expanded branch for this
                    // row.
                    expandedRows.add(categoryName);
                    adapter.notifyDataSetChanged();
                    progressAnimator.restartAnimation();
                }
            });
        }

        return localView;
    }

    /**
     * Requires the alert to be offered, the budget active and a positive alert value. An active
     * budget whose alert value is zero therefore counts as inactive and gets a zero limit and the
     * set prompt.
     */
    private static boolean isAlertActive(final CategoryBudget budget) {
        return budget.isAlertOffered() && budget.isActive() && CurrencyFormats.isPositive(budget.getAlertValue());
    }

    private static boolean isBlockActive(final CategoryBudget budget) {
        return budget.isBlockOffered() && budget.isActive() && CurrencyFormats.isPositive(budget.getBlockValue());
    }

    /**
     * Zero whenever the alert is inactive, so callers always get a non-null amount.
     */
    private static BigDecimal alertLimit(final CategoryBudget budget) {
        return isAlertActive(budget) ? budget.getAlertValue() : BigDecimal.ZERO;
    }

    /**
     * Mirrors alertLimit for the block amount.
     */
    private static BigDecimal blockLimit(final CategoryBudget budget) {
        return isBlockActive(budget) ? budget.getBlockValue() : BigDecimal.ZERO;
    }

    /**
     * A missing spending-vs-limit record, or a missing alert spent amount in it, counts as zero.
     */
    private static BigDecimal alertSpent(final CategoryBudget budget) {
        // The activity check comes first, so an inactive alert reports zero spent even if the
        // record holds an amount.
        return (isAlertActive(budget) && (budget.getSpendingVsLimit() != null) && (budget.getSpendingVsLimit().getAlertSpentAmount() != null)
                ? budget.getSpendingVsLimit().getAlertSpentAmount()
                : BigDecimal.ZERO);
    }

    /**
     * A missing spending-vs-limit record, or a missing block spent amount in it, counts as zero.
     */
    private static BigDecimal blockSpent(final CategoryBudget budget) {
        // Mirrors alertSpent, using the block amount from the same record.
        return (isBlockActive(budget) && (budget.getSpendingVsLimit() != null) && (budget.getSpendingVsLimit().getBlockSpentAmount() != null)
                ? budget.getSpendingVsLimit().getBlockSpentAmount()
                : BigDecimal.ZERO);
    }

    /**
     * Binds shared state for a section on the row.
     */
    private void bindSection(final ViewGroup parent, final String categoryName, final long cpnId,
                             final View sectionView, final DonutMeterView sectionDonut,
                             final TextView sectionText, final TextView sectionSetText,
                             final boolean isActive, final BigDecimal spent, final BigDecimal limit,
                             final int textRes, final int textSetRes) {
        // Always made visible, because an earlier bind of this recycled row may have hidden the
        // left half.
        sectionView.setVisibility(View.VISIBLE);
        if (isActive) {
            // The first level is the animated share and the second the final share. With progress
            // 50, spent 300 and limit 600, the animated amount is 150, giving 2500 and 5000.
            sectionDonut.setEmpty(false);
            // This is only reached when isActive is true, and that requires a positive value for
            // limit. So percentOf never divides by zero on this path.
            sectionDonut.setLevels(percentOf(
                            spent.multiply(new BigDecimal(progressAnimator.getProgress()).scaleByPowerOfTen(-2)), limit),
                    percentOf(spent, limit));
            sectionText.setVisibility(View.VISIBLE);
            // The label names the kind of budget, alert or block, set by the caller.
            sectionText.setText(textRes);
            sectionSetText.setVisibility(View.GONE);
        } else {
            // Inactive: empty donut, the label hidden and a prompt shown in its place to set up
            // this kind of budget.
            sectionDonut.setEmpty(true);
            sectionText.setVisibility(View.GONE);
            sectionSetText.setVisibility(View.VISIBLE);
            sectionSetText.setText(textSetRes);
            // Only the prompt is tappable, and it opens the card controls budget screen for this
            // row's category. In the active branch the prompt is hidden, so any listener left from
            // an earlier bind cannot be tapped.
            sectionSetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = CardControlsActivity.createIntent(parent.getContext(), cpnId, "BUDGET", categoryName);
                    parent.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds a row's collapsed left and right halves and its two expanded sections, so recycled
     * rows are rebound without new lookups.
     */
    private static final class RowHolder {
        private TextView sectionTitle;

        private View collapsed;
        private View collapsedLeftBudget;
        private DonutMeterView collapsedLeftDonut;
        private TextView collapsedLeftText;
        private TextView collapsedSetLeftText;
        private ImageView categoryImage;
        private View collapsedRightBudget;
        private DonutMeterView collapsedRightDonut;
        private TextView collapsedRightText;
        private TextView collapsedSetRightText;

        private View expanded;
        private View expandedSeparator;
        /**
         * Created up front so bindRow can fill the section fields directly after inflating.
         */
        private SectionHolder expandedAlert = new SectionHolder();
        private SectionHolder expandedBlock = new SectionHolder();
    }

    /**
     * Groups the views of one spent-versus-limit section; budget is the container that is shown or
     * hidden as a whole.
     */
    private static final class SectionHolder {
        private View budget;
        private DonutMeterView donut;
        private TextView spentText;
        private TextView totalText;
        private TextView diffText;
        private TextView diffCaption;
    }

    // ---------- common data binding

    /**
     * Binds the state of a set of detail views to represent the donut visualization charts.
     */
    private void bindDetails(final SectionHolder holder,
                             final boolean isOffered, final boolean isActive,
                             final BigDecimal spent, final BigDecimal limit) {
        // Three states: not offered hides the section; offered but inactive shows zeros with an
        // empty donut; active shows the animated figures.
        if (!isOffered) {
            holder.budget.setVisibility(View.GONE);
        } else if (!isActive) {
            holder.budget.setVisibility(View.VISIBLE);
            holder.donut.setEmpty(true);
            holder.spentText.setText(zeroText);
            // The spent text takes the plain color from totalText, because a recycled section may
            // still carry the meter color from an earlier active bind.
            holder.spentText.setTextColor(holder.totalText.getTextColors());
            holder.totalText.setText(zeroText);
            holder.diffCaption.setText(R.string.budget_spent_remaining);
            holder.diffText.setText(zeroText);
        } else {
            holder.budget.setVisibility(View.VISIBLE);
            holder.donut.setEmpty(false);

            // Progress is scaled by 10^-2, so it is taken as a percentage. With a progress of 40
            // and a spent amount of 500, spentToDate is 500 × 0.40 = 200.
            final BigDecimal spentToDate = spent.multiply(new BigDecimal(progressAnimator.getProgress()).scaleByPowerOfTen(-2));
            holder.spentText.setText(numberFormat.format(spentToDate));
            // The limit is shown at full value at once; only the spent amount animates.
            holder.totalText.setText(numberFormat.format(limit));
            // When spentToDate is at or below limit, the remaining caption is used, otherwise the
            // overspent caption. The difference is always shown as a non-negative amount.
            if (spentToDate.compareTo(limit) <= 0) {
                // With limit 1000 and spentToDate 200, the remaining amount is 800.
                holder.diffText.setText(numberFormat.format(limit.subtract(spentToDate)));
                holder.diffCaption.setText(R.string.budget_spent_remaining);
            } else {
                // With limit 1000 and spentToDate 1200, the overspent amount is 200, so the
                // subtraction order keeps it non-negative.
                holder.diffText.setText(numberFormat.format(spentToDate.subtract(limit)));
                holder.diffCaption.setText(R.string.budget_spent_overspent);
            }
            // The first level is the share of limit reached by spentToDate and the second the
            // share reached by the full spent amount. With spentToDate 200, spent 500 and limit
            // 1000, they are 2000 and 5000.
            holder.donut.setLevels(percentOf(spentToDate, limit), percentOf(spent, limit));
            // A zero spentToDate keeps the plain text color instead of the meter color.
            if (spentToDate.compareTo(BigDecimal.ZERO) == 0) {
                holder.spentText.setTextColor(holder.totalText.getTextColors());
            } else {
                // The color is read after setLevels has been called on the donut.
                holder.spentText.setTextColor(holder.donut.getMeterColor());
            }
        }
    }

    // share of "from" expressed in ten-thousandths, negative values count as zero
    private static int percentOf(final BigDecimal arg, final BigDecimal from) {
        // A negative amount is clamped to zero before any comparison.
        final BigDecimal a = (arg.signum() >= 0) ? arg : BigDecimal.ZERO;

        // An exact match returns 10000 without float rounding; two zero amounts also compare equal
        // and give 10000.
        if (a.compareTo(from) == 0) {
            return 10000;
        } else {
            // The float division is truncated toward zero by the cast. For 1 of 3 the result is
            // 3333, and amounts above from go past 10000, so 1200 of 1000 gives 12000.
            return (int) ((a.floatValue() / from.floatValue()) * 10000.0F);
        }
    }
}
