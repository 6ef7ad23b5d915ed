package com.sylatix.incgenhosted.mobile.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sylatix.incgenhosted.mobile.R;
import com.sylatix.incmobile.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Application configuration settings, read from "/config.properties" and shared preferences.
 */
@Singleton
public class AppConfig {
    private final Context context;
    private Properties properties = new Properties();
    private String hostedBaseUrl;
    private String apiBaseUrl;

    /**
     * Fails fast with ConfigException if the resource is missing or unreadable, or if
     * hostedapi.baseurl is empty or malformed.
     */
    @Inject
    public AppConfig(Context context) {
        this.context = context;

        // Load app config properties
        InputStream in = null;
        try {
            in = AppConfig.class.getResourceAsStream("/config.properties");
            // getResourceAsStream returns null rather than throwing when the resource is absent.
            if (in == null)
                throw new ConfigException("Failed to find resource '/config.properties'");

            properties.load(in);
        } catch (IOException e) {
            throw new ConfigException("Failed to read resource '/config.properties'", e);
        } finally {
            // Runs on both the success and failure paths; in may still be null here.
            IoUtils.closeQuietly(in);
        }

        // Determine hosted app base URL
        hostedBaseUrl = properties.getProperty("hostedapi.baseurl");

        // Covers both a missing key and an empty value.
        if (TextUtils.isEmpty(hostedBaseUrl))
            throw new ConfigException("Configuration property not found: hostedapi.baseurl");

        URL url;
        try {
            url = new URL(hostedBaseUrl);
        } catch (MalformedURLException e) {
            throw new ConfigException("Invalid value of property: hostedapi.baseurl", e);
        }

        // Determine API base URL from the hosted app URL's protocol and authority
        String hostedAppProtocol = url.getProtocol();
        String hostedAppAuthority = url.getAuthority();

        // "/" unless defined otherwise.
        String PKMS_BASEPATH = properties.getProperty("pkms.basepath", "/");

        apiBaseUrl = hostedAppProtocol + "://" + hostedAppAuthority + PKMS_BASEPATH;

        // Apply default preference values
        PreferenceManager.setDefaultValues(this.context, R.xml.preferences, false);
    }

    /**
     * Get app version code number from AndroidManifest.xml; corresponds to "versionCode".
     */
    public final int getVersionCode() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Get base URL for web views.
     */
    public final String getHostedBaseUrl() {
        return hostedBaseUrl;
    }

    /**
     * Get base URL for hosted REST API.
     */
    public final String getApiBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * True if the "trust.all.certs" property is "true".
     */
    public final boolean isTrustAllCerts() {
        // Only the exact string "true" counts; "TRUE" or " true" give false.
        return properties.getProperty("trust.all.certs", "false").equals("true");
    }

    /**
     * User name as stored in shared preferences.
     * <p/>
     * Do NOT persist any sensitive information in shared preferences.
     */
    public final String getUserName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Null until a user name has been stored.
        return prefs.getString("userName", null);
    }

    public final void setUserName(String userName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putString("userName", userName);
        // commit() writes synchronously and blocks the calling thread; the other setters below do
        // the same.
        e.commit();
    }

    /**
     * Push Notifications: Google "Sender ID" for this app.
     */
    public final String getPushSenderId() {
        return properties.getProperty("push.sender.id");
    }

    /**
     * Fixed in code, not read from config.
     */
    public static int getPushVersion() {
        return 3;
    }

    /**
     * Whether push notifications are enabled. Defaults to true.
     */
    public final boolean isPushEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // True when the key has never been written.
        return prefs.getBoolean("push_enabled", true);
    }

    public final void setPushEnabled(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putBoolean("push_enabled", value);
        e.commit();
    }

    /**
     * Number of times the push check error dialog has been shown to the user.
     */
    public final int getPushCheckErrorDialogCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getInt("push_check_error_dialog_cnt", 0);
    }

    public final void setPushCheckErrorDialogCount(int count) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putInt("push_check_error_dialog_cnt", count);
        e.commit();
    }

    /**
     * Push registration ID.
     */
    public final String getPushRegId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("push_reg_id", null);
    }

    public final void setPushRegId(String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putString("push_reg_id", value);
        e.commit();
    }

    /**
     * Version of the push registration.
     */
    public final int getPushRegVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getInt("push_reg_version", 0);
    }

    public final void setPushRegVersion(int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putInt("push_reg_version", value);
        e.commit();
    }

    /**
     * Previous push registration ID.
     */
    public final String getPushRegOldId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("push_reg_old_id", null);
    }

    public final void setPushRegOldId(String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putString("push_reg_old_id", value);
        e.commit();
    }

    public static int getRootCheckVersion() {
        return 3;
    }

    /**
     * Number of times the root check warning dialog has been shown to the user.
     */
    public final int getRootCheckWarnDialogCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getInt("root_check_warn_dialog_cnt", 0);
    }

    public final void setRootCheckWarnDialogCount(int count) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putInt("root_check_warn_dialog_cnt", count);
        e.commit();
    }

    /**
     * External link: User registration
     */
    public final String getRegistrationUrl() {
        // These link getters return null when the property is not configured.
        return properties.getProperty("hosted.registration.url");
    }

    /**
     * External link: FAQ
     */
    public final String getFaqUrl() {
        return properties.getProperty("faq.url");
    }

    /**
     * External link: Contact
     */
    public final String getContactUrl() {
        return properties.getProperty("contact.url");
    }

    /**
     * Visibility timeout in milliseconds, from preferences or else the configured default.
     */
    public final int getVisibilityTimeoutMs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String timeoutStr = prefs.getString("visibility_timeout_ms", null);
        int val;

        if (timeoutStr != null) {
            val = Integer.parseInt(timeoutStr);
        } else {
            val = Integer.parseInt(properties.getProperty("visibility.default.timeout.ms"));

            // If it was never set, set it now.
            Editor e = prefs.edit();
            e.putString("visibility_timeout_ms", Integer.toString(val));
            e.commit();
        }

        return val;
    }

    /**
     * AdobeSDK config property: site name
     */
    public final String getAnalyticsSiteName() {
        return properties.getProperty("analytics.siteName");
    }

    /**
     * AdobeSDK config property: environment
     */
    public final String getAnalyticsEnv() {
        return properties.getProperty("analytics.env");
    }

    /**
     * AdobeSDK config property: report suite ID
     */
    public final String getAnalyticsRsid() {
        return properties.getProperty("analytics.rsid");
    }

    /**
     * AdobeSDK config property: server name
     */
    public final String getAnalyticsServer() {
        return properties.getProperty("analytics.server");
    }

    /**
     * AdobeSDK config property: SSL flag
     */
    public final boolean isAnalyticsSsl() {
        // A missing property, or any value other than "true" in any case, gives false.
        return Boolean.parseBoolean(properties.getProperty("analytics.ssl"));
    }

}
