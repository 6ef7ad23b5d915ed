/*
 * Starts StubServer, launches the app through AppHost and writes the first screen to a PNG, as a
 * single test under the same runner as the app tests, with native graphics so that real pixels are
 * drawn.
 */
package com.sylatix.incgenhosted.mobile;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The start command (README): starts the server stand-in, then the app as the launcher does, under Robolectric, and saves a
 * picture of its first screen as target/screens/start.png.
 */
@RunWith(ApacheHttpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity activity = AppHost.launch();
        // The path is relative, so the file lands under the directory the tests run in.
        File png = new File("target/screens/start.png");
        AppHost.screenshot(activity, png);
        System.out.println("Started " + activity.getClass().getName() + "; screen saved to " + png.getAbsolutePath());
    }
}
