/*
 * Splash activity that checks the device before the app proper starts. onCreate applies a server
 * URL taken from a view intent. Each onResume injects dependencies and refreshes the Play services
 * status. Then, unless one of its dialogs is already showing, it either warns about a rooted
 * device or attached debugger, or starts the Play services check. The checker reports back through
 * onStatusChanged, which routes to the static pendingCallback or an error dialog, and onComplete
 * opens LaunchActivity and closes this screen. Dismissing the root warning either closes the task
 * for an expired app or asks for trace text, then records a trace and shares a copy of the trace
 * file through a chooser.
 */
package com.pelviza.mobile.android.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StatusCallback;
import com.pelviza.mobile.android.alerts.widget.SharedFileIntentCallback;
import com.pelviza.mobile.android.emm.EmmPreferenceStore;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.location.LocationFeatureGate;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.logging.Logger;
import com.pelviza.mobile.android.logging.LoggerProvider;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.DefaultSettingsStore;
import com.pelviza.mobile.android.utils.AbstractDialogFragment;
import com.pelviza.mobile.android.utils.DeviceCheck;
import com.pelviza.mobile.android.utils.PlayServicesChecker;
import com.pelviza.mobile.android.utils.RootedDeviceDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

@SuppressLint("NewApi")
public class PrerequisiteCheckActivity extends Activity implements StatusCallback, RoboContext,
        RootedDeviceDialogFragment.DismissListener
{
    /**
     * Receives the status value passed to onStatusChanged.
     */
    public interface RequestResultCallback
    {
        /**
         * A notification of a status result.
         * 
         * @param status
         *            the status result
         */
        void onResult(int status);
    }

    /**
     * Injected in onResume, not in onCreate, so it is null until the first resume. The same holds
     * for rootedDeviceDetector.
     */
    @Inject
    private PlayServicesChecker googlePlayMgr;
    private boolean traceSubmitted = false;
    /**
     * Never changed from 0 here; it is used as the request code of the share-callback
     * PendingIntent.
     */
    private int requestCode = 0;
    /**
     * Static and shared by all instances. When set, it takes precedence over fallbackCallback in
     * onStatusChanged, and nothing here clears it.
     */
    public static RequestResultCallback pendingCallback;

    /**
     * Used when no pendingCallback is set. It shows the Play services error dialog with the
     * status, tagged with its class name so findTraceDialog can find it.
     */
    private RequestResultCallback fallbackCallback = new RequestResultCallback()
    {
        @Override
        public void onResult(int status)
        {
            PlayServicesErrorDialog dialog = new PlayServicesErrorDialog();
            dialog.playServicesResult = status;
            dialog.show(getFragmentManager(), PlayServicesErrorDialog.class.getSimpleName());
        }
    };

    /**
     * Backing store returned to RoboGuice through RoboContext.getScopedObjectMap.
     */
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<>();

    /**
     * Detects rooted devices.
     */
    @Inject
    private DeviceCheck rootedDeviceDetector;

    /**
     * Log the given message.
     * 
     * @param message
     *            The message we wish to log.
     */
    private void log(String message)
    {
        AppLog.info("UKGMobile", getClass().getSimpleName() + "::" + message);
    }

    /**
     * Applies a server URL passed in a launching view intent, unless EMM governs the server URL.
     */
    private void handleLaunchIntent()
    {
        log("Checking launching intent.");

        Intent intent = getIntent();

        // Only a view intent is examined. Other launch actions leave the server URL untouched.
        if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            log("Launching intent action = view.");
            Uri uri = intent.getData();

            String server = uri.getQueryParameter("server");

            log("Launching intent server URL = " + server);

            // A URL from the intent is ignored when EMM governs the server URL.
            if (server != null && !new EmmPreferenceStore().isServerUrlGovernedByEmm(this))
            {
                OfflineMgr offMgr = OfflineMgr.getInstance();
                boolean hasData = offMgr.offlineDataExists();

                // While offline data exists the URL is kept, so pending data still goes to the
                // server it came from. Otherwise the new URL is stored and the changed flag is
                // raised.
                if (!hasData)
                {
                    log("applying server URL");
                    new DefaultSettingsStore().setServerUrl(this, server);
                    AppPreferences.setServerUrlChanged(this, true);
                }
                else
                {
                    log("Ignoring attempt to update server URL as offline data exists.  User must first connect to old server to submit this data.");
                }
            }
        }
    }

    private void showRootWarning()
    {
        RootedDeviceDialogFragment rtDialog = new RootedDeviceDialogFragment();
        rtDialog.show(getFragmentManager(), RootedDeviceDialogFragment.class.getSimpleName());
    }

    private void openLaunchActivity()
    {
        AppLog.info("UKGMobile", "Will launch LaunchActivity.");
        Intent launchActivityIntent = new Intent(this, LaunchActivity.class);
        startActivity(launchActivityIntent);
    }

    @Override
    @SuppressLint("NewApi")
    public void onStatusChanged(int status)
    {
        // Copied to a local once, so a concurrent reset of the static field cannot make it null
        // between the check and the call.
        RequestResultCallback callback = pendingCallback;

        if (callback == null)
        {
            callback = fallbackCallback;
        }

        callback.onResult(status);
    }

    @Override
    public void onComplete()
    {
        // Finishing after starting LaunchActivity keeps this splash screen off the back stack.
        openLaunchActivity();
        finish();
    }

    @Override
    public void onDismissed()
    {
        Logger traceLogger = LoggerProvider.getInstance();
        // An expired app clears the flag and closes the whole task. In every other case the user
        // is asked for trace text.
        if (KronosMobile.getInstance().getExpired())
        {
            KronosMobile.getInstance().setExpired(Boolean.FALSE);
            finishAndRemoveTask();
        }
        else
        {
            showTracePrompt(traceLogger);
        }
    }

    @SuppressLint("NewApi")
    PlayServicesCancelDialog findWarningFragment()
    {
        return (PlayServicesCancelDialog) getFragmentManager().findFragmentByTag(PlayServicesCancelDialog.class.getSimpleName());
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap()
    {
        return scopedObjectMap;
    }

    @SuppressLint("NewApi")
    RootedDeviceDialogFragment findRootDialog()
    {
        return (RootedDeviceDialogFragment) getFragmentManager().findFragmentByTag(RootedDeviceDialogFragment.class.getSimpleName());
    }

    @SuppressLint("NewApi")
    PlayServicesErrorDialog findTraceDialog()
    {
        return (PlayServicesErrorDialog) getFragmentManager().findFragmentByTag(PlayServicesErrorDialog.class.getSimpleName());
    }

    /**
     * Checks the root dialog, then the Play services error dialog, then the cancel warning, each
     * found by its class-name tag, and stops at the first that is showing. onResume uses this so a
     * resume does not stack a second dialog.
     */
    boolean hasVisibleDialog()
    {
        boolean result = false;

        AbstractDialogFragment dialog = findRootDialog();

        result = (dialog != null && dialog.isDialogShowing());

        if (!result)
        {
            PlayServicesErrorDialog traceDialog = findTraceDialog();
            result = traceDialog != null && traceDialog.isShowing();
        }

        if (!result)
        {
            PlayServicesCancelDialog warnDialog = findWarningFragment();
            result = warnDialog != null && warnDialog.isShowing();
        }

        return result;
    }

    /**
     * Retrying means moving on to LaunchActivity, the same as completion.
     */
    void retry()
    {
        onComplete();
    }

    void checkGooglePlay()
    {
        googlePlayMgr.notifyStatus(PrerequisiteCheckActivity.this);
    }

    public void showTracePrompt(final Logger logger)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrerequisiteCheckActivity.this);
        final View layout = getLayoutInflater().inflate(R.layout.alert_logfile_prompt, null);
        final EditText editText = (EditText) layout.findViewById(R.id.editText);
        builder.setView(layout);

        // Null listeners here are replaced in onShow. With the default listeners the dialog would
        // close on any click, even when the text fails validation.
        builder.setPositiveButton(R.string.dialog_positive, null).setNegativeButton(R.string.dialog_negative, null); // We override these later so that we can have validation in place.

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInt)
            {
                AlertDialog dialog = (AlertDialog) dialogInt;
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String text = editText.getText().toString();

                        // Text that fails validation leaves the dialog open and shows a toast from
                        // isValidTraceText.
                        if (isValidTraceText(text))
                        {
                            alertDialog.dismiss();

                            // The root check and the share run between startTrace and stopTrace.
                            // If either throws, the exception is logged and stopTrace is not
                            // reached.
                            logger.startTrace(text);
                            traceSubmitted = true;

                            try
                            {
                                rootedDeviceDetector.check();
                                shareTraceFile();
                                logger.stopTrace();
                            }
                            catch (Exception e)
                            {
                                AppLog.errorWithCause("UKGMobile", "isDevice Rooted exception.", e);
                            }
                        }
                    }
                });
                negButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Declining the prompt closes the whole task, not just this activity.
                        finishAndRemoveTask();
                    }
                });
            }
        });
        alertDialog.show();
        // Cancelling, for example with the back button, closes the task like the negative button.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                finishAndRemoveTask();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so a server URL from the intent is stored before any
        // later check reads preferences.
        handleLaunchIntent();

        AppLog.info("UKGMobile", "PrerequisiteCheckActivity.onCreate");

        setContentView(R.layout.splash_screen);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AppLog.info("UKGMobile", "PrerequisiteCheckActivity.onResume");

        // Injection runs on every resume, which fills googlePlayMgr and rootedDeviceDetector
        // before they are used below.
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);

        googlePlayMgr.refreshStatus(this);

        AppLog.info("UKGMobile", "PrerequisiteCheckActivity - " + "supported version.");

        if (!hasVisibleDialog())
        {
            // A rooted device also turns off location through the default feature gate. An
            // attached debugger shows the same warning but leaves location as it is.
            if (rootedDeviceDetector.check())
            {
                log("Root Alert: Device is rooted and Found in UKG detector");
                LocationFeatureGate defaultLocationAllowed = DefaultLocationFeatureGate.getInstance();
                defaultLocationAllowed.setLocationAllowed(false);
                showRootWarning();
            }
            else if (Debug.isDebuggerConnected())
            {
                log("Root Alert: Device is rooted as Debugger is connected");
                showRootWarning();
            }
            else
            {
                // Reached only when no dialog is visible and neither root condition holds.
                showGooglePlayUpdate();
            }
        }
    }

    /**
     * Check google play service update & appropriate actions
     */
    void showGooglePlayUpdate()
    {
        googlePlayMgr.checkAndNotify(this, KronosMobile.getInstance());
    }

    /**
     * Copy File
     * 
     * @param srcFile
     * @param destFile
     * @throws IOException
     */
    public static void copyFile(File srcFile, File destFile) throws IOException
    {
        // try-with-resources closes both streams even when a read or write fails, and any
        // IOException goes to the caller.
        try (InputStream oInStream = new FileInputStream(srcFile); OutputStream oOutStream = new FileOutputStream(destFile))
        {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KiB blocks until read returns -1. For example, a 2500-byte file is
            // written as 1024, 1024 and 452 bytes.
            while ((length = oInStream.read(buffer)) > 0)
            {
                oOutStream.write(buffer, 0, length);
            }
        }
    }

    /**
     * Share trace file
     */
    public void shareTraceFile()
    {
        Resources resources = KronosMobile.getInstance().getResources();
        final String traceFilePath = LoggerProvider.getInstance().getTraceFilePath();

        File srcFile = new File(traceFilePath);
        File destFile = KronosMobile.createTempFile("trace.txt");

        try
        {
            // A failed copy is only logged, and sharing still goes ahead with whatever the temp
            // file holds.
            copyFile(srcFile, destFile);
        }
        catch (Exception e)
        {
            AppLog.errorWithCause("UKGMobile", "trace file copying exception.", e);
        }

        // The authority string must match a FileProvider declared in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(KronosMobile.getInstance(), "com.pelviza.mobile.android.provider", destFile);

        String chooserTitle = resources.getString(R.string.diag_trace_file_share_prompt);
        String subject = resources.getString(R.string.diag_trace_file_email_subject);
        String body = resources.getString(R.string.diag_trace_file_email_body);

        try
        {
            Intent email = new Intent(Intent.ACTION_SEND);
            PendingIntent callbackIntent;
            // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is added
            // there. Older versions get FLAG_UPDATE_CURRENT only.
            if (Build.VERSION.SDK_INT >= 31)
            {
                callbackIntent = PendingIntent.getBroadcast(this, requestCode, new Intent(this, SharedFileIntentCallback.class), PendingIntent.FLAG_MUTABLE
                        | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else
            {
                callbackIntent = PendingIntent.getBroadcast(this, requestCode, new Intent(this, SharedFileIntentCallback.class), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            email.setType("text/plain");

            email.putExtra(Intent.EXTRA_EMAIL, "");
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, body);
            email.putExtra(Intent.EXTRA_STREAM, uri);
            // Gives the receiving app read access to the content URI of the copied file.
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The chooser sends the callback broadcast to SharedFileIntentCallback when the user
            // picks a target.
            Intent chooserIntent = Intent.createChooser(email, chooserTitle, callbackIntent.getIntentSender());

            startActivity(chooserIntent);
        }
        catch (ActivityNotFoundException anfe)
        {
            AppLog.errorWithCause("UKGMobile", " ActivityNotFoundException: ", anfe);
        }
    }

    void showWarningFragment()
    {
        PlayServicesCancelDialog dialog = new PlayServicesCancelDialog();
        // Tagged with its class name so findWarningFragment and hasVisibleDialog can find it
        // later.
        dialog.show(getFragmentManager(), PlayServicesCancelDialog.class.getSimpleName());
    }

    public boolean isValidTraceText(String text)
    {
        // Fewer than 4 characters is rejected with a toast. For example, "abc" returns false and
        // "abcd" returns true.
        if (text.length() < 4)
        {
            Toast.makeText(KronosMobile.getInstance(), R.string.alert_trace_min_length_message, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
