/*
 * Checks the dashboard after sign-in. Each section is found by its fragment class, and its title
 * and rows are compared with the server's data. The add row and More open their screens, refresh
 * picks up server changes, and returning through the menu's dashboard entry resets the scroll. The
 * second test turns off virtual card offers and budget controls on every card and checks that
 * those entries disappear.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sylatix.incgenhosted.mobile.Screens.openMenu;
import static com.sylatix.incgenhosted.mobile.Screens.rows;
import static com.sylatix.incgenhosted.mobile.Screens.section;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;

public class DashboardTest extends AppTestBase {

    @Test
    public void dashboardShowsSectionsRefreshesAndScrollsUpOnNewIntent() throws Exception {
        DashboardActivity dashboard = signIn();

        assertEquals("Welcome, Alex Morgan", textOf(section(dashboard, WelcomeFragment.class), R.id.welcome_text));
        View cards = section(dashboard, DashboardFragment.class);
        assertEquals("My cards (3)", textOf(cards, R.id.title_text));
        // Two rows are shown although the title counts three cards.
        assertEquals(2, rows(cards).getChildCount());
        assertEquals("Everyday card", textOf(rows(cards).getChildAt(0), R.id.card_alias_text));
        View virtualCards = section(dashboard, VirtCardListFragment.class);
        assertEquals(View.VISIBLE, virtualCards.getVisibility());
        assertEquals("My virtual cards (13)", textOf(virtualCards, R.id.title_text));
        // Row 1, because row 0 of the virtual section is the add row clicked below.
        assertEquals("Online shopping", textOf(rows(virtualCards).getChildAt(1), R.id.card_alias_text));
        View alerts = section(dashboard, AlertsDashboardFragment.class);
        assertEquals("New alerts: 8", textOf(alerts, R.id.title_text));
        assertEquals(2, rows(alerts).getChildCount());
        View purchases = section(dashboard, DashboardBottomFragment.class);
        assertEquals("Recent purchases", textOf(purchases, R.id.title_text));
        assertEquals(2, rows(purchases).getChildCount());

        // the add row opens a new virtual card
        rows(virtualCards).getChildAt(0).performClick();
        AppHost.settle();
        assertTrue(AppHost.top() instanceof NewVirtCardActivity);
        AppHost.pressBack();

        // refresh shows what the server holds now
        server.realCardRecord("user@example.com", 1001).addProperty("alias", "Daily card");
        // The alias is changed only on the server, so row 0 shows it only after the refresh menu
        // item has run.
        Screens.pick(dashboard, R.id.menu_item_refresh);
        assertEquals("Daily card", textOf(rows(section(dashboard, DashboardFragment.class)).getChildAt(0), R.id.card_alias_text));

        ScrollView scroller = (ScrollView) dashboard.findViewById(R.id.scroller);
        // The dashboard is scrolled down before leaving, so a zero scroll on return shows that the
        // new intent reset it.
        scroller.scrollTo(0, 300);
        assertTrue(scroller.getScrollY() > 0);
        cards.findViewById(R.id.more_button).performClick();
        AppHost.settle();
        Activity list = AppHost.waitForScreen(CardsActivity.class);
        // More opens the card lists on navigation item 0, the real cards.
        assertEquals(0, ((SherlockFragmentActivity) list).getSupportActionBar().getSelectedNavigationIndex());

        // the menu's dashboard entry brings the dashboard back with a new intent
        openMenu(list);
        list.findViewById(R.id.dashboard).performClick();
        AppHost.settle();
        // The same dashboard instance comes back on top rather than a new one.
        assertEquals(dashboard, AppHost.top());
        assertEquals(0, scroller.getScrollY());
    }

    @Test
    public void cardsWithoutOffersHideVirtualCardsAndBudget() throws Exception {
        // All three real cards lose both offers, so no card remains to keep the virtual section or
        // the budget entry.
        for (long cpnId : new long[] { 1001, 1002, 1003 }) {
            server.realCardRecord("user@example.com", cpnId).addProperty("vcnOffered", false);
            server.realCardRecord("user@example.com", cpnId).addProperty("supportsBudgetControls", false);
        }
        DashboardActivity dashboard = signIn();

        assertEquals(View.GONE, section(dashboard, VirtCardListFragment.class).getVisibility());
        openMenu(dashboard);
        // The menu still offers the card lists while the budget entry is gone.
        assertTrue(dashboard.findViewById(R.id.cards).isShown());
        assertEquals(View.GONE, dashboard.findViewById(R.id.budget).getVisibility());
    }
}
