/*
 * Tests the card lists screen opened from the dashboard's More: the real card tab, the paged
 * virtual card tab with its card filter spinner, search from the action bar, and the links on a
 * real card's row. search opens the SearchView from its menu item only when none is on screen,
 * then submits the query, so it can be called again and again on either tab. Counts and texts are
 * checked against the test server's fixture cards, and a push test checks that a filtered list
 * takes up server-side changes.
 */
package com.sylatix.incgenhosted.mobile;

import static com.sylatix.incgenhosted.mobile.Screens.fragment;
import static com.sylatix.incgenhosted.mobile.Screens.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;

import org.junit.Test;

public class CardsTest extends AppTestBase {

    /** Signs in and opens the card lists with the dashboard's More. */
    private static SherlockFragmentActivity openCards() throws Exception {
        DashboardActivity dashboard = signIn();
        section(dashboard, DashboardFragment.class).findViewById(R.id.more_button).performClick();
        AppHost.settle();
        return AppHost.waitForScreen(CardsActivity.class);
    }

    /** Types the text into the action bar's search box and submits it. */
    private static void search(Activity activity, String text) {
        // Searches the whole window. When no SearchView is found, the search menu item is clicked
        // and the lookup repeated.
        SearchView search = Screens.find(activity.getWindow().getDecorView(), SearchView.class);
        if (search == null) {
            activity.findViewById(R.id.menu_item_search).performClick();
            AppHost.settle();
            search = Screens.find(activity.getWindow().getDecorView(), SearchView.class);
        }
        // Passing true submits the query, which is what filters the list on the tab shown.
        search.setQuery(text, true);
        AppHost.settle();
    }

    private static void assertNoResults(ListFragment list) {
        // An empty result needs three things: no adapter rows, the empty view shown, and its
        // message text.
        assertEquals(0, list.getListAdapter().getCount());
        assertTrue(list.getView().findViewById(android.R.id.empty).isShown());
        assertEquals("No cards match your search.", textOf(list.getView(), android.R.id.empty));
    }

    @Test
    public void tabsSearchCardFilterAndPaging() throws Exception {
        SherlockFragmentActivity cards = openCards();
        CardListFragment real = fragment(cards, CardListFragment.class);
        assertEquals(3, real.getListAdapter().getCount());
        // 7710 matches only the Travel card among the three real cards.
        search(cards, "7710");
        assertEquals(1, real.getListAdapter().getCount());
        assertEquals("Travel card", textOf(real.getListView().getChildAt(0), R.id.card_alias_text));
        search(cards, "zzz");
        assertNoResults(real);

        // Navigation item 1 is the virtual card tab.
        cards.getSupportActionBar().setSelectedNavigationItem(1);
        AppHost.settle();
        PagedVirtCardListFragment virtual = fragment(cards, PagedVirtCardListFragment.class);
        ListView list = virtual.getListView();
        assertEquals(10 + 1, list.getCount()); // a page and the row that loads more
        // Selecting the last row, the one that loads more, fetches the next page, and the list
        // grows from 11 rows to 14.
        list.setSelection(list.getCount() - 1);
        AppHost.settle();
        assertEquals(14, list.getCount());

        // The spinner's first item is the Select a card prompt. Position 2 is the Travel card,
        // which narrows the list to its 5 virtual cards.
        Spinner spinner = (Spinner) virtual.getView().findViewById(R.id.cards_spinner);
        assertEquals("Select a card", textOf(spinner.getSelectedView(), R.id.card_alias_text));
        assertEquals(3, spinner.getCount()); // the Fuel card offers no virtual cards
        spinner.setSelection(2);
        AppHost.settle();
        assertEquals("Travel card", textOf(spinner.getSelectedView(), R.id.card_alias_text));
        assertEquals(5, list.getCount());
        assertEquals("Flight to Denver", textOf(list.getChildAt(0), R.id.card_alias_text));

        // Search works inside the chosen card's virtual cards, so a name that belongs to another
        // card matches nothing.
        search(cards, "coffee");
        assertEquals(1, list.getCount());
        assertEquals("Coffee subscription", textOf(list.getChildAt(0), R.id.card_alias_text));
        search(cards, "gym"); // a virtual card of the other card
        assertNoResults(virtual);
    }

    @Test
    public void searchedListFollowsAProfileChangeThatAPushBrings() throws Exception {
        SherlockFragmentActivity cards = openCards();
        CardListFragment real = fragment(cards, CardListFragment.class);
        search(cards, "7710");
        // The alias changes only on the server before the push is delivered. The list, still
        // filtered by 7710, must then show the new alias, so the profile reload keeps the search.
        server.realCardRecord("user@example.com", 1002).addProperty("alias", "Trips card");
        AppHost.deliverPush(null, "{\"title\":\"Total spending\",\"text\":\"$9.99 at Corner Market\",\"transactionId\":5005}");
        frame();
        assertEquals(1, real.getListAdapter().getCount());
        assertEquals("Trips card", textOf(real.getListView().getChildAt(0), R.id.card_alias_text));
    }

    @Test
    public void realCardRowActionsOpenTheirScreens() throws Exception {
        SherlockFragmentActivity cards = openCards();
        ListView list = fragment(cards, CardListFragment.class).getListView();
        // Row 1 is the Travel card, card 1002, and each of its links passes cpnId 1002 in the
        // intent.
        View travel = list.getChildAt(1);

        travel.findViewById(R.id.purchases_text).performClick();
        AppHost.settle();
        Activity purchases = AppHost.waitForScreen(PurchasesActivity.class);
        assertEquals(1002, purchases.getIntent().getLongExtra("cpnId", -1));
        AppHost.pressBack();

        travel.findViewById(R.id.alerts_text).performClick();
        AppHost.settle();
        Activity alerts = AppHost.waitForScreen(AlertsActivity.class);
        assertEquals(1002, alerts.getIntent().getLongExtra("cpnId", -1));
        AppHost.pressBack();

        // The link shows how many virtual cards the card has. It opens a second CardsActivity on
        // the virtual tab with the spinner already set to this card.
        assertEquals("4", textOf(travel, R.id.virtcards_text2));
        travel.findViewById(R.id.virtcards_text2).performClick();
        AppHost.settle();
        SherlockFragmentActivity virtual = AppHost.waitForScreen(CardsActivity.class);
        assertFalse(virtual == cards);
        assertEquals(1, virtual.getSupportActionBar().getSelectedNavigationIndex());
        PagedVirtCardListFragment virtualList = fragment(virtual, PagedVirtCardListFragment.class);
        Spinner spinner = (Spinner) virtualList.getView().findViewById(R.id.cards_spinner);
        assertEquals("Travel card", textOf(spinner.getSelectedView(), R.id.card_alias_text));
        assertEquals(5, virtualList.getListAdapter().getCount());
        AppHost.pressBack();

        assertFalse(list.getChildAt(2).findViewById(R.id.virtcards_text2).isShown()); // Fuel card
        // A click on the row itself, outside its links, opens the card's details.
        travel.performClick();
        AppHost.settle();
        Activity details = AppHost.waitForScreen(RealCardDetailActivity.class);
        assertEquals("Travel card", textOf(details.getWindow().getDecorView(), R.id.card_alias_text));
    }
}
