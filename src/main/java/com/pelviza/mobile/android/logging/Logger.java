package com.pelviza.mobile.android.logging;

/**
 * A set of logging utilities for writing log entries to the console or/and a trace file.
 */
public interface Logger {

    /**
     * <p>
     * Log a message at the VERBOSE level.
     * </p>
     * 
     * @param tag tag to identify the log entry
     * @param message message to write to the log
     */
    void verbose(String tag, String message);

    /**
     * <p>
     * Log a message at the DEBUG level.
     * </p>
     * 
     * @param tag tag to identify the log entry
     * @param message message to write to the log
     */
    void debug(String tag, String message);

    /**
     * <p>
     * Log a message at the INFO level.
     * </p>
     * 
     * @param tag tag to identify the log entry
     * @param message message to write to the log
     */
    void info(String tag, String message);

    /**
     * <p>
     * Log a message at the WARN level.
     * </p>
     * 
     * @param tag tag to identify the log entry
     * @param message message to write to the log
     */
    void warn(String tag, String message);

    /**
     * <p>
     * Log a message at the ERROR level.
     * </p>
     * 
     * @param tag tag to identify the log entry
     * @param message message to write to the log
     */
    void error(String tag, String message);

    /**
     * <p>
     * Log a message at the ERROR level, along with a throwable.
     * </p>
     * 
     * @param tag tag to identify the log entry
     * @param message message to write to the log
     * @param error exception to log
     */
    void errorWithCause(String tag, String message, Throwable error);

    /**
     * <p>
     * Log a message at the WTF level, indicating the occurence of an exception that should never occur and therefore indicates a critical error in the
     * current build or platform implementation.
     * </p>
     * 
     * @param tag tag to identify the log entry
     * @param message message to write to the log
     */
    void wtf(String tag, String message);

    /**
     * <p>
     * Gets the absolute path for the filesystem file used to trace log messages.
     * </p>
     * 
     * @return the absolute file path of the trace file
     */
    String getTraceFilePath();

    /**
     * <p>
     * Checks if tracing is enabled.
     * </p>
     * 
     * @return boolean indicating that tracing is enabled
     */
    boolean isTracing();

    /**
     * <p>
     * Disables tracing and clears all information used to generate the trace cipher (user passcode, initialization vector, and salt).
     * </p>
     */
    void stopTrace();

    /**
     * <p>
     * Starts tracing, deriving the trace cipher from the given passcode.
     * </p>
     * 
     * @param passcode passcode used to generate the trace cipher
     */
    void startTrace(String passcode);

    /**
     * <p>
     * Sets the trace filter. Null (default) = no filter. If not null only messages containing this substring will be written to the trace.
     * </p>
     * 
     * @param substringMatch matched substring
     */
    void setTraceFilter(String substringMatch);
}
