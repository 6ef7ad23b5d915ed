/*
 * Manages this device's push registration: obtaining a GCM registration id and registering or
 * unregistering it with the hosted CardService. enable, refreshRegistration and tryEnable all go
 * through registerInBackground, and enable and tryEnable first run checkPlayServices, which can
 * show a Play services error dialog or switch push off. Registration and unregistration share one
 * registerTask field, so starting either cancels whatever task is running. Background work blocks
 * on a BlockingCallback for each service call, while registration ids, the old id and the
 * push-enabled flag persist in AppConfig.
 */
package com.sylatix.incgenhosted.mobile.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sylatix.incgenhosted.mobile.R;
import com.sylatix.incgenhosted.mobile.api.CardService;
import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incgenhosted.mobile.model.DeviceRegistration;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.comm.error.NoNetworkException;
import com.sylatix.incmobile.common.comm.error.ServerException;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.util.ThrowableUtils;
import com.sylatix.incmobile.common.widget.ActivityHost;

import java.io.IOException;

/**
 * Singleton scope keeps one registerTask per injector, so the cancel-and-replace step covers every
 * caller.
 */
@Singleton
public class PushManager {

    @Inject CardService hostedService;
    @Inject Context context;
    @Inject AppConfig registrationStore;

    /**
     * Set when a task starts and cleared in onPostExecute. cancel(true) interrupts the worker,
     * whose sleep or await then throws InterruptedException and ends with an err_interrupted
     * result. A cancelled AsyncTask does not run onPostExecute, so a replaced task never clears
     * the field that now holds its successor.
     */
    AsyncTask<Void, Void, MessageException> registerTask;
    @Inject private ConnectivityManager connectivityManager;
    /**
     * In-memory flag changed only by enable and disable, separate from the persisted push setting
     * in AppConfig.
     */
    private boolean enabled = false;

    String deviceModel;
    String deviceDisplayName;

    /**
     * Injected fields are set only after construction, so the constructor relies solely on Build
     * and the Bluetooth adapter. The manufacturer is prefixed unless the model already starts with
     * it: manufacturer "Maker" and model "P5" give "Maker P5", while model "Maker P5" stays as is.
     */
    public PushManager() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        deviceModel = model;
        String alias = getBluetoothName();
        // A null or empty Bluetooth name falls back to the model string.
        deviceDisplayName = TextUtils.isEmpty(alias) ? deviceModel : alias;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Cancels whichever pending registration or unregistration is held in registerTask.
     */
    public final void disable() {
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }
        enabled = false;
    }

    public final void enable(ActivityHost activity) {
        // With retry on and no listener, this registration keeps retrying and never changes the
        // stored push flag.
        enabled = true;
        // register if enabled and if it can be registered now (i.e., play services are checked)
        if (registrationStore.isPushEnabled() && checkPlayServices(activity)) {
            registerInBackground(true, null);
        }
    }

    /**
     * Unlike enable, this never shows a dialog, and it does nothing while another task is still
     * pending.
     */
    public final void refreshRegistration() {
        if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS && registerTask == null) {
            registerInBackground(true, null);
        }
    }

    public final boolean tryEnable(ActivityHost activity, LoadListener<Void> listener) {
        // Resetting the counter lets checkPlayServices show its error dialog again for this
        // explicit request.
        registrationStore.setPushCheckErrorDialogCount(0);
        boolean ready = checkPlayServices(activity);
        if (ready) {
            // Without retry, the first GCM or service failure ends the task and reaches the
            // listener; success sets the stored push flag.
            registerInBackground(false, listener);
        }
        // True only means registration was started, not that it succeeded.
        return ready;
    }

    public final void unregister(final LoadListener<Void> listener) {

        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }

        registerTask = new AsyncTask<Void, Void, MessageException>() {
            @Override
            protected MessageException doInBackground(Void... params) {
                try {
                    // With no stored id there is nothing to remove on the server, and the task
                    // still reports success.
                    String token = registrationStore.getPushRegId();
                    if (!TextUtils.isEmpty(token)) {
                        DeviceRegistration request = new DeviceRegistration();
                        request.setDeviceToken(token);
                        request.setAppId(context.getPackageName());
                        request.setDeviceModel(deviceModel);
                        request.setAlias(deviceDisplayName);
                        BlockingCallback callback = new BlockingCallback();
                        TaskHandle handle = hostedService.unregisterPushToken(request, callback);
                        try {
                            callback.await();
                        } catch (InterruptedException e) {
                            handle.cancel();
                            throw e;
                        }
                        // await returns once either callback has fired, so done being false means
                        // onFailure supplied the error. Errors that are not MessageExceptions
                        // become a generic ServerException.
                        if (!callback.isDone()) {
                            Log.w("PushManager", "Failed to unregister Push token with Hosted service, cause: " + ThrowableUtils.describe(callback.getError()));
                            if (callback.getError() instanceof MessageException) {
                                throw (MessageException) callback.getError();
                            } else {
                                throw new ServerException(context);
                            }
                        }
                    }
                    return null;
                } catch (InterruptedException ex) {
                    return new MessageException(context, R.string.err_interrupted);
                } catch (MessageException error) {
                    return error;
                }
            }

            @Override
            protected void onPostExecute(MessageException error) {
                registerTask = null;
                if (listener != null) {
                    if (error == null) {
                        // The stored push flag is cleared only on success; the stored registration
                        // id is kept.
                        registrationStore.setPushEnabled(false);
                        listener.onSuccess(null, null);
                    } else {
                        listener.onError(error);
                    }
                }
            }
        };
        registerTask.execute();
    }

    /**
     * Returns true only when Play services report SUCCESS, which also resets the dialog counter.
     * On failure, a user-recoverable status other than SERVICE_INVALID shows the error dialog
     * while the counter is below AppConfig.getPushVersion(). For example, with that value at 2 the
     * dialog appears on two failed checks, and the third switches push off with the
     * push_will_disable title. An unrecoverable status switches push off at once with the
     * unsupported message.
     */
    private boolean checkPlayServices(ActivityHost activity) {
        boolean ready;
        int status = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            ready = true;
        } else {
            ready = false;
            if (registrationStore.getPushCheckErrorDialogCount() < AppConfig.getPushVersion()) {
                if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(status) && status != ConnectionResult.SERVICE_INVALID) {
                    registrationStore.setPushCheckErrorDialogCount(registrationStore.getPushCheckErrorDialogCount() + 1);
                    // The host must be an Activity for this cast to hold.
                    Dialog dialog = com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(status, (Activity) activity, 0);
                    // Only an AlertDialog gets the app's own message, and only for the missing,
                    // outdated and disabled statuses.
                    if (dialog instanceof AlertDialog) {
                        if (status == ConnectionResult.SERVICE_MISSING) {
                            ((AlertDialog) dialog).setMessage(context.getString(R.string.err_google_play_services_install));
                        } else if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                            ((AlertDialog) dialog).setMessage(context.getString(R.string.err_google_play_services_update));
                        } else if (status == ConnectionResult.SERVICE_DISABLED) {
                            ((AlertDialog) dialog).setMessage(context.getString(R.string.err_google_play_services_enable));
                        }
                    }
                    dialog.show();
                } else {
                    registrationStore.setPushEnabled(false);
                    activity.setTitleText(context.getString(R.string.err_google_play_services_unsupported));
                }
            } else {
                registrationStore.setPushEnabled(false);
                activity.setTitleText(context.getString(R.string.push_will_disable));
            }
        }
        if (ready) {
            registrationStore.setPushCheckErrorDialogCount(0);
        }
        return ready;
    }

    private void registerInBackground(final boolean retry, final LoadListener<Void> listener) {

        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }

        registerTask = new AsyncTask<Void, Void, MessageException>() {

            @Override
            protected MessageException doInBackground(Void... params) {
                try {

                    // No connection ends the task at once, even when retry is set.
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean networkAvailable = (activeNetwork != null && activeNetwork.isConnected());
                    if (!networkAvailable) {
                        throw new NoNetworkException(context);
                    }

                    String token = fetchRegistrationId(retry);
                    DeviceRegistration request = new DeviceRegistration();
                    request.setDeviceToken(token);
                    request.setAppId(context.getPackageName());
                    request.setDeviceModel(deviceModel);
                    request.setAlias(deviceDisplayName);

                    // fetchRegistrationId sets this when GCM issues a new id. It is sent as the
                    // old token only if it differs from the current one, and it is cleared once
                    // the server accepts the request.
                    String oldToken = registrationStore.getPushRegOldId();
                    if (!TextUtils.isEmpty(oldToken) && !oldToken.equals(token)) {
                        request.setOldDeviceToken(oldToken);
                    }

                    boolean finished = false;
                    // Retry delays double with no upper bound (10 s, 20 s, 40 s and so on) until
                    // success or cancellation.
                    long sleepTimeout = 10 * DateUtils.SECOND_IN_MILLIS;
                    while (!finished) {
                        BlockingCallback callback = new BlockingCallback();
                        TaskHandle handle = hostedService.registerPushToken(request, callback);
                        try {
                            callback.await();
                        } catch (InterruptedException e) {
                            handle.cancel();
                            throw e;
                        }
                        if (callback.isDone()) {
                            finished = true;
                            registrationStore.setPushRegOldId(null);
                        } else {
                            // Without retry, a MessageException from the service is passed on as
                            // is and any other error becomes a ServerException.
                            if (!retry) {
                                Log.w("PushManager", "Failed to register Push token with Hosted service, cause: " + ThrowableUtils.describe(callback.getError()));
                                if (callback.getError() instanceof MessageException) {
                                    throw (MessageException) callback.getError();
                                } else {
                                    throw new ServerException(context);
                                }
                            }
                            Log.w("PushManager", "Failed to register Push token with Hosted service, will retry in " + sleepTimeout + " ms, cause: " + ThrowableUtils.describe(callback.getError()));
                            Thread.sleep(sleepTimeout);
                            sleepTimeout *= 2;
                        }
                    }
                    return null;
                } catch (InterruptedException ex) {
                    return new MessageException(context, R.string.err_interrupted);
                } catch (MessageException error) {
                    return error;
                }
            }

            @Override
            protected void onPostExecute(MessageException error) {
                registerTask = null;
                if (listener != null) {
                    // As in unregister, the stored flag changes only when a listener was given.
                    if (error == null) {
                        registrationStore.setPushEnabled(true);
                        listener.onSuccess(null, null);
                    } else {
                        listener.onError(error);
                    }
                }
            }
        };
        registerTask.execute();
    }

    /**
     * Blocks the calling worker thread until it has a non-empty id.
     */
    private String fetchRegistrationId(boolean retry) throws InterruptedException, MessageException {
        String token = registrationStore.getPushRegId();
        String regId;
        // a token from an older app version is registered anew
        if (!TextUtils.isEmpty(token) && registrationStore.getPushRegVersion() != registrationStore.getVersionCode()) {
            regId = "";
        } else {
            regId = token;
        }
        long sleepTimeout = 10 * DateUtils.SECOND_IN_MILLIS;
        com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
        // Each successful register call saves the id with the current version code. If it replaces
        // a different earlier id, that earlier id is kept as the old id for the server request.
        while (TextUtils.isEmpty(regId)) {
            try {
                regId = gcm.register(registrationStore.getPushSenderId());
                registrationStore.setPushRegId(regId);
                registrationStore.setPushRegVersion(registrationStore.getVersionCode());
                if (!TextUtils.isEmpty(token) && !token.equals(regId)) {
                    registrationStore.setPushRegOldId(token);
                }
            } catch (IOException ex) {
                // Without retry, one IOException ends the attempt with a message error; otherwise
                // it waits 10 s, 20 s, 40 s and so on between tries.
                if (!retry) {
                    Log.w("PushManager", "GCM registeration failed, cause: " + ThrowableUtils.describe(ex));
                    throw new MessageException(context, R.string.err_failed_register_with_google_play_services);
                }
                Log.w("PushManager", "GCM registeration failed, will retry in " + sleepTimeout + " ms, cause: " + ThrowableUtils.describe(ex));
                Thread.sleep(sleepTimeout);
                sleepTimeout *= 2;
            }
        }
        return regId;
    }

    /**
     * Returns the adapter's name, or an empty string when any Throwable occurs while reading it.
     */
    private static String getBluetoothName() {
        String name = "";
        try {
            name = BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Throwable t) {
            // ignore - must have no bluetooth device
        }
        return name;
    }

    /**
     * Turns the service's asynchronous callback into a blocking wait on the worker thread, with
     * the object's monitor guarding both fields. Success sets done, failure stores the error, and
     * each call wakes the waiter.
     */
    private static final class BlockingCallback implements TaskCallback {

        private boolean done = false;
        private Throwable error;

        @Override
        public final void onSuccess(Object result) {
            signal();
        }

        private synchronized void signal() {
            done = true;
            notify();
        }

        @Override
        public final synchronized void onFailure(Throwable error) {
            this.error = error;
            notify();
        }

        public final synchronized void await() throws InterruptedException {
            // Loops so that a spurious wakeup goes back to waiting until one of the two outcomes
            // is recorded.
            while (!done && error == null) {
                wait();
            }
        }

        public final synchronized boolean isDone() {
            return done;
        }

        public final synchronized Throwable getError() {
            return error;
        }
    }
}
