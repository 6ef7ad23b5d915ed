package com.sylatix.incgenhosted.mobile.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incmobile.common.widget.ActivityHost;
import com.sylatix.incmobile.common.widget.CompositeFragmentListener;
import com.sylatix.incmobile.common.widget.NoOpCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class manages the session idle timeout.  It is used to log the user out when the app stays
 * in the background longer than the configured visibility timeout.  It does this by tracking the
 * hosts that are currently open.
 * 
 * Here are the cases covered:
 * 1) When the app goes into the background, start a timer.  If the timer expires, log the user out.
 * 2) When the app is brought back before the timer expires, no logout occurs.
 * 3) When the app is brought back after the timeout has passed but the timer has not logged the
 * user out yet, the logout happens right away.
 *
 */
final class IdleMonitor {
	/**
	 * Time the last host left, or the monitor was made before any host opened. Its lock is shared
	 * with openWidgets and timedOut.
	 */
	private long lastIdleTime = System.currentTimeMillis();
	private Lock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
    private List<ActivityHost> openWidgets = new ArrayList<ActivityHost>();
	private Thread monitorThread;
	/**
	 * Set once the monitor thread has posted a logout. This stops a returning host from triggering
	 * a second one.
	 */
	private boolean timedOut = false;
    private LoginManager loginManager;
    private AppConfig config;

    public IdleMonitor(LoginManager loginManager, AppConfig userStore, CompositeFragmentListener fragmentListeners) {
        this.loginManager = loginManager;
	    this.config = userStore;
		fragmentListeners.addListener(new NoOpCallbacks() {
			@Override
			public void onHostResumed(ActivityHost host, Intent intent) {
				lock.lock();
				try {
					// Evaluated before the host is added, while the list still reflects the app
					// being in the background.
					boolean logout = openWidgets.isEmpty() && System.currentTimeMillis() - lastIdleTime > config.getVisibilityTimeoutMs();
					if (!openWidgets.contains(host)) {
						openWidgets.add(host);
					}
					if (logout && timedOut == false) {
						logoutOnIdle();
					}
					timedOut = false;
					// Wakes the monitor loop so it drops the running timeout now that a host is
					// open.
					condition.signal();
				} finally {
					lock.unlock();
				}
			}

			@Override
			public void onHostPaused(ActivityHost fragmentHost) {
				lock.lock();
				try {
				    openWidgets.remove(fragmentHost);
					if (openWidgets.isEmpty()) {
						lastIdleTime = System.currentTimeMillis(); // On activity just went into background
						// Restarts the monitor loop's wait with a full timeout, measured from this
						// moment.
						condition.signal();
					}
				} finally {
					lock.unlock();
				}
			}
		});
	}

	/**
	 * Starts the idle monitor.
	 */
	public final void start() {
		lock.lock();
		try {
			if (monitorThread == null) {
				monitorThread = new Thread() {
					@Override
					public void run() {
						monitorLoop();
					}
				};
				// A daemon thread, so the process can exit while the thread is waiting.
				monitorThread.setDaemon(true);
				monitorThread.start();
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Stops the idle monitor.
	 */
	public final void stop() {
		lock.lock();
		try {
			if (monitorThread != null) {
				// The loop ends through InterruptedException. await reacquires the lock before
				// throwing, so the finally block in monitorLoop can unlock it.
				monitorThread.interrupt();
				monitorThread = null;
			}
		} finally {
			lock.unlock();
		}
	}

	public final void monitorLoop() {
		lock.lock();
		try {
			while (true) {
				boolean logout = false;
				if (openWidgets.isEmpty() && !timedOut) {
					// await returns false only when the full timeout passed without a signal.
					logout = !condition.await(config.getVisibilityTimeoutMs(), TimeUnit.MILLISECONDS);
				} else {
					condition.await();
				}
				// Checked again because a host may have opened between the timeout and reacquiring
				// the lock.
				if (logout && !timedOut && openWidgets.isEmpty()) {
					timedOut = true;
	                // The logout is posted to the main thread, since it changes UI and login
	                // state.
	                new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            logoutOnIdle();
                        }
                    });
				}
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			lock.unlock();
		}
	}

	final void logoutOnIdle() {
	    // Log user out without a server call
	    loginManager.performLogout(false, false, false);
	}

    /**
     * Returns the earliest-added host still open, or null when none is.
     */
    public final ActivityHost getTopWidget() {
        lock.lock();
        try {
            return (openWidgets.size() > 0 ? openWidgets.get(0) : null);
        } finally {
            lock.unlock();
        }
    }
}
