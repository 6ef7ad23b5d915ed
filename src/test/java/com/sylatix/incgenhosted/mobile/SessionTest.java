/*
 * Tests how a session ends: Back on the dashboard, a logout sent from outside the app, a long stay
 * in the background with a short timeout, and the inactivity timer. SignInTest's helpers send
 * requests with the app's session cookie from outside the app. The server's own answer, 200 while
 * the session lives and 403 after it ends, shows whether the session really ended. The inactivity
 * test reaches LoginManager's timer through reflection, moves its last activity back and calls its
 * timeout directly. The last test sends six failing GETs through ApiClient, one after another.
 */
package com.sylatix.incgenhosted.mobile;

import static com.sylatix.incgenhosted.mobile.SignInTest.request;
import static com.sylatix.incgenhosted.mobile.SignInTest.sessionCookie;
import static com.sylatix.incgenhosted.mobile.SignInTest.shown;
import static com.sylatix.incgenhosted.mobile.SignInTest.string;
import static com.sylatix.incgenhosted.mobile.SignInTest.submit;
import static com.sylatix.incgenhosted.mobile.Screens.openMenu;
import static com.sylatix.incgenhosted.mobile.Screens.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sylatix.incgenhosted.mobile.api.ApiClient;
import com.sylatix.incgenhosted.mobile.login.LoginManager;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.error.ServerException;
import com.sylatix.incmobile.common.comm.http.GetRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * The end of a session: Back on the dashboard, the server ending it, a long stay in the
 * background and the inactivity timer.
 */
public class SessionTest extends AppTestBase {

    int profileRequest(String cookie) throws Exception {
        // The profile of user u1001 serves as a probe: its status shows whether the cookie's
        // session is still alive.
        return request("GET", server.getHostedBaseUrl() + "/private/rest/users/u1001", cookie);
    }

    /** Job 6: Back on the dashboard returns to login and ends the session at the server too. */
    @Test
    public void backOnDashboardSignsOut() throws Exception {
        signIn();
        String cookie = sessionCookie();
        assertEquals(200, profileRequest(cookie));

        AppHost.pressBack();
        Activity login = AppHost.waitForScreen(LoginActivity.class);
        // A 403 after Back shows the server's session ended too, not only the screen.
        assertEquals(403, profileRequest(cookie));
        assertTrue(shown(login, R.id.login_form));
        assertEquals("user@example.com", textOf(login.getWindow().getDecorView(), R.id.username_input));
        // a return from inside the app, not a launcher start
        assertFalse(login.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Job 7: a session the server ended, then a long stay in the background, end at login. */
    @Test
    public void sessionEndsOnServerAndInBackground() throws Exception {
        signIn();
        String base = server.getHostedBaseUrl();
        // The logout form sits beside the hosted base, so the base's last path segment is cut off.
        // For example, a base of host/app becomes host/pkmslogout.form?logout.
        request("POST", base.substring(0, base.lastIndexOf('/')) + "/pkmslogout.form?logout", sessionCookie());
        openMenu(AppHost.top());
        AppHost.top().findViewById(R.id.alerts).performClick();
        // The refresh goes to the server, which now rejects the ended session and sends the app
        // back to login.
        pick(AppHost.waitForScreen(AlertsActivity.class), R.id.menu_item_refresh);
        Activity login = AppHost.waitForScreen(LoginActivity.class);
        // one login, the task's only screen, with the notice
        assertTrue(login.isTaskRoot());
        assertEquals(string(R.string.session_expired_pls_relogin), textOf(login.getWindow().getDecorView(), R.id.explanation));
        // The register button stays hidden on this re-login after expiry.
        assertFalse(shown(login, R.id.register_button));

        // The user sets a short timeout in the settings.
        PreferenceManager.getDefaultSharedPreferences(login).edit().putString("visibility_timeout_ms", "500").commit();
        submit(login, "user@example.com", "Passw0rd1");
        AppHost.waitForScreen(DashboardActivity.class);
        // 1000 ms is twice the 500 ms timeout stored as a string above, so returning lands on
        // login. Unlike the server-ended case, no explanation shows.
        AppHost.stayInBackground(1000);
        login = AppHost.waitForScreen(LoginActivity.class);
        assertTrue(shown(login, R.id.login_form));
        assertFalse(shown(login, R.id.explanation));
    }

    /** Job 7: fifteen minutes after the last change of screen the inactivity timer signs out. */
    @Test
    public void inactivityTimerSignsOut() throws Exception {
        signIn();
        // The timer is armed by the change of screen; then fifteen minutes pass.
        LoginManager manager = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(LoginManager.class);
        // Private members are looked up by name, so renaming inactivityTimer, timer, lastActivity
        // or onTimeout breaks this test.
        Object timer = field(LoginManager.class, "inactivityTimer").get(manager);
        // A non-null inner timer shows that signing in armed it.
        assertNotNull(field(timer.getClass(), "timer").get(timer));
        Field last = field(timer.getClass(), "lastActivity");
        // Subtracting 900000 ms (15 × 60 × 1000) makes the last activity fifteen minutes old
        // without waiting.
        last.setLong(timer, last.getLong(timer) - 900000L);
        Method timeout = timer.getClass().getDeclaredMethod("onTimeout");
        timeout.setAccessible(true);
        // onTimeout is invoked directly instead of waiting for the scheduled timer to fire.
        timeout.invoke(timer);

        Activity login = AppHost.waitForScreen(LoginActivity.class);
        // As in the server-ended case, this sign-out shows the expiry notice.
        assertEquals(string(R.string.session_expired_pls_relogin), textOf(login.getWindow().getDecorView(), R.id.explanation));
    }

    /** Job 6: sign-out's last step is a plain GET; error answers to it give their connection back. */
    @Test
    public void plainGetErrorsGiveTheirConnectionBack() throws Exception {
        AppHost.launch();
        ApiClient client = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ApiClient.class);
        List<Throwable> failures = new ArrayList<>();
        // one more than the five connections the client may hold
        for (int i = 1; i <= 6; i++) {
            client.executeAsync(new GetRequest("Missing", server.getHostedBaseUrl() + "/public/missing.html"), new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onFailure(Throwable error) {
                    failures.add(error);
                }
            });
            // answered holds an effectively final copy of i so that the lambda can read it.
            int answered = i;
            // Each request must fail before the next is sent, so the sixth can only be answered if
            // the earlier ones released their connections.
            AppHost.waitFor(() -> failures.size() == answered, 300);
        }
        assertEquals(6, failures.size());
        // The sixth failure must be a ServerException, that is, an error answer the client
        // received.
        assertTrue(failures.get(5) instanceof ServerException);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField finds only fields declared on cls itself. setAccessible lets private
        // fields be read and written.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
