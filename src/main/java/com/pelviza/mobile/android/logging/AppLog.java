/*
 * Static facade that forwards each log level, with its tag and message, to the Logger held by
 * LoggerProvider, so callers need no instance.
 */
package com.pelviza.mobile.android.logging;

public class AppLog {

    public static void debug(String tag, String message) {
        getLogger().debug(tag, message);
    }

    public static void error(String tag, String message) {
        getLogger().error(tag, message);
    }

    public static void errorWithCause(String tag, String message, Throwable error) {
        getLogger().errorWithCause(tag, message, error);
    }

    /**
     * Fetched on every call rather than cached, so a replaced LoggerProvider instance takes effect
     * at once.
     */
    private static Logger getLogger() {
        return LoggerProvider.getInstance();
    }

    public static void info(String tag, String message) {
        getLogger().info(tag, message);
    }

    public static void verbose(String tag, String message) {
        getLogger().verbose(tag, message);
    }

    public static void warn(String tag, String message) {
        getLogger().warn(tag, message);
    }

    public static void wtf(String tag, String message) {
        getLogger().wtf(tag, message);
    }
}
