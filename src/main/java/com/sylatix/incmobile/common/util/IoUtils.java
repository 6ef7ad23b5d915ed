/*
 * Holds stream helpers as static methods only; the private constructor stops the class from being
 * instantiated.
 */
package com.sylatix.incmobile.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes the given stream, ignoring a null stream and any failure to close.
     *
     * @param closeable The stream to close, may be null
     */
    public static void closeQuietly( Closeable closeable ) {
        if ( closeable != null ) {
            try {
                // Only an IOException is swallowed, so a runtime exception thrown by close still
                // reaches the caller.
                closeable.close();
            } catch ( IOException e ) {
                // ignore
            }
        }
    }
}
