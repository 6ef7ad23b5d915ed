/*
 * Checks that starting the app from the launcher opens the login screen with its form, both input
 * fields and the login button showing. After each test, tearDown resets AppHost and destroys the
 * application's RoboGuice injector, so no screens or injected instances carry over into the next
 * test.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(ApacheHttpTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        AppHost.reset();
        // The injector is destroyed after AppHost is reset, so the next test's launch builds new
        // injected instances.
        RoboGuice.destroyInjector(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherStartShowsLoginForm() throws Exception {
        Activity activity = AppHost.launch();

        assertTrue(activity instanceof LoginActivity);
        // the launcher's own instance stays: it is not replaced by a login relaunched on idle
        assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        assertTrue(activity.findViewById(R.id.username_input).isShown());
        assertTrue(activity.findViewById(R.id.password_input).isShown());
        assertTrue(activity.findViewById(R.id.login_button).isShown());
    }
}
