/*
 * Drives the alerts feature end to end through AppHost against the seeded StubServer. Each test
 * signs in, reaches an alerts list from the dashboard, from a card's details or from an intent for
 * one alert, and checks both the rows shown and the server's unread counts. Expanding an unread
 * row is what marks it read. The tests follow that one action through the dashboard title, the
 * menu badge, the card details link and StubServer.getUnreadAlerts, counted per user and per card
 * id. The numbers asserted hold only because each test starts from fresh seed data.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sylatix.incgenhosted.mobile.model.Alert;

import org.junit.Test;

/**
 * Alerts on the dashboard and in the alerts screen, against the server stand-in (25 alerts, 8 unread).
 */
public class AlertsTest extends AppTestBase {

    /**
     * Scans the fragment manager for the AlertsDashboardFragment and returns its view. Throwing an
     * AssertionError instead of returning null makes a missing section fail here with a clear
     * message rather than later with a NullPointerException.
     */
    private static View dashboardAlerts(DashboardActivity dashboard) {
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertsDashboardFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no alerts on the dashboard");
    }

    @Test
    public void dashboardAlertsMarkReadOnExpandAndOpenTheAlertsScreen() throws Exception {
        DashboardActivity dashboard = signIn();
        View alerts = dashboardAlerts(dashboard);
        ViewGroup rows = (ViewGroup) alerts.findViewById(android.R.id.list);
        assertEquals("New alerts: 8", textOf(alerts, R.id.title_text));
        assertEquals("8", textOf(dashboard.getWindow().getDecorView(), R.id.menu_item_alerts_text));
        // The dashboard section is only a preview: two rows, with the newest alert first.
        assertEquals(2, rows.getChildCount());
        assertEquals("Large purchase", textOf(rows.getChildAt(0), R.id.alert_type_text));

        // the newest alert (5001, unread, on the Everyday card) is expanded
        rows.getChildAt(0).findViewById(R.id.show_details).performClick();
        // Settling lets the click's server call finish and the views refresh before they are read.
        AppHost.settle();
        // Child 0 is looked up again after settling, so the checks run on the view the list shows
        // now.
        View row = rows.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.expansion).getVisibility());
        assertEquals("Home Goods Outlet", textOf(row, R.id.merchant_text));
        assertEquals("Everyday card", textOf(row, R.id.card_name_text));
        // One expand lowers every count by one: 8 becomes 7 in the title and in the menu badge.
        assertEquals("New alerts: 7", textOf(alerts, R.id.title_text));
        assertEquals("7", textOf(dashboard.getWindow().getDecorView(), R.id.menu_item_alerts_text));
        // A null card id counts unread alerts across all the user's cards. A card id narrows the
        // count to that card, and card 1001 is left with 2.
        assertEquals(7, server.getUnreadAlerts("u1001", null));
        assertEquals(2, server.getUnreadAlerts("u1001", 1001L));

        // the card's own count went down with it
        tap(findText(dashboard.findViewById(R.id.container), "Everyday card"));
        Activity details = AppHost.waitForScreen(RealCardDetailActivity.class);
        // The card details link shows the same per-card figure of 2, so the expand on the
        // dashboard reached the card's own count.
        assertEquals("2 new alerts", textOf(details.findViewById(android.R.id.content), R.id.alerts_link));
        // Back returns to the dashboard, whose alerts view, still held in alerts, is used for the
        // More button next.
        AppHost.pressBack();

        tap(alerts.findViewById(R.id.more_button));
        // The full list starts at the top with nothing scrolled off, so child index 3 is adapter
        // position 3, the fourth newest alert.
        ListView list = (ListView) AppHost.waitForScreen(AlertsActivity.class).findViewById(android.R.id.list);
        // the 4th newest (5004, unread) is on the virtual card 2001
        list.getChildAt(3).findViewById(R.id.show_details).performClick();
        AppHost.settle();
        // Expanding 5004 takes the overall count from 7 to 6, and card 2001 from its single unread
        // alert to 0.
        assertEquals(6, server.getUnreadAlerts("u1001", null));
        assertEquals(0, server.getUnreadAlerts("u1001", 2001L));
        AppHost.pressBack();
        // The test expects the dashboard to show 6 once it is back in front, with no new sign-in.
        assertEquals("New alerts: 6", textOf(alerts, R.id.title_text));
        assertEquals("6", textOf(dashboard.getWindow().getDecorView(), R.id.menu_item_alerts_text));

        // The menu item is a second way to the same screen; waitForScreen fails the test if
        // AlertsActivity does not come on top.
        tap(dashboard.getWindow().getDecorView().findViewById(R.id.menu_item_alerts));
        AppHost.waitForScreen(AlertsActivity.class);
    }

    @Test
    public void alertsScreenPagesPastTenAndCountsByType() throws Exception {
        DashboardActivity dashboard = signIn();
        tap(dashboardAlerts(dashboard).findViewById(R.id.more_button));
        AlertsActivity screen = AppHost.waitForScreen(AlertsActivity.class);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(10 + 1, list.getAdapter().getCount()); // a page and the "loading more" row

        scrollToEnd(list);
        // Scrolling loads further pages until all 25 seeded alerts are in the adapter and no
        // loading row is left. Item 24, the last and oldest, is 5025.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals(5025L, ((Alert) list.getAdapter().getItem(24)).getAlertId());

        tap(findText(screen.getWindow().getDecorView(), "By type"));
        // The bars are measured only after a second of looper time has let them reach their final
        // size.
        runAnimations(); // the bars grow
        View stats = screen.findViewById(android.R.id.content);
        assertEquals("Total alerts: 25", textOf(stats, R.id.summary_text));
        ViewGroup types = (ViewGroup) stats.findViewById(android.R.id.list);
        // There are eight type rows, with Large purchase first at 5 of the 25 alerts.
        assertEquals(8, types.getChildCount());
        assertEquals("Large purchase", textOf(types.getChildAt(0), R.id.category_text));
        assertEquals("5", textOf(types.getChildAt(0), R.id.value_text));
    }

    @Test
    public void fromACardOnlyItsAlertsShow() throws Exception {
        DashboardActivity dashboard = signIn();
        tap(findText(dashboard.findViewById(R.id.container), "Everyday card"));
        Activity details = AppHost.waitForScreen(RealCardDetailActivity.class);
        tap(details.findViewById(R.id.alerts_link));
        AlertsActivity screen = AppHost.waitForScreen(AlertsActivity.class);
        ListView list = (ListView) screen.findViewById(android.R.id.list);

        assertEquals("Everyday card", textOf(screen.findViewById(android.R.id.content), R.id.card_alias_text));
        // Card 1001 has nine alerts, fewer than a page of ten, so the adapter counts exactly nine
        // rows.
        assertEquals(9, list.getAdapter().getCount()); // one page, no "loading more" row
        // Every item carries card id 1001 (getAlertCpnId), so the list holds only that card's
        // alerts.
        for (int i = 0; i < 9; i++) {
            assertEquals(1001L, ((Alert) list.getAdapter().getItem(i)).getAlertCpnId());
        }
        tap(findText(screen.getWindow().getDecorView(), "By type"));
        runAnimations();
        // The By type summary counts only the card's nine alerts, not the user's 25.
        assertEquals("Total alerts: 9", textOf(screen.findViewById(android.R.id.content), R.id.summary_text));
    }

    @Test
    public void openedForOneAlertItScrollsToItAndExpandsIt() throws Exception {
        DashboardActivity dashboard = signIn();
        // what a tap on the push notice of alert 5008 (8th newest, unread, Fuel card) starts
        dashboard.startActivity(AlertsActivity.createIntent(dashboard, 5008L));
        AlertsActivity screen = AppHost.waitForScreen(AlertsActivity.class);
        // Settling after the screen appears lets the list load, scroll to the alert and expand it.
        AppHost.settle();
        ListView list = (ListView) screen.findViewById(android.R.id.list);

        // Position 7 is alert 5008, the eighth newest. The list must have scrolled away from the
        // top and must show that position.
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= 7
                && list.getLastVisiblePosition() >= 7);
        // getChildAt indexes the visible children, so the adapter position is shifted by the first
        // visible one; for example, first visible 4 gives child 3.
        View row = list.getChildAt(7 - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.expansion).getVisibility());
        assertEquals("Fuel card", textOf(row, R.id.card_name_text));
        // Opening one alert this way marks it read like an expand does: 8 unread become 7, and
        // card 1003 drops to 0.
        assertEquals(7, server.getUnreadAlerts("u1001", null));
        assertEquals(0, server.getUnreadAlerts("u1001", 1003L));

        AppHost.pressBack();
        // Back leads to the dashboard, whose title must already show the lower count.
        assertEquals("New alerts: 7", textOf(dashboardAlerts(dashboard), R.id.title_text));
    }
}
