/*
 * Holds the one FileTraceLogger, created at class load, that getInstance returns.
 */
package com.pelviza.mobile.android.logging;

public class LoggerProvider {

    static Logger instance = new FileTraceLogger();

    public static Logger getInstance() {
        return instance;
    }
}
