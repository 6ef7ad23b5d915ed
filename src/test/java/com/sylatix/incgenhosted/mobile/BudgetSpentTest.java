/*
 * Reaches the budget spent screen from a card's details and from the menu. It checks the pages per
 * budget period, the expanding category rows with their alert meters, and the link from a category
 * to card controls scrolled to the same category. Helpers find rows and pages by their visible
 * text instead of their positions. Amounts are read back from the US currency text on screen.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Budget spent against the server stand-in: the Everyday card has weekly, monthly and quarterly budgets; the
 * Travel card has the same and a daily one that is off.
 */
public class BudgetSpentTest extends AppTestBase {

    /**
     * Parses text such as "$120.00" in the US currency format and keeps whole dollars, here 120;
     * text in any other form throws ParseException.
     */
    private static long amount(View root, int id) throws Exception {
        return NumberFormat.getCurrencyInstance(Locale.US).parse(textOf(root, id)).longValue();
    }

    /** The row of the list (or section of the group) that shows the text. */
    private static View rowOf(ViewGroup list, String text) {
        // Climbs from the matching text to the direct child of list. The text must be present,
        // since findText otherwise returns null.
        View view = findText(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The list of the pager's page that shows the text. */
    private static ViewGroup pageWith(ViewPager pager, String text) {
        // Searches only the pages the pager has created and returns the list inside the first one
        // showing the text.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (findText(pager.getChildAt(i), text) != null) {
                return (ViewGroup) pager.getChildAt(i).findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no page shows " + text);
    }

    @Test
    public void pagesPerPeriodWithMetersAndATapOpensControlsAtTheCategory() throws Exception {
        DashboardActivity dashboard = signIn();
        tap(findText(dashboard.findViewById(R.id.container), "Travel card"));
        tap(AppHost.waitForScreen(RealCardDetailActivity.class).findViewById(R.id.budget_link));
        Activity screen = AppHost.waitForScreen(BudgetSpentActivity.class);
        frame();
        View content = screen.findViewById(android.R.id.content);
        ViewPager pager = (ViewPager) content.findViewById(R.id.pager);
        View tabs = content.findViewById(R.id.pager_tabs);
        assertNotNull(findText(content.findViewById(R.id.cards_spinner), "Travel card"));
        // The tab strip's first child holds one tab per period; the Travel card has four, one of
        // them Daily.
        assertEquals(4, ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildCount());
        assertNotNull(findText(tabs, "Daily"));
        // no daily budget is on: the page offers to set one
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pager.findViewById(R.id.helper_text).isShown());

        ((Spinner) content.findViewById(R.id.cards_spinner)).setSelection(0); // the user picks the Everyday card
        AppHost.settle();
        frame();
        // The Everyday card has three budgets and no Daily tab, so the pager opens on Weekly.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Weekly", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

        // the weekly dining budget: alert at $120, nothing set for declining
        ViewGroup weekly = pageWith(pager, "Transportation");
        View dining = rowOf(weekly, "Dining");
        assertEquals("Set a decline budget", textOf(dining, R.id.collapsed_set_right_text));
        tap(dining);
        runAnimations(); // the meters fill
        // Looked up again after the tap and the animation, so the expanded row is read as the list
        // shows it now.
        dining = rowOf(weekly, "Dining");
        assertEquals(View.VISIBLE, dining.findViewById(R.id.expanded).getVisibility());
        assertEquals(120, amount(dining, R.id.expanded_alert_total_text));
        long spent = amount(dining, R.id.expanded_alert_spent_text);
        long rest = amount(dining, R.id.expanded_alert_diff_text);
        // The seed's spending is not fixed, so both branches are accepted. Spent 90 must show 30
        // remaining (90 + 30 = 120); spent 150 must show 30 overspent (150 − 120).
        if (spent <= 120) {
            assertEquals("Remaining", textOf(dining, R.id.expanded_alert_diff_caption));
            assertEquals(120, spent + rest);
        } else {
            assertEquals("Overspent", textOf(dining, R.id.expanded_alert_diff_caption));
            assertEquals(spent - 120, rest);
        }

        tap(dining); // folds it again
        frame();
        View transport = rowOf(weekly, "Transportation");
        // The left link of a collapsed row leads to card controls, which must open on the budget
        // page at this category.
        tap(transport.findViewById(R.id.collapsed_set_left_text));
        Activity controls = AppHost.waitForScreen(CardControlsActivity.class);
        frame();
        assertEquals(1, ((ViewPager) controls.findViewById(R.id.controls_pager)).getCurrentItem()); // the budget page
        View section = rowOf((ViewGroup) controls.findViewById(R.id.budget_controls), "Transportation");
        View page = controls.findViewById(R.id.budget_controls_page);
        // The page must have scrolled, and the section's top must lie between scrollY and scrollY
        // plus the page height.
        assertTrue(page.getScrollY() > 0); // scrolled down to the section
        assertTrue(section.getTop() >= page.getScrollY() && section.getTop() < page.getScrollY() + page.getHeight());
    }

    @Test
    public void theMenuOpensTheFirstCardWithBudgets() throws Exception {
        DashboardActivity dashboard = signIn();
        // From the menu no card is chosen yet; the screen must pick the Everyday card and start on
        // its Weekly page.
        tap(dashboard.getWindow().getDecorView().findViewById(R.id.budget));
        Activity screen = AppHost.waitForScreen(BudgetSpentActivity.class);
        View content = screen.findViewById(android.R.id.content);
        assertNotNull(findText(content.findViewById(R.id.cards_spinner), "Everyday card"));
        assertEquals("Weekly", ((ViewPager) content.findViewById(R.id.pager)).getAdapter().getPageTitle(0).toString());
    }
}
