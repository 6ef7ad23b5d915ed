/*
 * Drives the purchases screen end to end against the test server. A test signs in, opens the
 * history from the menu or from a card's details, expands a row, and scrolls until every page has
 * loaded. It then switches to the category view to read the totals. byCategory is the shared step
 * that taps the tab and runs the animations before any values are read. Every count and amount
 * asserted here depends on the server's fixed data.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sylatix.incgenhosted.mobile.model.Transaction;

import org.junit.Test;

/**
 * The purchases screen against the server stand-in (30 purchases, 12 of them on the Everyday card, 3 declined).
 */
public class PurchasesTest extends AppTestBase {

    /** Picks the "By category" tab and lets its bars grow. */
    private static View byCategory(Activity screen) {
        tap(findText(screen.getWindow().getDecorView(), "By category"));
        // Runs the animations before returning, so the category rows are laid out when the caller
        // reads them. The content view is returned so callers can search the whole stats screen.
        runAnimations();
        return screen.findViewById(android.R.id.content);
    }

    @Test
    public void historyPagesAndExpandsAndSpendingShowsByCategory() throws Exception {
        DashboardActivity dashboard = signIn();
        tap(dashboard.getWindow().getDecorView().findViewById(R.id.purchases)); // the menu entry
        PurchasesActivity screen = AppHost.waitForScreen(PurchasesActivity.class);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(10 + 1, list.getAdapter().getCount()); // a page and the "loading more" row

        list.getChildAt(0).findViewById(R.id.show_details).performClick();
        // The row is fetched from the list again after the frame instead of reusing the earlier
        // reference.
        frame();
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.expansion).getVisibility());
        assertEquals("Completed", textOf(row, R.id.status_text));
        assertEquals("Everyday card", textOf(row, R.id.card_name_text));
        assertEquals("Groceries", textOf(row, R.id.purchase_type_text));
        assertEquals("Corner Market", textOf(row, R.id.merchant_text));
        // Only the tapped row expands; the next row's expansion stays GONE.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.expansion).getVisibility());

        scrollToEnd(list);
        // A count of 30 means every page has loaded and the loading row is no longer counted.
        assertEquals(30, list.getAdapter().getCount());

        View stats = byCategory(screen);
        assertEquals("Total spent: $3,215.57", textOf(stats, R.id.summary_text));
        ViewGroup categories = (ViewGroup) stats.findViewById(android.R.id.list);
        assertEquals(10, categories.getChildCount());
        assertEquals("Automotive", textOf(categories.getChildAt(0), R.id.category_text));
        assertEquals("$784.75", textOf(categories.getChildAt(0), R.id.value_text));
    }

    @Test
    public void fromACardOnlyItsPurchasesShow() throws Exception {
        DashboardActivity dashboard = signIn();
        // Opens the same screen from a card's details instead of the menu, so the list is limited
        // to that card.
        tap(findText(dashboard.findViewById(R.id.container), "Everyday card"));
        Activity details = AppHost.waitForScreen(RealCardDetailActivity.class);
        tap(details.findViewById(R.id.purchases_link));
        PurchasesActivity screen = AppHost.waitForScreen(PurchasesActivity.class);
        ListView list = (ListView) screen.findViewById(android.R.id.list);

        assertEquals("Everyday card", textOf(screen.findViewById(android.R.id.content), R.id.card_alias_text));
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
        // The check goes through the adapter, so it covers every loaded item and not just the rows
        // on screen.
        for (int i = 0; i < 12; i++) {
            assertEquals("Everyday card", ((Transaction) list.getAdapter().getItem(i)).getCardAlias());
        }
        // The total covers only this card's 12 purchases, so it is below the all-purchases total
        // of $3,215.57 in the other test.
        assertEquals("Total spent: $1,098.63", textOf(byCategory(screen), R.id.summary_text));
    }
}
