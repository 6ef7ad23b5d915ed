package com.sylatix.incgenhosted.mobile;

import android.app.Activity;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import stubserver.StubServer;

/**
 * Base of the tests that drive the app from its start against the server stand-in, which runs in
 * the test's JVM with a fresh copy of its seed data.
 */
@RunWith(ApacheHttpTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Test runs of other work trees use the same port: wait for it to come free.
        for (long deadline = System.currentTimeMillis() + 300000; server == null; Thread.sleep(200)) {
            try {
                server = StubServer.start();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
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
        return AppHost.top();
    }

    /**
     * Signs the plain seed user in and returns the dashboard once its sections have loaded.
     */
    protected static DashboardActivity signIn() throws Exception {
        enterLogin("user@example.com", "Passw0rd1");
        DashboardActivity dashboard = AppHost.waitForScreen(DashboardActivity.class);
        AppHost.settle();
        return dashboard;
    }
}
