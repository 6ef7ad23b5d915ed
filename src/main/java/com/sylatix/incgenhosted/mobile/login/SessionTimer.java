package com.sylatix.incgenhosted.mobile.login;

import android.os.Handler;
import android.os.Looper;

import com.sylatix.incmobile.common.widget.CompositeFragmentListener;
import com.sylatix.incmobile.common.widget.NoOpCallbacks;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Logs out after 15 minutes (900000 ms) without activity while started. Activity is only a
 * host-destroyed event.
 */
final class SessionTimer {

    private static final long SESSION_TIMEOUT = 900000L;

    private long lastActivity = System.currentTimeMillis();

    private boolean active; // true while the timeout is armed
    private Timer timer; // the scheduled timeout task

    LoginManager listener;

    public SessionTimer(LoginManager listener, CompositeFragmentListener compositeFragmentListener) {
        this.listener = listener;
        compositeFragmentListener.addListener(new NoOpCallbacks() {
            @Override
            public final void onHostStopped() {
                resetTimer();
            }
        });
    }

    public final synchronized void start() {
        stop();
        // start only arms the timer; the first countdown begins at the next resetTimer call.
        active = true;
    }

    public final synchronized void stop() {
        active = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private synchronized void resetTimer() {
        lastActivity = System.currentTimeMillis();

        // While a timer is pending, activity only moves lastActivity, so at most one Timer exists.
        if (active && timer == null) {
            // schedule a new timer if the timer is active, and not currently scheduled
            schedule(SESSION_TIMEOUT);
        }
    }

    private synchronized void onTimeout() {
        // A task that fires after stop does nothing.
        if (active) {
            // The fired timer's thread is ended; a reschedule below starts a new one.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            long now = System.currentTimeMillis();
            // If activity came 5 minutes after scheduling, 10 minutes have passed when the timer
            // fires, so it waits 5 more.
            if (now - lastActivity >= SESSION_TIMEOUT) { // session has timed out
                // The logout runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new SessionLogoutTask(this));
            } else {
                // activity happened since scheduling: wait for the remaining time
                schedule(lastActivity + SESSION_TIMEOUT - now);
            }
        }
    }

    /**
     * Called only from synchronized methods, and each call starts a new daemon Timer thread.
     */
    private void schedule(long timeout) {
        timer = new Timer(true); // daemon timer thread
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                onTimeout();
            }
        }, timeout);
    }
}
