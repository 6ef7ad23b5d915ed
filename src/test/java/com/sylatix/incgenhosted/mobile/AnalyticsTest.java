/*
 * Signs in with a wrong password and then the right one, opens the dashboard, information, FAQ and
 * alerts screens, and then reads back what the app gave the shared ADMS_Measurement. It checks the
 * tracked states in order, the timed server-call events with their props, and the analytics
 * settings from the config. The events are read by index, so their order is part of what is
 * tested.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AnalyticsTest extends AppTestBase {

    @Test
    public void screensAndTimedServerCallsReachTheMeasurement() throws Exception {
        // The first attempt fails, so the first tracked event is the rejected sign-in. The
        // password is then replaced and sent again from the same login screen.
        enterLogin("user@example.com", "wrong1234");
        ((android.widget.EditText) AppHost.top().findViewById(R.id.password_input)).setText("Passw0rd1");
        AppHost.top().findViewById(R.id.login_button).performClick();
        AppHost.waitForScreen(DashboardActivity.class);
        AppHost.top().getWindow().getDecorView().findViewById(R.id.info).performClick();
        AppHost.waitForScreen(InfoActivity.class).findViewById(R.id.faq_link).performClick();
        AppHost.waitForScreen(WebActivity.class);
        AppHost.top().getWindow().getDecorView().findViewById(R.id.alerts).performClick();
        AppHost.waitForScreen(AlertsActivity.class);
        AppHost.settle();

        ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
        // host screens from their bundles, web pages by link, fragments from their arguments
        List<String> states = adms.getTrackedStates();
        // Only the first four states and the last are fixed; whatever is tracked in between, such
        // as by the web page, is not checked.
        assertEquals(Arrays.asList("Login", "Dashboard", "Information", "FAQ"), states.subList(0, 4));
        assertEquals("Recent Alerts (History)", states.get(states.size() - 1));

        // the failed and the good sign-in, timed; the failure with the server's text
        List<Map<String, String>> events = adms.getTrackedEvents();
        Map<String, String> failed = events.get(0);
        Map<String, String> good = events.get(1);
        assertEquals("Login", failed.get("prop4"));
        assertEquals("Invalid user ID or password.", failed.get("prop46"));
        assertEquals("Login", good.get("prop4"));
        assertFalse(good.containsKey("prop46"));
        for (Map<String, String> call : events) {
            assertEquals("Server Call", call.get("prop3"));
            // Every server call joins event27, carrying the prop21 value, and event37. For
            // example, a prop21 of 350 requires events to be exactly "event27=350,event37".
            assertTrue(call.get("events"), call.get("events").equals("event27=" + call.get("prop21") + ",event37"));
        }
        // The alerts load is looked for anywhere in the list, since its place depends on the calls
        // made before it.
        assertTrue(events.stream().anyMatch(call -> "Retrieve Recent Alerts (History)".equals(call.get("prop4"))));

        // the config's analytics settings
        assertEquals("devsuite", adms.getReportSuiteIDs());
        assertEquals("analytics.example.com", adms.getTrackingServer());
        assertFalse(adms.getSSL());
        assertEquals("dev", adms.getAppSection());
        assertEquals("cardcontrols", adms.getPersistentContextData().get("p11"));
        assertEquals("cardcontrols", adms.getPersistentContextData().get("v18"));
        // The measurement's activity must be the alerts screen, the one on top at the end of the
        // walk.
        assertTrue(adms.getActivity() instanceof AlertsActivity);
    }
}
