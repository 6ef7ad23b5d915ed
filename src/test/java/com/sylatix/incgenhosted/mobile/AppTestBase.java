/*
 * Before each test, gives the app a fresh StubServer. Afterwards, stops it and clears the static
 * state that would otherwise carry into the next test: AppHost's stack and services, the image
 * loader singleton and the application's RoboGuice injector. The helpers drive the app as a user
 * would, by typing, tapping, finding text and scrolling. Each helper that causes work lets AppHost
 * settle before it returns.
 */
package com.sylatix.incgenhosted.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import roboguice.RoboGuice;
import stubserver.StubServer;

/**
 * Base of the tests that drive the app from its start against the server stand-in, which runs in
 * the test's JVM with a fresh copy of its seed data.
 */
@RunWith(ApacheHttpTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set anew by startServer for each test; tests query it for server-side state such as unread
     * counts.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // AppHost's lists are static; without reset, the next test would find this test's
        // activities on its stack.
        AppHost.reset();
        // ImageLoader is a process-wide singleton. Destroying it once it is initialized lets the
        // next application initialize it again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Removes the injector RoboGuice holds for this test's application.
        RoboGuice.destroyInjector(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the app as the launcher does and fills in and sends the login form.
     */
    protected static Activity enterLogin(String email, String password) throws Exception {
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.username_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        AppHost.settle();
        // Returns whatever is on top after settling, so callers see where the sign-in led.
        return AppHost.top();
    }

    /**
     * Signs the plain seed user in and returns the dashboard once its sections have loaded.
     */
    protected static DashboardActivity signIn() throws Exception {
        enterLogin("user@example.com", "Passw0rd1");
        DashboardActivity dashboard = AppHost.waitForScreen(DashboardActivity.class);
        // Settling after the dashboard appears lets its sections finish loading.
        AppHost.settle();
        return dashboard;
    }

    /**
     * The first view under root that shows exactly this text, or null.
     */
    protected static TextView findText(View root, String text) {
        // Matches the whole text exactly and searches depth first in child order, so the first
        // match in that order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view, or the nearest parent that takes taps, as a finger on it would; then lets the app settle.
     */
    protected static void tap(View view) {
        // Climbs to the nearest ancestor with a click listener; the tap cannot be made if no view
        // up the tree has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.settle();
    }

    /**
     * The text of the TextView with this id under root.
     */
    protected static String textOf(View root, int id) {
        // Throws if no view under root has the id or that view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Lets the screen draw a frame (lays out changed views, steps animations) 100 ms on.
     */
    protected static void frame() {
        // Advances the main looper's clock by 100 ms, running everything that comes due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Lets the screen run a second on, so its bars and meters finish growing.
     */
    protected static void runAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Swipes the list down until its last row shows and no "loading more" row follows it.
     */
    protected static void scrollToEnd(ListView list) {
        // Makes at most 20 swipes, each one list height. If the end is not reached it returns
        // without failing, and the caller's count check catches it.
        for (int i = 0; i < 20; i++) {
            frame();
            int count = list.getAdapter().getCount();
            // A null item in the last position marks the loading row, so a visible last row with a
            // real item means every page has loaded.
            if (list.getLastVisiblePosition() == count - 1 && list.getAdapter().getItem(count - 1) != null) {
                return;
            }
            list.scrollListBy(list.getHeight());
            // Settling lets the next page's request finish before the next check.
            AppHost.settle();
        }
    }
}
