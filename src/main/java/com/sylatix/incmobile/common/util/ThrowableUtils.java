package com.sylatix.incmobile.common.util;

public final class ThrowableUtils {

    /**
     * Builds a one-line description of a throwable and its cause chain, recursing on each cause
     * and joining the parts with "; Caused by: ", with "" for null.
     */
    public static String describe( Throwable throwable ) {
        String description;
        if ( throwable == null ) {
            description = "";
        } else {
            StringBuffer descBuffer = new StringBuffer();
            String className = throwable.getClass().getName();
            String message = throwable.getLocalizedMessage();
            // The Throwable(cause) constructor sets the message to cause.toString(), so that
            // message is dropped and the class name shown instead, keeping the cause text from
            // appearing twice.
            if ( message != null &&
                    throwable.getCause() != null &&
                    throwable.getCause().toString().equals( message ) ) {
                message =  null;
            }
            if ( message != null ) {
                descBuffer.append( message.replace( '\n', ' ' ) );
            } else {
                descBuffer.append( className );
            }
            // The self-cause check stops recursion when a throwable names itself as its cause.
            if ( throwable.getCause() != null && throwable.getCause() != throwable ) {
                descBuffer.append( "; Caused by: " ).append( describe( throwable.getCause() ) );
            }
            description = descBuffer.toString();
        }
        return description;
    }

}
