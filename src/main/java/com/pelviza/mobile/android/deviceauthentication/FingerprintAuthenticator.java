/*
 * Runs fingerprint authentication for an activity that implements AuthenticationCallback. start()
 * first asks the FingerprintSensor whether hardware and an enrolled finger are present. If not, it
 * reports onNotConfigured synchronously; otherwise it shows a FingerprintDialogFragment that
 * carries the sensor's manager and later reports to the activity itself. The FingerprintSensor
 * interface lets the sensor be swapped, and CompatFingerprintSensor wraps
 * FingerprintManagerCompat.
 */
package com.pelviza.mobile.android.deviceauthentication;

import android.app.Activity;
import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthenticationCallback;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.Authenticator;
import com.pelviza.mobile.android.logging.AppLog;

/**
 * Authenticates with the fingerprint sensor by showing a FingerprintDialogFragment.
 */
public class FingerprintAuthenticator implements Authenticator {

    private static final String FRAGMENT_TAG = "fingerprintFragment";
    protected AuthenticationCallback callback;
    protected FingerprintSensor sensor;
    private Activity activity;

    public FingerprintAuthenticator(Activity activity, FingerprintSensor source) {
        // A null activity is rejected here. An activity that lacks AuthenticationCallback fails on
        // the cast below with ClassCastException.
        if (activity == null) {
            throw new IllegalArgumentException("Activity is required for this class.");
        }
        // the activity receives the authentication callbacks
        this.callback = (AuthenticationCallback) activity;
        this.sensor = source;
        this.activity = activity;
    }

    @Override
    public void start() {
        if (!sensor.isAvailable()) {
            AppLog.debug("DemoApp", "Fingerprint Authentication not supported or not configured.");
            callback.onNotConfigured();
            return;
        }
        this.showDialog();
        // Asynchronous response methods are called from the DialogFragment.
        // They will notify the owning activity through the AuthenticationCallback interface
    }

    protected void showDialog() {
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();
        // The manager must be set before show(), because the dialog starts listening with it in
        // onCreateView.
        fragment.setManager(sensor.getManager());
        fragment.show(activity.getFragmentManager(), FRAGMENT_TAG);
    }

    public interface FingerprintSensor {
        boolean isAvailable();
        FingerprintManagerCompat getManager();
    }

    public static class CompatFingerprintSensor implements FingerprintSensor {
        private FingerprintManagerCompat manager;

        public CompatFingerprintSensor(Context context) {
            manager = FingerprintManagerCompat.from(context);
        }

        @Override
        public boolean isAvailable() {
            // False when either the hardware is missing or no fingerprint is enrolled, so both
            // cases end in onNotConfigured.
            return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        }

        @Override
        public FingerprintManagerCompat getManager() {
            return manager;
        }
    }
}
