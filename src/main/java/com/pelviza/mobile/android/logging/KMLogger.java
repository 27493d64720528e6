/*
 * Each level method writes to the Android Log and, when tracing is on, may also append the message
 * to an encrypted trace file in the app's files directory. The on flag and the filter live in
 * SharedPreferences, so they survive a process restart, and the expiry time lives in
 * DiagnosticsManager. startTrace must run first: it derives a LogSupport key from the password,
 * deletes the old file, and writes a plain Base64 salt line followed by an encrypted banner. After
 * that, each traced message becomes one encrypted Base64 line with a counter and timestamp header.
 * Tracing ends on stopTrace or by itself one day after it started.
 */
package com.pelviza.mobile.android.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.diags.DiagnosticsManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class KMLogger implements ILogger {
	
	private static final String LOGTAG = "KronosMobile";
	private static final String TRACE_FILE_NAME = "trace.txt";
	/**
	 * Read once when the class loads, so the application instance must already exist; LogFactory
	 * loads this class through its static initializer.
	 */
	private static Context context = KronosMobile.getInstance();
	private static final long ONE_DAY_MS = 24*60*60*1000;
	
	private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private LogSupport encrypter;
	/**
	 * Lets only one thread at a time read the trace state and possibly create the encrypter (see
	 * isTraceOn).
	 */
	private AtomicBoolean isLoggerInitialized = new AtomicBoolean();//to determine that isTraceOn is being executed in parallel 
    private String PREF_CAT = "logging.prefs";
    private String KEY_TRACE_ON = "log.trace.on";
    private String KEY_TRACE_FILTER = "log.trace.filter";
    /**
     * Static, so it is shared by all instances; it counts only messages actually written to the
     * trace and is reset by startTrace.
     */
    private static int msgCounter = 0;

    public void v(String tag, String msg) {
        Log.v(tag, msg);
        trace(msg);
    }

    public void i(String tag, String msg){
        Log.i(tag, msg);
        trace(msg);
    }

    public void d(String tag, String msg) {
        Log.d(tag,msg);
        trace(msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
        trace(msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
        trace(msg);
    }

    public void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        trace(msg);
    }

    public void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
        trace(msg);
    }

    public String getTraceFilePath() {
        File traceFile = getTraceFile();
        return traceFile.getAbsolutePath();
    }

    /**
     * Expiry is checked before the filter, so the first message after expiry ends tracing even if
     * it would have been filtered out. The notice is written before stopTrace, so it becomes the
     * last line of the file. Example: with a null filter every message is written, and with filter
     * "sync" the message "sync done" is written but "login" is not.
     */
    private void trace(String msg) {
        if (isTraceOn()) {
            if (isTraceExpired()) {
                writeToTraceFile("Max trace time exceeded.  Tracing is now disabled.");
                stopTrace();
                return;
            }
            String filter = getTraceFilter();
            if (filter == null || msg.contains(filter)) {
                ++msgCounter;
                writeToTraceFile(msg);
            }
        }
    }

    /**
     * Opens the file in append mode on each call, so every message reaches disk before the method
     * returns. The salt line is plain Base64, not encrypted, because a reader needs it together
     * with the password to derive the key. Any exception is printed and swallowed, so a failed
     * write never reaches the logging caller.
     */
    private void writeToTraceFile(String msg, boolean appendDateAndCount, boolean writeSalt) {
        File file = getTraceFile();
        PrintWriter out = null;
        try {
            out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
            String prefix = "";
            if (appendDateAndCount) {
            	prefix = getHeader();
            }
            if (writeSalt) {
                out.println(LogSupport.toBase64(encrypter.getSalt()));
            }
            String encrypted = encrypter.encrypt(prefix + msg);
            out.println(encrypted);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private void writeToTraceFile(String msg) {
        writeToTraceFile(msg, true, false);
    }

    /**
     * Example: with a counter of 42 the count is padded to "___42", giving "[KM ___42
     * yyyy-MM-ddTHH:mm:ss] ". Counts longer than five digits are not cut.
     */
    private String getHeader() {
        String msgCountStr = Integer.toString(msgCounter);
        final int width = 5;
        while (msgCountStr.length() < width) {
            msgCountStr = "_"+msgCountStr;
        }
        return "[KM " + msgCountStr + " " + dateFormatter.format(new Date()) + "] ";
    }

    /**
     * Resolves to the same path on every call, and getTraceFilePath exposes that path.
     */
    private File getTraceFile() {
        String filename = context.getFilesDir()+"/"+TRACE_FILE_NAME;
        return new File(filename);
    }

    /**
     * The on flag is written last, so no message is traced before the salt line and banner start
     * the file. The counter is reset to 0 and pre-incremented in trace, so the first traced
     * message is numbered 1. Any exception is logged and the flag stays as it was.
     */
    public void startTrace(String password) {
        try {
            if (encrypter != null) {
                encrypter = null;
            }
            encrypter = new LogSupport(password);
            File file = getTraceFile();
            if (file.exists()) {
                file.delete();
            }
            msgCounter = 0;
            long traceExpires = System.currentTimeMillis() + ONE_DAY_MS;
            DiagnosticsManager dm = DiagnosticsManager.getInstance();
            dm.setExpireTime(traceExpires);
            String startedAt = dateFormatter.format(new Date());
            String startStr = "Trace started at : " + startedAt;
            String devDescr = "Device Info:\n" + KronosMobile.getDeviceInfo();
    		String banner = "=========================================================";
            writeToTraceFile(banner+"\n"+startStr+"\n"+devDescr+"\n" +banner+"\n\n", false, true);
            writeBoolean(KEY_TRACE_ON, true);
        } catch (Exception e) {
            AppLog.error(LOGTAG, e.toString());
        }
    }

    /**
     * Clearing the cached passcode and salt means that after a restart the key cannot be rebuilt,
     * while the in-memory encrypter is kept. An expiry time of -1 makes isTraceExpired true for
     * any current time.
     */
    public void stopTrace() {
        writeBoolean(KEY_TRACE_ON, false);
        if (encrypter != null) {
            encrypter.cleanCache();
        }
        DiagnosticsManager dm = DiagnosticsManager.getInstance();
        dm.setExpireTime(-1);
    }

    public void setTraceFilter(String filter) {
        writeString(KEY_TRACE_FILTER, filter);
    }

    /**
     * A thread that finds another thread already inside returns false without reading preferences,
     * so its message is not traced. After a restart the flag can be on with no encrypter; in that
     * case initLogSupport rebuilds the key or turns the flag off.
     */
    public boolean isTraceOn() {
    	boolean result = false;
    	if (isLoggerInitialized.compareAndSet(false, true)) {
            try {
                result = readBoolean(KEY_TRACE_ON, false);
                if (result && encrypter == null) {
                    result = initLogSupport();
                }
            } catch (Exception e) {
                AppLog.error(LOGTAG, e.toString());
            } finally {
                isLoggerInitialized.set(false);
            }
        }
        return result;
    }

    /**
     * Example: a trace started at time T gets an expiry of T + 86,400,000 ms, and any message at
     * or after that time ends the trace.
     */
    private boolean isTraceExpired() {
        boolean expired = false;
        long currentTime = System.currentTimeMillis();
        // Only worry about trace expirations when 1 day has passed since we started tracing.
        DiagnosticsManager dm = DiagnosticsManager.getInstance();
        if (currentTime >= dm.getExpireTime()) {
        	// after time expires, set flag
        	expired = true;
        }
        return expired;
    }

    /**
     * Returns null when no filter was ever set, which trace treats as no filtering.
     */
    private String getTraceFilter() {
        return readString(KEY_TRACE_FILTER,null);
    }

    private boolean readBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_CAT, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    private void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private String readString(String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_CAT, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    private void writeString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.commit();
    }

    private SharedPreferences.Editor getEditor() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_CAT, Context.MODE_PRIVATE);
        return prefs.edit();
    }

    /**
     * The no-argument LogSupport rebuilds the key from the passcode and salt cached by startTrace.
     * On any failure the persisted flag is turned off, so later calls do not retry.
     */
    private boolean initLogSupport() {
        if (encrypter != null) {
            return true;
        }
        boolean result = true;
        try {
            encrypter = new LogSupport();
        } catch (Exception e) {
            result = false;
            AppLog.debug(LOGTAG, "Trace flag disabled in code");
            writeBoolean(KEY_TRACE_ON, false);
            AppLog.error(LOGTAG, e.toString());
        }
        return result;
    }
}
