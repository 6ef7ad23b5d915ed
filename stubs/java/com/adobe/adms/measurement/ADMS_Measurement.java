/*
 * STAND-IN for com.adobe.adms.measurement.ADMS_Measurement (a measurement library no registry
 * serves). It is not the library: only the members the app calls, plus getters to read back what
 * was kept. It sends nothing anywhere; it keeps the configuration and every tracked call in memory.
 */
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's measurement instance: configuration, the variables (props and eVars) set for the next
 * call, and a record of the tracked app states and events.
 */
public final class ADMS_Measurement {

    private static ADMS_Measurement instance;

    private final Context context;

    private String reportSuiteIDs;
    private String trackingServer;
    private boolean ssl;
    private String charSet;
    private String channel;
    private String appSection;
    private boolean debugLogging;
    private Hashtable<String, Object> persistentContextData;
    private Activity activity;

    private final Map<Integer, String> props = new HashMap<Integer, String>();
    private final Map<Integer, String> evars = new HashMap<Integer, String>();
    private final List<String> trackedStates = new ArrayList<String>();
    private final List<Map<String, String>> trackedEvents = new ArrayList<Map<String, String>>();

    private ADMS_Measurement(Context context) {
        this.context = context;
    }

    /**
     * The instance of the context's application; a new application (e.g. a new test) starts with
     * an empty one.
     */
    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new ADMS_Measurement(appContext);
        }
        return instance;
    }

    /**
     * The instance last set up with a context (one without a context if there is none yet).
     */
    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) {
            instance = new ADMS_Measurement(null);
        }
        return instance;
    }

    public synchronized void configureMeasurement(String reportSuiteIDs, String trackingServer) {
        this.reportSuiteIDs = reportSuiteIDs;
        this.trackingServer = trackingServer;
    }

    public synchronized void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    public synchronized void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public synchronized void setChannel(String channel) {
        this.channel = channel;
    }

    public synchronized void setAppSection(String appSection) {
        this.appSection = appSection;
    }

    public synchronized void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public synchronized void setPersistentContextData(Hashtable<String, Object> data) {
        persistentContextData = data;
    }

    /** The activity now on screen. */
    public synchronized void startActivity(Activity activity) {
        this.activity = activity;
    }

    /** No activity on screen any more. */
    public synchronized void stopActivity() {
        activity = null;
    }

    /** Sets prop n for the next tracked call; an empty value clears it. */
    public synchronized void setProp(int n, String value) {
        put(props, n, value);
    }

    /** Sets eVar n for the next tracked call; an empty value clears it. */
    public synchronized void setEvar(int n, String value) {
        put(evars, n, value);
    }

    /** Records the events with the props and eVars set now, e.g. {events=event27=2,event37, prop4=Login}. */
    public synchronized void trackEvents(String events) {
        Map<String, String> call = new TreeMap<String, String>();
        call.put("events", events);
        for (Map.Entry<Integer, String> prop : props.entrySet()) {
            call.put("prop" + prop.getKey(), prop.getValue());
        }
        for (Map.Entry<Integer, String> evar : evars.entrySet()) {
            call.put("eVar" + evar.getKey(), evar.getValue());
        }
        trackedEvents.add(Collections.unmodifiableMap(call));
    }

    /** Records a screen (app state) the user has come to. */
    public synchronized void trackAppState(String state) {
        trackedStates.add(state);
    }

    private static void put(Map<Integer, String> variables, int n, String value) {
        if (TextUtils.isEmpty(value)) {
            variables.remove(n);
        } else {
            variables.put(n, value);
        }
    }

    // What was kept, for a run or a test to read back.

    public synchronized String getReportSuiteIDs() {
        return reportSuiteIDs;
    }

    public synchronized String getTrackingServer() {
        return trackingServer;
    }

    public synchronized boolean getSSL() {
        return ssl;
    }

    public synchronized String getAppSection() {
        return appSection;
    }

    public synchronized Hashtable<String, Object> getPersistentContextData() {
        return persistentContextData;
    }

    public synchronized Activity getActivity() {
        return activity;
    }

    /** The tracked app states, oldest first. */
    public synchronized List<String> getTrackedStates() {
        return new ArrayList<String>(trackedStates);
    }

    /** The tracked events calls, oldest first, each with its events and variables. */
    public synchronized List<Map<String, String>> getTrackedEvents() {
        return new ArrayList<Map<String, String>>(trackedEvents);
    }
}
