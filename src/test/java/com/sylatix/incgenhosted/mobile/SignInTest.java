/*
 * Tests signing in from the login screen and provides static helpers that SessionTest imports.
 * Each test fills the form with submit or enterLogin and waits for the next screen through
 * AppHost. Dialogs are read with takeMessage, which also closes them so the next step starts
 * without one. Session checks send the app's cookie from outside the app with request. They
 * compare the server's 200 before a sign-out with its 403 after.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.sylatix.incgenhosted.mobile.api.ApiClient;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import roboguice.RoboGuice;

/**
 * Signing in from the login screen against the server stand-in: the two steps with the security
 * question, mistakes, an expired password, new terms, a closed program and the register button.
 */
public class SignInTest extends AppTestBase {

    static String string(int id, Object... args) {
        // The varargs are used as format arguments, so string(R.string.welcome_user, name) fills
        // the resource's placeholder with the name.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static void submit(Activity login, String email, String password) {
        type(login, R.id.username_input, email);
        type(login, R.id.password_input, password);
        tap(login.findViewById(R.id.login_button));
    }

    /** The text of the message on screen, which is then closed with its button. */
    static String takeMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown or the latest one is already closed, so a caller's
        // assertEquals reports the missing message.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String message = shadowOf(dialog).getMessage().toString();
        // The dialog is closed with its positive button before returning, and settle runs whatever
        // that click starts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        return message;
    }

    static String url(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The app's session cookie, as the server set it. */
    static String sessionCookie() {
        ApiClient api = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ApiClient.class);
        // The cookie is taken from the Apache client's store, so the cast requires ApiClient's
        // client to be an AbstractHttpClient.
        for (Cookie c : ((AbstractHttpClient) api.getHttpClient()).getCookieStore().getCookies()) {
            if (c.getName().equals("STUBSESSION")) {
                // Returned as name=value, ready for a Cookie header. Returns null if the server
                // set no STUBSESSION cookie.
                return c.getName() + "=" + c.getValue();
            }
        }
        return null;
    }

    /** Sends a request with the cookie from outside the app and returns the status. */
    static int request(String method, String url, String cookie) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        // Redirects are not followed, so the status returned is the answer to this request itself.
        con.setInstanceFollowRedirects(false);
        con.setRequestProperty("Cookie", cookie);
        int status = con.getResponseCode();
        // The body is never read; disconnect releases the connection.
        con.disconnect();
        return status;
    }

    /** Status of a profile request of the user with the cookie. */
    int profileRequest(String userId, String cookie) throws Exception {
        return request("GET", server.getHostedBaseUrl() + "/private/rest/users/" + userId, cookie);
    }

    /** Job 1: email and password, then the security question; the profile loads on the dashboard. */
    @Test
    public void signsInWithSecurityQuestion() throws Exception {
        Activity login = enterLogin("question@example.com", "Passw0rd1");
        assertTrue(shown(login, R.id.answer_form));
        assertEquals("What is the name of your first pet?", textOf(login.getWindow().getDecorView(), R.id.challenge_question));

        type(login, R.id.answer_input, "rex");
        tap(login.findViewById(R.id.answer_button));

        DashboardActivity dashboard = AppHost.waitForScreen(DashboardActivity.class);
        AppHost.settle();
        // settle lets the profile load, so the welcome text holds the user's name.
        assertEquals(string(R.string.welcome_user, "Jamie Lee"), textOf(dashboard.getWindow().getDecorView(), R.id.welcome_text));
    }

    /** Job 2: each mistake gets the app's message and leaves the screen usable. */
    @Test
    public void mistakesShowMessagesAndKeepTheScreenUsable() throws Exception {
        Activity login = AppHost.launch();
        submit(login, "user@example.com", "");
        // An empty password gets the app's own validation text.
        assertEquals(string(R.string.login_form_validation), takeMessage());

        submit(login, "nobody@example.com", "Passw0rd1");
        // An unknown user gets the app's generic failure text, while a wrong password for a known
        // user shows the server's text below.
        assertEquals(string(R.string.login_failed), takeMessage());

        submit(login, "user@example.com", "wrong1234");
        assertEquals("Invalid user ID or password.", takeMessage());
        assertTrue(shown(login, R.id.login_form));

        submit(login, "question@example.com", "Passw0rd1");
        type(login, R.id.answer_input, "Max");
        tap(login.findViewById(R.id.answer_button));
        assertEquals("The answer to the security question is not correct.", takeMessage());
        assertTrue(shown(login, R.id.answer_form));
        // Back from the question after a wrong answer returns to the login form.
        AppHost.pressBack();
        // assertSame shows that Back stayed on the same login activity instead of finishing it.
        assertSame(login, AppHost.top());
        assertTrue(shown(login, R.id.login_form));

        submit(login, "question@example.com", "Passw0rd1");
        // The answer passes whatever its case: the first test typed rex, and this one types Rex.
        type(login, R.id.answer_input, "Rex");
        tap(login.findViewById(R.id.answer_button));
        AppHost.waitForScreen(DashboardActivity.class);
    }

    /** Job 3: an expired password leads to the change form; the app's rules, then a good one. */
    @Test
    public void expiredPasswordIsChanged() throws Exception {
        Activity login = enterLogin("expired@example.com", "OldPassw0rd1");
        assertTrue(shown(login, R.id.change_password_form));

        // A password of letters only breaks the app's rules and gets the rules text.
        type(login, R.id.new_password_input, "letters_only");
        type(login, R.id.conf_password_input, "letters_only");
        tap(login.findViewById(R.id.change_password_button));
        assertEquals(string(R.string.new_password_details), takeMessage());

        type(login, R.id.new_password_input, "NewPassw0rd2");
        type(login, R.id.conf_password_input, "NewPassw0rd3");
        tap(login.findViewById(R.id.change_password_button));
        // Two different entries get this validation message instead of a change.
        assertEquals(string(R.string.change_password_same_validation), takeMessage());

        type(login, R.id.new_password_input, "NewPassw0rd2");
        type(login, R.id.conf_password_input, "NewPassw0rd2");
        tap(login.findViewById(R.id.change_password_button));
        AppHost.waitForScreen(DashboardActivity.class);

        // The server took the new password.
        AppHost.pressBack();
        enterLogin("expired@example.com", "NewPassw0rd2");
        AppHost.waitForScreen(DashboardActivity.class);
    }

    /** Job 4: the terms and privacy pages the server serves, accepted and recorded. */
    @Test
    public void newTermsAreAccepted() throws Exception {
        enterLogin("legal@example.com", "Passw0rd1");
        Activity legal = AppHost.waitForScreen(LegalActivity.class);
        assertEquals(string(R.string.legal_tnc_header), textOf(legal.getWindow().getDecorView(), R.id.header_text));
        // The first page is the terms page, loaded from the server's public path.
        assertEquals(server.getHostedBaseUrl() + "/public/terms.html", url(legal, R.id.webview));

        tap(legal.findViewById(R.id.accept_button));
        assertEquals(string(R.string.legal_priv_header), textOf(legal.getWindow().getDecorView(), R.id.header_text));
        assertEquals(server.getHostedBaseUrl() + "/public/privacy.html", url(legal, R.id.webview));
        tap(legal.findViewById(R.id.accept_button));
        AppHost.waitForScreen(DashboardActivity.class);

        // Recorded: no terms on the next sign-in.
        AppHost.pressBack();
        enterLogin("legal@example.com", "Passw0rd1");
        AppHost.waitForScreen(DashboardActivity.class);
    }

    /** Job 4: Back on the privacy page returns to the terms; refusing them twice signs out. */
    @Test
    public void refusingTermsTwiceSignsOut() throws Exception {
        enterLogin("legal@example.com", "Passw0rd1");
        Activity legal = AppHost.waitForScreen(LegalActivity.class);
        tap(legal.findViewById(R.id.accept_button));
        // Back from the privacy page returns to the terms on the same legal activity.
        AppHost.pressBack();
        assertEquals(string(R.string.legal_tnc_header), textOf(legal.getWindow().getDecorView(), R.id.header_text));

        String cookie = sessionCookie();
        assertEquals(200, profileRequest("u1004", cookie));
        tap(legal.findViewById(R.id.cancel_button));
        // The first refusal only warns; the second refusal signs out and ends the server session.
        assertEquals(string(R.string.legal_tnc_must_accept), takeMessage());
        tap(legal.findViewById(R.id.cancel_button));
        Activity login = AppHost.waitForScreen(LoginActivity.class);
        assertTrue(shown(login, R.id.login_form));
        assertEquals(403, profileRequest("u1004", cookie));
    }

    /** Job 5: a closed program fails the sign-in with its text; a closing message signs out. */
    @Test
    public void decommissionedProgram() throws Exception {
        Activity login = enterLogin("retired@example.com", "Passw0rd1");
        // The server's closed-program text is shown as it is, and the form stays.
        assertEquals("This card program has closed. Please contact your card issuer for help.", takeMessage());
        assertTrue(shown(login, R.id.login_form));

        submit(login, "closing@example.com", "Passw0rd1");
        AppHost.waitForScreen(DashboardActivity.class);
        String cookie = sessionCookie();
        assertEquals(200, profileRequest("u1006", cookie));
        // This user reaches the dashboard first, then the closing message appears, and closing it
        // signs out.
        assertEquals("This service closes at the end of the month. You will now be signed out.", takeMessage());
        login = AppHost.waitForScreen(LoginActivity.class);
        assertTrue(shown(login, R.id.login_form));
        assertEquals(403, profileRequest("u1006", cookie));
    }

    /** Job 8: the register button shows the registration address from the configuration. */
    @Test
    public void registerShowsTheRegistrationUrl() throws Exception {
        Properties config = new Properties();
        // The expected URL is read from the same /config.properties resource on the classpath.
        try (InputStream in = getClass().getResourceAsStream("/config.properties")) {
            config.load(in);
        }
        Activity login = AppHost.launch();
        tap(login.findViewById(R.id.register_button));
        // The popup text is the register_popup resource formatted with that URL.
        assertEquals(string(R.string.register_popup, config.getProperty("hosted.registration.url")), takeMessage());
    }
}
