package com.sylatix.incgenhosted.mobile.config;

/**
 * Thrown when fatal errors are detected in the application config.
 */
public final class ConfigException extends RuntimeException {
    private static final long serialVersionUID = 5592386730827168129L;

    /**
     * Unchecked, so it aborts AppConfig construction without callers having to declare it.
     */
    public ConfigException(String mesg) {
        super(mesg);
    }

    public ConfigException(String mesg, Throwable cause) {
        super(mesg, cause);
    }
}
