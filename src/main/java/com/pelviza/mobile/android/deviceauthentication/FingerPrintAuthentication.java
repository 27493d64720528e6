/*
 * Runs a fingerprint challenge for an activity and reports the outcome through the activity
 * itself, which must implement IAuthActionListener. displayChallenge first asks the fingerprint
 * manager whether the device can use fingerprints. If it can't, it reports not-configured at once.
 * Otherwise it shows a dialog fragment that is given the compat manager and a callback forwarding
 * every result to the listener. The manager is reached only through IFingerprintMgr, so any
 * implementation can be passed to the constructor.
 */
package com.pelviza.mobile.android.deviceauthentication;

import android.app.Activity;
import android.content.Context;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.pelviza.mobile.android.logging.AppLog;

public class FingerPrintAuthentication implements IDeviceAuthentication.IAuthAction {
    protected IDeviceAuthentication.IAuthActionListener authActionListener;
    private Activity parentActivity = null;
    protected IFingerprintMgr fingerprintMgr;
    /**
     * Tag under which the dialog is added to the activity's fragment manager.
     */
    private static final String DIALOG_FRAGMENT_TAG = "fingerprintFragment";

    public interface IFingerprintMgr {
        boolean isFingerprintSupported();

        FingerprintManagerCompat getFingerprintManager();
    }

    public static class FingerprintMgr implements IFingerprintMgr {
        private FingerprintManagerCompat mFingerprintManager;

        public FingerprintMgr(Context context) {
            mFingerprintManager = FingerprintManagerCompat.from(context);
        }

        public boolean isFingerprintSupported() {
            // Both hardware and at least one enrolled fingerprint are required; a device with a
            // sensor but no enrolled finger counts as unsupported.
            return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
        }

        public FingerprintManagerCompat getFingerprintManager() {
            return mFingerprintManager;
        }
    }

    public FingerPrintAuthentication(Activity activity, IFingerprintMgr fingerprintMgr) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is required for this class.");
        }

        // The cast fails with ClassCastException if the activity does not implement
        // IAuthActionListener.
        this.authActionListener = (IDeviceAuthentication.IAuthActionListener) activity;
        this.fingerprintMgr = fingerprintMgr;
        this.parentActivity = activity;
    }

    @Override
    public void displayChallenge() {
        if (!fingerprintMgr.isFingerprintSupported()) {
            AppLog.debug("KronosMobile", "Fingerprint Authentication not supported or not configured.");
            authActionListener.onAuthNotConfigured();
        }
        else  {
            launchFingerprintDialog();
        }
    }

    protected void launchFingerprintDialog() {
        FingerprintDialogFragment fd = new FingerprintDialogFragment();
        fd.setManager(fingerprintMgr.getFingerprintManager());
        // The dialog reports through AuthenticationCallback; its results are passed on to the
        // activity's IAuthActionListener.
        fd.listener = new DeviceAuthentication.AuthenticationCallback() {
            @Override
            public void onFailed() {
                authActionListener.onAuthenticationFailure();
            }

            @Override
            public void onCancelled() {
                authActionListener.onAuthCancel();
            }

            @Override
            public void onSucceeded() {
                authActionListener.onAuthenticationSuccess();
            }

            @Override
            public void onNotConfigured() {
                authActionListener.onAuthNotConfigured();
            }

            @Override
            public void onGenericError() {
                authActionListener.onAuthGenericError();
            }
        };
        // The dialog is attached to the activity's platform fragment manager, and results arrive
        // only after the user acts in it, through the callback above.
        fd.show(parentActivity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
    }
}
