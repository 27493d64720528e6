/*
 * Writes log messages to the Android console when androidLogEnabled is set and, while tracing is
 * on, appends each one to trace.txt in the app's files directory as an encrypted Base64 line.
 * startTrace builds a TraceCipher from a passcode, restarts the file with a header preceded by
 * salt and IV lines, sets a one-day expiry in DiagnosticsManager and stores the on flag in
 * SharedPreferences. Every level method ends in traceMessage, which checks isTracing, the expiry
 * and an optional substring filter before writing; stopTrace turns the flag off and clears the
 * stored keys and expiry.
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

public class FileTraceLogger implements Logger {

    /**
     * 86,400,000 ms; startTrace adds it to the current time to set when tracing expires.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000l;

    private static final String TAG = "KronosMobile";

    private static final String TRACE_FILE_NAME = "trace.txt";

    private static Context appContext = KronosMobile.getInstance();

    /**
     * Shared by all instances; incremented and read only under the FileTraceLogger.class lock, and
     * reset to 0 by startTrace.
     */
    private static int messageCount = 0;

    /**
     * Null until startTrace or ensureCipher sets it; writeTrace needs it non-null, otherwise the
     * write fails inside its try and the message is lost.
     */
    private TraceCipher traceCipher;

    private DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * atomic boolean used for read operations of trace enabled flag to simplify synchronization
     */
    private AtomicBoolean traceInProgress = new AtomicBoolean();

    /**
     * flag to determine if logger should write messages to console
     */

    public boolean androidLogEnabled = false;

    private String getStoredString(String key, String defaultValue) {
        return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    private void putStoredBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private void putStoredString(String key, String value) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putString(key, value);
        editor.commit();
    }

    private void writeTraceEntry(String message) {
        writeTrace(message, true, false);
    }

    /**
     * Opens the file in append mode on each call and encrypts prefix and message together, so the
     * timestamp cannot be read without the key. Any exception is printed and swallowed, so logging
     * never throws to its caller.
     */
    private void writeTrace(String message, boolean writePrefix, boolean writeIvBuffer) {
        File traceFile = getTraceFile();
        PrintWriter pw = null;
        try {
            String timestampedMessage = "";

            if (writePrefix) {
                timestampedMessage = buildTimestampPrefix();
            }

            pw = new PrintWriter(new BufferedWriter(new FileWriter(traceFile, true)));

            // Only the header write in startTrace sets this, so a trace file starts with the
            // Base64 salt line and then the IV line, which a reader needs before the encrypted
            // lines.
            if (writeIvBuffer) {
                pw.println(TraceCipher.encodeBase64(traceCipher.getSalt()));
                pw.println(TraceCipher.encodeBase64(traceCipher.getIvBuffer()));
            }
            timestampedMessage += message;
            pw.println(traceCipher.encrypt(timestampedMessage));
            pw.flush();
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    private SharedPreferences.Editor getPrefsEditor() {
        return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    }

    private File getTraceFile() {
        String traceFilePath = appContext.getFilesDir() + "/" + TRACE_FILE_NAME;
        return new File(traceFilePath);
    }

    private String traceFilterKey;
    private String prefsName;
    private String traceOnKey;

    public FileTraceLogger() {
        prefsName = "logging.prefs";
        traceOnKey = "log.trace.on";
        traceFilterKey = "log.trace.filter";
    }

    private String getTraceFilter() {
        return getStoredString(traceFilterKey, null);
    }

    /**
     * returns a timestamp for every log message written to the trace log.
     * 
     * @return prefix holding the message counter and the current time
     */
    private String buildTimestampPrefix() {
        // Left-pads the counter with underscores to five characters, e.g. 42 gives "[KM ___42 "
        // followed by the formatted time and "] "; counts of five or more digits get no padding.
        synchronized (FileTraceLogger.class) {
            String counterNum = Integer.toString(messageCount);
            while (counterNum.length() < 5) {
                counterNum = "_" + counterNum;
            }
            return "[KM " + counterNum + " " + timestampFormat.format(new Date()) + "] ";
        }
    }

    /**
     * Ensures that the {@link #traceCipher} field is initialized.
     *
     * @return true if a {@link TraceCipher} object is available; false otherwise.
     */
    private boolean ensureCipher() {
        // Rebuilds the cipher from the keys stored for the logged-on user; if that fails the
        // stored trace flag is cleared, so later isTracing calls return false instead of retrying.
        if (traceCipher != null) {
            return true;
        }
        try {
            traceCipher = new TraceCipher();
        } catch (Exception e) {
            // When this logger is the LoggerProvider instance, these AppLog calls re-enter
            // isTracing while traceInProgress is held and get false, so they cannot recurse into
            // tracing.
            AppLog.debug(TAG, "Trace flag disabled in code");
            putStoredBoolean(traceOnKey, false);
            AppLog.error(TAG, e.toString());
            return false;
        }
        return true;
    }

    private boolean isTraceExpired() {
        // stopTrace sets the expiry to -1, which any current time meets.
        return System.currentTimeMillis() >= DiagnosticsManager.getInstance().getExpireTime();
    }

    private boolean getStoredBoolean(String key, boolean defaultValue) {
        return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Tag any message to be written to the trace
     *
     * @param message the message
     */
    public void traceMessage(String message) {
        if (isTracing()) {
            if (isTraceExpired()) {
                // Written before stopTrace clears the stored keys, as the last encrypted line of
                // the trace.
                writeTraceEntry("Max trace time exceeded.  Tracing is now disabled.");
                stopTrace();
                return;
            }
            String filter = getTraceFilter();
            // A null filter passes everything; otherwise only messages containing the filter
            // substring are kept.
            if (filter == null || message.contains(filter)) {
                // Holding the class lock across increment and write keeps the counters in the
                // prefixes in the same order as the lines in the file.
                synchronized (FileTraceLogger.class) {
                    messageCount++;
                    writeTraceEntry(message);
                }
            }
        }
    }

    @Override
    public boolean isTracing() {
        // Only one thread reads the flag at a time; a caller that finds another check in progress
        // gets false and its message is not traced.
        if (traceInProgress.compareAndSet(false, true)) {
            try {
                boolean traceOn = getStoredBoolean(traceOnKey, false);
                if (traceOn && traceCipher == null) {
                    traceOn = ensureCipher();
                }
                return traceOn;
            } catch (Exception e) {
                AppLog.error(TAG, e.toString());
            } finally {
                traceInProgress.set(false);
            }
        }
        return false;
    }

    @Override
    public void warn(String tag, String message) {
        // Console output is independent of tracing; the same message goes to traceMessage either
        // way, without its tag.
        if (androidLogEnabled) {
            warnLog(tag, message);
        }
        traceMessage(message);
    }

    @Override
    public void error(String tag, String message) {
        if (androidLogEnabled) {
            errorLog(tag, message);
        }
        traceMessage(message);
    }

    @Override
    public void verbose(String tag, String message) {
        if (androidLogEnabled) {
            verboseLog(tag, message);
        }
        traceMessage(message);
    }

    @Override
    public void wtf(String tag, String message) {
        if (androidLogEnabled) {
            wtfLog(tag, message);
        }
        traceMessage(message);
    }

    @Override
    public void errorWithCause(String tag, String message, Throwable error) {
        if (androidLogEnabled) {
            errorLogWithCause(tag, message, error);
        }
        traceMessage(message);
    }

    @Override
    public String getTraceFilePath() {
        return getTraceFile().getAbsolutePath();
    }

    @Override
    public void debug(String tag, String message) {
        if (androidLogEnabled) {
            debugLog(tag, message);
        }
        traceMessage(message);
    }

    @Override
    public void stopTrace() {
        putStoredBoolean(traceOnKey, false);
        if (traceCipher != null) {
            traceCipher.clearStoredKeys();
        }
        DiagnosticsManager.getInstance().setExpireTime(-1L);
    }

    @Override
    public void startTrace(String passcode) {
        try {
            if (traceCipher != null) {
                traceCipher = null;
            }

            // The new cipher generates a fresh salt and IV and stores them with the passcode for
            // the logged-on user, so ensureCipher can rebuild it later.
            traceCipher = new TraceCipher(passcode);

            File traceFile = getTraceFile();
            if (traceFile.exists()) {
                // The file is restarted because its header must carry this cipher's salt and IV;
                // lines encrypted under an earlier key could not be read with them.
                traceFile.delete();
            }

            messageCount = 0;

            DiagnosticsManager.getInstance().setExpireTime(System.currentTimeMillis() + ONE_DAY_MILLIS);

            StringBuilder headerBuilder = new StringBuilder().append("=========================================================\n");
            headerBuilder.append("Trace started at : ").append(timestampFormat.format(new Date())).append("\n");
            headerBuilder.append("Device Info:\n").append(KronosMobile.getDeviceInfo()).append("\n");
            headerBuilder.append("=========================================================\n\n");
            // The header goes without the counter prefix but with the salt and IV lines ahead of
            // it.
            writeTrace(headerBuilder.toString(), false, true);

            // Set last, so an exception in any earlier step leaves the stored flag as it was.
            putStoredBoolean(traceOnKey, true);
        } catch (Exception e) {
            AppLog.error(TAG, e.toString());
        }
    }

    @Override
    public void info(String tag, String message) {
        if (androidLogEnabled) {
            infoLog(tag, message);
        }
        traceMessage(message);
    }

    @Override
    public void setTraceFilter(String substringMatch) {
        // Android treats putString with null as removing the key, so passing null restores the
        // no-filter default.
        putStoredString(traceFilterKey, substringMatch);
    }

    public void debugLog(String tag, String message) {
        Log.d(tag, message);
    }

    public void errorLog(String tag, String message) {
        Log.e(tag, message);
    }

    public void errorLogWithCause(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public void infoLog(String tag, String message) {
        Log.i(tag, message);
    }

    public void verboseLog(String tag, String message) {
        Log.v(tag, message);
    }

    public void warnLog(String tag, String message) {
        Log.w(tag, message);
    }

    public void wtfLog(String tag, String message) {
        Log.wtf(tag, message);
    }

}
