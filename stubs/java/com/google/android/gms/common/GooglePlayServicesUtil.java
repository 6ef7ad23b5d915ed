/*
 * STAND-IN for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, which
 * no registry serves). It is not the library: only the members the app calls. It reports the
 * services as available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks for the device's push services.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** The services' status: always {@link ConnectionResult#SUCCESS} here. */
    public static int isGooglePlayServicesAvailable(Context context) {
        // The library instead asks the device for the real status of the installed services.
        return ConnectionResult.SUCCESS;
    }

    /** Whether the user can mend the status (install, update or enable the services). */
    public static boolean isUserRecoverableError(int status) {
        return status == ConnectionResult.SERVICE_MISSING
                || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || status == ConnectionResult.SERVICE_DISABLED
                || status == ConnectionResult.SERVICE_INVALID;
    }

    /**
     * A dialog telling the user of the status, or null when there is nothing to mend; here it
     * starts nothing, so the request code goes unused.
     */
    public static Dialog getErrorDialog(int status, Activity activity, int requestCode) {
        if (!isUserRecoverableError(status)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Push services are not available on this device (status " + status + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
