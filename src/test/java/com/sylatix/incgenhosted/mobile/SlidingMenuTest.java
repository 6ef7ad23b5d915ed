package com.sylatix.incgenhosted.mobile;

import static com.sylatix.incgenhosted.mobile.Screens.openMenu;
import static com.sylatix.incgenhosted.mobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class SlidingMenuTest extends AppTestBase {

    /** Opens the menu on the screen on top and taps the entry. */
    private static Activity choose(int entry) {
        Activity from = AppHost.top();
        openMenu(from);
        assertTrue(from.findViewById(entry).isShown());
        from.findViewById(entry).performClick();
        AppHost.settle();
        return AppHost.top();
    }

    @Test
    public void entriesOpenTheirScreensAndLogoutSignsOut() throws Exception {
        DashboardActivity dashboard = signIn();
        assertTrue(choose(R.id.cards) instanceof CardsActivity);
        assertEquals("Logged in as Alex Morgan", text(dashboard.getWindow().getDecorView(), R.id.top));
        assertTrue(choose(R.id.alerts) instanceof AlertsActivity);
        assertTrue(choose(R.id.purchases) instanceof PurchasesActivity);
        assertTrue(choose(R.id.budget) instanceof BudgetSpentActivity);
        assertTrue(choose(R.id.info) instanceof InfoActivity);
        assertTrue(choose(R.id.settings) instanceof AppPreferencesActivity);
        AppHost.pressBack();
        assertEquals(dashboard, AppHost.top());
        assertTrue(choose(R.id.cards) instanceof CardsActivity);
        assertEquals(dashboard, choose(R.id.dashboard));

        choose(R.id.logout);
        Activity login = AppHost.waitForScreen(LoginActivity.class);
        assertTrue(login.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void backAndTheShownScreensEntryCloseTheMenu() throws Exception {
        DashboardActivity dashboard = signIn();
        Activity cards = choose(R.id.cards);

        assertEquals(cards, choose(R.id.cards));
        assertFalse(cards.findViewById(R.id.cards).isShown());

        openMenu(cards);
        AppHost.pressBack();
        assertEquals(cards, AppHost.top());
        assertFalse(cards.findViewById(R.id.cards).isShown());

        AppHost.pressBack();
        assertEquals(dashboard, AppHost.top());
    }

    @Test
    public void settingsCarriesTheMenu() throws Exception {
        signIn();
        Activity settings = choose(R.id.settings);

        assertEquals(settings, choose(R.id.settings));
        assertFalse(settings.findViewById(R.id.settings).isShown());

        openMenu(settings);
        AppHost.pressBack();
        assertEquals(settings, AppHost.top());
        assertFalse(settings.findViewById(R.id.settings).isShown());

        assertTrue(choose(R.id.cards) instanceof CardsActivity);
    }
}
