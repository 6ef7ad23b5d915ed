/*
 * STAND-IN for com.google.android.gms.common.ConnectionResult (Google Play services, which no
 * registry serves). It is not the library: only the status codes the app reads.
 */
package com.google.android.gms.common;

/**
 * Status codes of the services check.
 */
public final class ConnectionResult {
    /** The services are available. */
    public static final int SUCCESS = 0;
    /** The services are not installed. */
    public static final int SERVICE_MISSING = 1;
    /** The installed services are too old. */
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    /** The services are installed but disabled. */
    public static final int SERVICE_DISABLED = 3;
    /** The installed services are not genuine. */
    public static final int SERVICE_INVALID = 9;

    /**
     * Not constructible here, unlike the library's ConnectionResult, which has public
     * constructors.
     */
    private ConnectionResult() {
    }
}
