/*
 * Runnable that calls performLogout(true, false, false) on the SessionTimer's LoginManager;
 * SessionTimer posts it to the main looper on timeout.
 */
package com.sylatix.incgenhosted.mobile.login;

final class SessionLogoutTask implements Runnable {
    final SessionTimer sessionTimer;

    SessionLogoutTask(SessionTimer sessionTimer) {
        this.sessionTimer = sessionTimer;
    }

    @Override
    public final void run() {
        sessionTimer.listener.performLogout(true, false, false);
    }
}
