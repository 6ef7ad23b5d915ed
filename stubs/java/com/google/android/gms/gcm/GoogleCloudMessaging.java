/*
 * STAND-IN for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, which no
 * registry serves). It is not the library: only the members the app calls. It reaches no network.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Registers the app for push messages.
 */
public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** An instance for the app; it keeps no state besides the context. */
    public static GoogleCloudMessaging getInstance(Context context) {
        // A new instance on each call; the library hands out one shared instance.
        return new GoogleCloudMessaging(context);
    }

    /**
     * The registration token for the sender: made from the sender id and the app's package, so
     * the same app and sender always get the same token.
     */
    public String register(String senderId) throws IOException {
        if (TextUtils.isEmpty(senderId)) {
            throw new IOException("INVALID_SENDER");
        }
        return senderId + ":" + context.getPackageName();
    }
}
