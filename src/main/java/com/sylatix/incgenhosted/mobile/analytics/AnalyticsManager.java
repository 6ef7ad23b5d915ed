/*
 * Sets up the Adobe measurement library's shared instance once, from AppConfig values, and reports
 * app usage through it. The constructor sets the report suite, server, SSL and persistent context
 * data, then registers host and fragment callbacks. The static tracking methods set props and
 * eVars on that shared instance, send one tracking call, then blank those slots again. Screen
 * states are sent only when they differ from the last one sent, which this singleton remembers.
 */
package com.sylatix.incgenhosted.mobile.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incmobile.common.widget.ActivityHost;
import com.sylatix.incmobile.common.widget.CompositeFragmentListener;
import com.sylatix.incmobile.common.widget.DelegateFragment;
import com.sylatix.incmobile.common.widget.NoOpCallbacks;

import java.util.Hashtable;
import java.util.Locale;

@Singleton
public class AnalyticsManager {
    private AppConfig config;
    /**
     * Last state name sent by trackAppState; null until the first one is sent, and used to drop
     * repeats.
     */
    private String lastAppState;

    @Inject
    public AnalyticsManager(Context context, CompositeFragmentListener listener, AppConfig config) {
        this.config = config;

        // init adobe analytics and set properties
        ADMS_Measurement adms = ADMS_Measurement.sharedInstance(context);
        adms.configureMeasurement(config.getAnalyticsRsid(), config.getAnalyticsServer()); // rsid, server
        adms.setSSL(config.isAnalyticsSsl());
        adms.setCharSet("UTF-8");
        adms.setChannel("InControl Hosted Mobile App");
        adms.setAppSection(config.getAnalyticsEnv());
        adms.setDebugLogging(false);

        // persistent context data
        Hashtable<String, Object> pcd = new Hashtable<String, Object>();
        pcd.put("p28", Locale.getDefault().toString());// Language
        pcd.put("p11", config.getAnalyticsSiteName());// Site Name
        pcd.put("v18", config.getAnalyticsSiteName());// Site Name
        adms.setPersistentContextData(pcd);

        // Each host resume starts measurement for the host's activity and reports its saved state,
        // each pause stops it, and each fragment attach reports the state in its arguments.
        listener.addListener(new NoOpCallbacks() {
            public @Override void onHostResumed(ActivityHost host, Intent intent) {
                ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
                adms.startActivity(host.getActivity());
                trackAppState(host.getSavedState());
            }

            public @Override void onHostPaused(ActivityHost host) {
                ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
                adms.stopActivity();
            }

            public @Override void onFragmentAttached(DelegateFragment fragment) {
                trackAppState(fragment.getArguments());
            }
        });
    }

    /**
     * Analytics call to record a back-end server call.
     */
    public static void trackServerCall(String message, long startTime, boolean success, Throwable t) {
        ADMS_Measurement adms = ADMS_Measurement.sharedInstance();

        adms.setProp(3, "Server Call");
        adms.setEvar(3, "Server Call");
        adms.setProp(4, message);
        adms.setEvar(4, message);

        // Whole seconds, truncated by integer division: a call that took 2900 ms reports "2", and
        // one under 1000 ms reports "0".
        long delta = (System.currentTimeMillis() - startTime) / 1000;

        String duration = Long.toString(delta);
        adms.setProp(21, duration);

        // Failure detail goes in prop 46: the throwable's message when one is given, otherwise the
        // text FAILED.
        if (!success)
            adms.setProp(46, t != null ?t.getMessage() : "FAILED");

        // event27 carries the duration as its value, so with 2 seconds the string is
        // event27=2,event37.
        adms.trackEvents("event27="+duration+",event37");

        // Blanked after sending so the values set for this call do not stay on the shared instance
        // for later tracking calls.
        adms.setProp(3, "");
        adms.setEvar(3, "");
        adms.setProp(4, "");
        adms.setEvar(4, "");
        adms.setProp(21, "");
        adms.setProp(46, "");
    }

    /**
     * Analytics call to record a local UI action.
     */
    public static void trackLocalAction(String message) {
        ADMS_Measurement adms = ADMS_Measurement.sharedInstance();

        adms.setProp(3, "Local Action");
        adms.setEvar(3, "Local Action");
        adms.setProp(4, message);
        adms.setEvar(4, message);

        // An empty event list sends the props and eVars set above with no events.
        adms.trackEvents("");

        adms.setProp(3, "");
        adms.setEvar(3, "");
        adms.setProp(4, "");
        adms.setEvar(4, "");
    }

    /**
     * Analytics call to record the app state named in the given bundle, if it changed.
     */
    private void trackAppState(Bundle state) {
        String appState = state.getString("AnalyticsManager.stateName");

        // TextUtils.equals accepts null, so the first non-null state is always sent; a state equal
        // to the previous one, such as a resume back to the same screen, is skipped.
        if (appState != null && !(TextUtils.equals(appState, lastAppState))) {
            ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
            adms.trackAppState(appState);
            lastAppState = appState;
        }
    }
}
