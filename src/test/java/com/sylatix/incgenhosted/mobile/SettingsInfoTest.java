/*
 * Covers the settings and info screens. The first test turns push off and sets a one-minute idle
 * timeout through the preference list, then lets 61 seconds pass in the background. It then checks
 * that pushes show nothing and no device registers until push is turned back on. The second test
 * opens each info link, checks the web screen's title and loaded URL, and fetches that page from
 * the server. It then hands the contact page's tel and mailto links to the web view's client and
 * checks the chooser intents that AppHost recorded.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The login package runs on Robolectric's clock (instrumented), so a test can let time pass. */
@Config(instrumentedPackages = "com.sylatix.incgenhosted.mobile.login")
public class SettingsInfoTest extends AppTestBase {

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Asserting 200 first makes a missing page fail before its body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // readAllBytes reads the whole body, which is then decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static AppPreferencesActivity openSettings() {
        AppHost.top().getWindow().getDecorView().findViewById(R.id.settings).performClick();
        return AppHost.waitForScreen(AppPreferencesActivity.class);
    }

    @Test
    public void settingsPersistAndTakeEffect() throws Exception {
        signIn();
        AppPreferencesActivity settings = openSettings();
        CheckBoxPreference push = (CheckBoxPreference) settings.findPreference("push_enabled");
        // Positions are list rows counted from 0, so these clicks depend on the order of the
        // preference screen.
        settings.getListView().performItemClick(null, 1, 1); // push notifications off
        // The test waits for the checkbox to clear instead of asserting at once.
        AppHost.waitFor(() -> !push.isChecked(), 300);
        settings.getListView().performItemClick(null, 3, 3); // idle timeout
        AppHost.settle();
        // The timeout is chosen in a dialog, and item 0 is its first choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 1 minute
        AppHost.settle();

        // a minute in the background logs the user out
        AppHost.home();
        // 61 seconds is one more than the one-minute timeout, so on return the app is at login.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        AppHost.returnToApp();
        AppHost.waitForScreen(LoginActivity.class);

        // with push off, a notice shows nothing and signing in registers no device
        AppHost.deliverPush(null, "{\"title\":\"Total spending\",\"text\":\"$138.48\",\"transactionId\":5005}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty shadow manager means no notification was posted at all.
        assertEquals(0, shadowOf(manager).size());
        signIn();
        // With push off, signing in registers no device token.
        assertEquals(Collections.emptyList(), server.getDeviceTokens("u1001"));

        settings = openSettings();
        CheckBoxPreference pushAgain = (CheckBoxPreference) settings.findPreference("push_enabled");
        assertFalse(pushAgain.isChecked());
        // The choice persisted: its summary shows when settings are reopened after sign-in.
        assertEquals("1 minute", settings.findPreference("visibility_timeout_ms").getSummary());
        settings.getListView().performItemClick(null, 1, 1); // push notifications on again
        AppHost.waitFor(pushAgain::isChecked, 300);
        assertTrue(pushAgain.isChecked());
        // Turning push back on registers exactly one device.
        assertEquals(1, server.getDeviceTokens("u1001").size());
    }

    @Test
    public void infoLinksOpenServedPagesAndPhoneAndMailLeaveTheApp() throws Exception {
        signIn();
        AppHost.top().getWindow().getDecorView().findViewById(R.id.info).performClick();
        InfoActivity info = AppHost.waitForScreen(InfoActivity.class);
        String base = server.getHostedBaseUrl() + "/public/";
        int[] links = {R.id.tc_link, R.id.privacy_link, R.id.faq_link, R.id.contact_us_link};
        String[] titles = {"Terms & Conditions", "Privacy Policy", "FAQ", "Contact Us"};
        String[] pages = {"terms.html", "privacy.html", "faq.html", "contact.html"};
        // page keeps only the last body fetched, the contact page, for the link check below.
        String page = null;
        for (int i = 0; i < links.length; i++) {
            info.findViewById(links[i]).performClick();
            WebActivity web = AppHost.waitForScreen(WebActivity.class);
            assertEquals(titles[i], web.getSupportActionBar().getTitle());
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(base + pages[i], url);
            page = fetch(url);
            // Back is pressed after every link except the last, so the contact page stays on top.
            if (i < links.length - 1) {
                AppHost.pressBack();
            }
        }

        // the contact page's links, tapped in the web view, go to the dialer and the mail app
        WebView webView = (WebView) AppHost.top().findViewById(R.id.webview);
        // The group captures each href value that starts with tel: or mailto:, up to the closing
        // quote.
        Matcher href = Pattern.compile("href=\"((tel|mailto):[^\"]+)\"").matcher(page);
        List<String> hrefs = new ArrayList<>();
        while (href.find()) {
            hrefs.add(href.group(1));
            // A result of true means the client handles the URL itself instead of loading it in
            // the web view.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, href.group(1)));
        }
        AppHost.settle();
        assertEquals(2, hrefs.size());
        // AppHost.external collects the intents that leave the app: one per link, in page order.
        assertEquals(2, AppHost.external.size());
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_SENDTO};
        for (int i = 0; i < 2; i++) {
            Intent chooser = AppHost.external.get(i);
            // Each intent is a chooser whose EXTRA_INTENT holds the dial or send-to intent, with
            // the link as its data.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(actions[i], target.getAction());
            assertEquals(hrefs.get(i), target.getDataString());
        }
        // Handing a link to the dialer or the mail app does not close the web screen.
        assertTrue(AppHost.top() instanceof WebActivity);
    }
}
