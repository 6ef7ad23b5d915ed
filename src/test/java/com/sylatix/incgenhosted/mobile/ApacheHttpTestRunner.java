/*
 * A Robolectric runner that loads the whole org.apache.http package from the test class path
 * instead of acquiring it into the sandbox. It also names, one by one, each class that both
 * libraries define. The app tests use it through @RunWith.
 */
package com.sylatix.incgenhosted.mobile;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps org.apache.http out of Robolectric's sandbox, so the app's HttpClient 4.5 is not mixed
 * with the older copies of some of its classes that android-all still ships.
 */
public class ApacheHttpTestRunner extends RobolectricTestRunner {
    /**
     * Fully qualified names of the classes found both in the app's HttpClient and in android-all;
     * the package exclusion below already covers them.
     */
    static final String[] OVERLAPPING = { "org.apache.http.conn.ConnectTimeoutException",
        "org.apache.http.conn.scheme.HostNameResolver", "org.apache.http.conn.scheme.LayeredSocketFactory",
        "org.apache.http.conn.scheme.SocketFactory", "org.apache.http.conn.ssl.AbstractVerifier",
        "org.apache.http.conn.ssl.AllowAllHostnameVerifier", "org.apache.http.conn.ssl.BrowserCompatHostnameVerifier",
        "org.apache.http.conn.ssl.SSLSocketFactory", "org.apache.http.conn.ssl.StrictHostnameVerifier",
        "org.apache.http.conn.ssl.X509HostnameVerifier", "org.apache.http.params.CoreConnectionPNames",
        "org.apache.http.params.HttpConnectionParams", "org.apache.http.params.HttpParams" };

    public ApacheHttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the plain runner's configuration for this method and adds the package
        // exclusion, so Robolectric's other settings are kept.
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
                super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http");
        for (String c : OVERLAPPING) {
            b.doNotAcquireClass(c); // only so that the sandbox cache key differs from the plain runner's
        }
        return b.build();
    }
}
