/*
 * Holds one shared KMLogger, created when the class is initialized.
 */
package com.pelviza.mobile.android.logging;

public class LogFactory {
    static ILogger appLogger = new KMLogger();

    public static ILogger getLogger() {
        return appLogger;
    }
}
