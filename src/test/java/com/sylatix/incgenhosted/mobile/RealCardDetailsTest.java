/*
 * Tests the card details screen reached through the dashboard's card list. It checks the fields
 * the screen shows, where each link leads and which id it carries. It also checks how the refresh
 * menu item behaves during a reload, and that links are hidden by the card's flags. openDetails
 * walks through sign-in, the dashboard's more button and a card list row. follow opens a link,
 * records the screen on top, presses Back and asserts the details screen is on top again, so links
 * can be followed one after another. Server card records are edited in place to change what the
 * next load returns.
 */
package com.sylatix.incgenhosted.mobile;

import static com.sylatix.incgenhosted.mobile.Screens.fragment;
import static com.sylatix.incgenhosted.mobile.Screens.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;

public class RealCardDetailsTest extends AppTestBase {

    /** Signs in and opens the details of the card in the given row of the card list. */
    private static Activity openDetails(int row) throws Exception {
        DashboardActivity dashboard = signIn();
        section(dashboard, DashboardFragment.class).findViewById(R.id.more_button).performClick();
        // settle lets the click's navigation finish before the test waits for the cards screen.
        AppHost.settle();
        Activity cards = AppHost.waitForScreen(CardsActivity.class);
        // Rows count from 0. In these tests row 1 is the Travel card (id 1002) and row 2 is the
        // Fuel card (id 1003).
        fragment(cards, CardListFragment.class).getListView().getChildAt(row).performClick();
        AppHost.settle();
        return AppHost.waitForScreen(RealCardDetailActivity.class);
    }

    /** Taps the link and returns the screen it opened, then goes back. */
    private static Activity follow(Activity details, int link) {
        // Checking visibility first makes a hidden link fail here, before a click on it is
        // attempted.
        assertTrue(details.findViewById(link).isShown());
        details.findViewById(link).performClick();
        AppHost.settle();
        // The opened screen is recorded before Back, because after Back the top screen is the
        // details screen again.
        Activity opened = AppHost.top();
        AppHost.pressBack();
        // Each follow must end on the same details instance, so the next follow starts from it.
        assertEquals(details, AppHost.top());
        return opened;
    }

    @Test
    public void detailsShowTheCardItsLinksAndRefresh() throws Exception {
        Activity details = openDetails(1);
        View screen = details.getWindow().getDecorView();
        assertEquals("Travel card", textOf(screen, R.id.card_alias_text));
        assertEquals("7710", textOf(screen, R.id.card_last_four_text));
        assertEquals("user@example.com", textOf(screen, R.id.email_text));
        assertEquals("555-0100", textOf(screen, R.id.sms_text));
        assertEquals("7 purchases", textOf(screen, R.id.purchases_link));
        assertEquals("2 new alerts", textOf(screen, R.id.alerts_link));
        assertEquals("4 virtual cards", textOf(screen, R.id.virtcards_link));

        // Controls, purchases and alerts receive the card's id 1002 as cpnId. Virtual cards
        // receive it as realCardId, and adding a virtual card receives it as rcnCpnId. Each extra
        // is read with -1 as the default when it is missing.
        assertEquals(1002, follow(details, R.id.controls_link).getIntent().getLongExtra("cpnId", -1));
        assertTrue(follow(details, R.id.budget_link) instanceof BudgetSpentActivity);
        assertEquals(1002, follow(details, R.id.purchases_link).getIntent().getLongExtra("cpnId", -1));
        assertEquals(1002, follow(details, R.id.alerts_link).getIntent().getLongExtra("cpnId", -1));
        Activity virtualCards = follow(details, R.id.virtcards_link);
        assertEquals(1002, virtualCards.getIntent().getLongExtra("realCardId", -1));
        // With a default of true, this passes only if the extra was set to false explicitly.
        assertFalse(virtualCards.getIntent().getBooleanExtra("showRealCards", true));
        assertEquals(1002, follow(details, R.id.add_virtcard_link).getIntent().getLongExtra("rcnCpnId", -1));

        // while the profile reloads the screen shows it refreshing, then the server's new data
        server.realCardRecord("user@example.com", 1002).addProperty("phoneNumber", "555-0199");
        assertNotNull(Screens.menu(details).findItem(R.id.menu_item_refresh));
        Screens.menu(details).performIdentifierAction(R.id.menu_item_refresh, 0);
        // Only the main looper is idled, so the reload is still running and the refresh item must
        // be absent. settle then lets the reload finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Screens.menu(details).findItem(R.id.menu_item_refresh));
        AppHost.settle();
        // The phone number changed on the server record shows only after the reload.
        assertEquals("555-0199", textOf(screen, R.id.sms_text));
        assertNotNull(Screens.menu(details).findItem(R.id.menu_item_refresh));
    }

    @Test
    public void linksFollowTheCardsFlags() throws Exception {
        // The flag is changed before the details open, so the first load already lacks it. With
        // alsOffered false on card 1003, only the purchases link stays shown.
        server.realCardRecord("user@example.com", 1003).addProperty("alsOffered", false);
        Activity details = openDetails(2);

        assertEquals("Fuel card", textOf(details.getWindow().getDecorView(), R.id.card_alias_text));
        assertTrue(details.findViewById(R.id.purchases_link).isShown());
        for (int link : new int[] { R.id.controls_link, R.id.budget_link, R.id.alerts_link, R.id.virtcards_link,
                R.id.add_virtcard_link }) {
            // Each link must be GONE; a link that is only INVISIBLE fails this check.
            assertEquals(View.GONE, details.findViewById(link).getVisibility());
        }
    }
}
