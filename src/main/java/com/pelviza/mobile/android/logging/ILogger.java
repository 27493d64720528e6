/*
 * Logging contract with tag/message methods for each Android log level, plus controls to start a
 * password-keyed trace, stop it, filter it, and query its state and file path.
 */
package com.pelviza.mobile.android.logging;

public interface ILogger {
    void v(String tag, String msg);
    void i(String tag, String msg);
    void d(String tag, String msg);
    void w(String tag, String msg);
    void e(String tag, String msg);
    void wtf(String tag, String msg);
    void e(String tag, String msg, Throwable throwable);

    public void startTrace(String password);
    public void stopTrace();
    public void setTraceFilter(String filter);
    public boolean isTraceOn();
    public String getTraceFilePath();
}
