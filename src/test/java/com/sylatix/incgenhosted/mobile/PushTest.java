/*
 * Exercises push handling: the device token registered after sign-in, and a transaction notice
 * that still leads to its alert after a sign-out and a fresh sign-in. It also checks the fixed
 * notice shown for deleted messages. The notification helper reads posted notifications from
 * Robolectric's shadow NotificationManager by id. The transaction notice is posted under its
 * transactionId, 5005, and the deleted-messages notice under -1.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incgenhosted.mobile.model.Alert;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import roboguice.RoboGuice;

public class PushTest extends AppTestBase {

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void dashboardRegistersDevice() throws Exception {
        signIn();
        // Registration happens after the dashboard opens, so the test polls the server until a
        // token appears (300 is passed on to AppHost.waitFor).
        AppHost.waitFor(() -> !server.getDeviceTokens("u1001").isEmpty(), 300);
        // the server holds the device that the app registered and keeps
        String token = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(AppConfig.class).getPushRegId();
        // A singleton list proves that exactly one token was stored and that it equals the one
        // AppConfig keeps.
        assertEquals(Collections.singletonList(token), server.getDeviceTokens("u1001"));
    }

    @Test
    public void noticeOpensItsAlertThroughSignIn() throws Exception {
        signIn();
        // The push names the alert by the id the alert list locates by (the alert's id).
        AppHost.deliverPush(null, "{\"title\":\"Total spending\",\"text\":\"$138.48 at Corner Market\",\"transactionId\":5005}");
        Notification n = notification(5005);
        ShadowNotification notice = shadowOf(n);
        // The payload's title becomes the content text, and its text becomes the expanded big
        // text.
        assertEquals("Total spending", notice.getContentText());
        assertEquals("$138.48 at Corner Market", notice.getBigText());

        // Signing out before sending the content intent makes the notice pass through the login
        // screen on its way to the alert.
        AppHost.top().getWindow().getDecorView().findViewById(R.id.logout).performClick();
        AppHost.settle();
        n.contentIntent.send();
        AppHost.settle();
        LoginActivity login = AppHost.waitForScreen(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_input)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.password_input)).setText("Passw0rd1");
        login.findViewById(R.id.login_button).performClick();

        AlertsActivity alerts = AppHost.waitForScreen(AlertsActivity.class);
        AppHost.settle();
        ListView list = (ListView) alerts.findViewById(android.R.id.list);
        // The alert list must have selected the alert named by the push, so the selected item's id
        // is 5005.
        assertEquals(5005, ((Alert) list.getItemAtPosition(list.getSelectedItemPosition())).getAlertId());
    }

    @Test
    public void deletedMessagesShowTheFixedNotice() throws Exception {
        AppHost.launch();
        AppHost.deliverPush("deleted_messages", null);
        Context app = RuntimeEnvironment.getApplication();
        // The expected text comes from the same format resource, with the incontrol_name string as
        // its argument.
        String text = app.getString(R.string.push_notif_deleted_messages, app.getString(R.string.incontrol_name));
        assertEquals(text, shadowOf(notification(-1)).getContentText());
    }
}
