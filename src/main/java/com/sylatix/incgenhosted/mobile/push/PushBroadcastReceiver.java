/*
 * Receives GCM intents and turns each accepted one into a status-bar notification, then refreshes
 * stats data when a user is logged in. handleReceive classifies the intent by its message_type
 * extra and drops it when push is off in AppConfig. It builds the text from a JSON PushMessage
 * payload, or from a fixed string for deleted messages. showNotification keys both the
 * notification and its tap intent on the transaction id.
 */
package com.sylatix.incgenhosted.mobile.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.AlertsActivity;
import com.sylatix.incgenhosted.mobile.R;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incgenhosted.mobile.login.LoginManager;
import com.sylatix.incgenhosted.mobile.model.DateOnlyAdapter;
import com.sylatix.incgenhosted.mobile.model.IsoDateAdapter;
import com.sylatix.incgenhosted.mobile.model.PushMessage;
import com.sylatix.incgenhosted.mobile.model2.CalendarDate;
import com.sylatix.incmobile.common.util.ThrowableUtils;

import java.util.Date;

import roboguice.receiver.RoboBroadcastReceiver;

public class PushBroadcastReceiver extends RoboBroadcastReceiver {

    /**
     * Shared by every receiver instance. Only fields marked with the Expose annotation are read
     * from the payload, and Date and CalendarDate fields go through the registered adapters.
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new IsoDateAdapter()).registerTypeAdapter(CalendarDate.class, new DateOnlyAdapter()).excludeFieldsWithoutExposeAnnotation().create();

    @Inject private LoginManager loginManager;
    @Inject private AppConfig registrationStore;
    @Inject private NotificationManager notificationManager;
    @Inject private StatsModule statsModule;

    @Override
    public final void handleReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (!extras.isEmpty()) {
                com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
                String messageType = null;
                // Only the GCM receive action sets a type; any other action leaves it null, so no
                // branch below runs. A receive intent without message_type is an ordinary data
                // message and counts as "gcm".
                if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                    messageType = intent.getStringExtra("message_type");
                    if (messageType == null) {
                        messageType = "gcm";
                    }
                }
                // The stored preference is checked for every message, so with push turned off
                // incoming messages are dropped here with only a log line.
                if (!registrationStore.isPushEnabled()) {
                    Log.w("PushBroadcastReceiver", "Push notification ignored - disabled");
                } else if ("deleted_messages".equals(messageType)) {
                    String text = context.getString(R.string.push_notif_deleted_messages, context.getString(R.string.incontrol_name));
                    // Using -1 as the transaction id gives every deleted-messages notice the same
                    // notification id, so a new one replaces the last.
                    showNotification(context, text, text, -1);
                    syncPendingUpdates();
                } else if ("gcm".equals(messageType)) {
                    String message = extras.getString("message");
                    PushMessage push = gson.fromJson(message, PushMessage.class);
                    showNotification(context, push.getTitle(), push.getText(), push.getTransactionId());
                    syncPendingUpdates();
                }
            }
        } catch (Exception t) {
            // Every failure, including a missing or malformed JSON payload, is logged and
            // swallowed, so nothing propagates out of the receiver.
            Log.e("PushBroadcastReceiver", "Failed to process a push notification: " + ThrowableUtils.describe(t));
        }
    }

    private void showNotification(Context context, String title, String text, long transactionId) {

        // The transaction id, narrowed to int, is both the request code here and the notification
        // id below, so a second push for the same transaction replaces the first notification.
        // FLAG_ONE_SHOT lets the tap intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)transactionId, AlertsActivity.createIntent(context, transactionId), PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);

        // The push title becomes the content text under a fixed app-branded heading, while the
        // body feeds the ticker and the expanded big-text view.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setContentTitle(context.getString(R.string.push_notif_title, context.getString(R.string.incontrol_name)))
                        .setContentText(title)
                        .setTicker(text)
                        .setStyle(style)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
        notificationManager.notify((int)transactionId, builder.build());
    }

    private void syncPendingUpdates() {
        // Stats are invalidated only for a logged-in user; otherwise the push just shows the
        // notification.
        if (loginManager.isLoggedIn()) {
            statsModule.invalidate(null);
        }
    }
}
