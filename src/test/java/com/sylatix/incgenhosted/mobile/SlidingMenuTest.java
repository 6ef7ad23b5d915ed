/*
 * Checks the sliding menu of a signed-in user: each entry must open its own screen, Dashboard must
 * bring back the very activity signed in to, and Logout must end on the login screen. Back, or
 * choosing the entry of the screen already shown, must only close the menu. Every step goes
 * through choose, which reads the top activity before and after the tap.
 */
package com.sylatix.incgenhosted.mobile;

import static com.sylatix.incgenhosted.mobile.Screens.openMenu;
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
        // performClick fires even on a hidden view, so this check is what proves the menu really
        // opened.
        assertTrue(from.findViewById(entry).isShown());
        from.findViewById(entry).performClick();
        AppHost.settle();
        return AppHost.top();
    }

    @Test
    public void entriesOpenTheirScreensAndLogoutSignsOut() throws Exception {
        DashboardActivity dashboard = signIn();
        assertTrue(choose(R.id.cards) instanceof CardsActivity);
        assertEquals("Logged in as Alex Morgan", textOf(dashboard.getWindow().getDecorView(), R.id.top));
        assertTrue(choose(R.id.alerts) instanceof AlertsActivity);
        assertTrue(choose(R.id.purchases) instanceof PurchasesActivity);
        assertTrue(choose(R.id.budget) instanceof BudgetSpentActivity);
        assertTrue(choose(R.id.info) instanceof InfoActivity);
        assertTrue(choose(R.id.settings) instanceof AppPreferencesActivity);
        assertTrue(choose(R.id.cards) instanceof CardsActivity);
        // assertEquals compares instances, so a fresh dashboard started instead of the signed-in
        // one fails here.
        assertEquals(dashboard, choose(R.id.dashboard));

        choose(R.id.logout);
        Activity login = AppHost.waitForScreen(LoginActivity.class);
        assertTrue(login.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void backAndTheShownScreensEntryCloseTheMenu() throws Exception {
        DashboardActivity dashboard = signIn();
        // Cards keeps its menu in the base activity, Settings in its own
        for (int entry : new int[] {R.id.cards, R.id.settings}) {
            Activity screen = choose(entry);

            // Choosing the shown screen's own entry must not start a second copy of it.
            assertEquals(screen, choose(entry));
            assertFalse(screen.findViewById(entry).isShown());

            openMenu(screen);
            // With the menu open, the first Back only closes it; the second Back below then leaves
            // the screen.
            AppHost.pressBack();
            assertEquals(screen, AppHost.top());
            assertFalse(screen.findViewById(entry).isShown());

            AppHost.pressBack();
            assertEquals(dashboard, AppHost.top());
        }
    }
}
