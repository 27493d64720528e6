/*
 * Shows the fingerprint prompt, runs one FingerprintManagerCompat authentication session at a
 * time, and reports the result to the hosting activity, which onAttach picks up as the listener.
 * setManager must be called before the view is created, since onCreateView starts listening.
 * onPause cancels the session, and onResume starts a fresh one unless the dialog was dismissed.
 * FingerprintAuthCallback shows errors, failed matches and help text in the dialog. Each callback
 * remembers the signal of its own session, and errors for a cancelled session are dropped.
 */
package com.pelviza.mobile.android.deviceauthentication;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthenticationCallback;
import com.pelviza.mobile.android.logging.AppLog;

/**
 * Dialog that runs fingerprint authentication and reports the result to the hosting activity.
 */
public class FingerprintDialogFragment extends DialogFragment {

    /**
     * Set only by dismiss() while a session is active. It keeps onResume from restarting listening
     * and makes the callback ignore late errors.
     */
    private boolean dismissed;
    private ImageView iconView;
    private Button cancelButton;
    private TextView statusText;

    private FingerprintManagerCompat manager;
    private CancellationSignal cancellationSignal;
    protected AuthenticationCallback listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthenticationCallback) {
            this.listener = (AuthenticationCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the manager field, which is not saved in a Bundle, across
        // configuration changes.
        this.setRetainInstance(true);
        this.setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog_Alert);
        this.setCancelable(false); // only the cancel button closes this dialog.
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().setTitle(this.getString(R.string.fingerprint_dialog_title));
        View fingerprintAuth = inflater.inflate(R.layout.fingerprint_auth_dialogfragment, container, false);
        iconView = (ImageView) fingerprintAuth.findViewById(R.id.fingerprintImageView);
        cancelButton = (Button) fingerprintAuth.findViewById(R.id.fingerprint_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug("DemoApp", "Fingerprint UI dismissed.");
                listener.onCancelled();
                dismiss();
            }
        });
        statusText = (TextView) fingerprintAuth.findViewById(R.id.fingerprint_status);
        startListening();

        return fingerprintAuth;
    }

    /**
     * Cancelling the previous signal first leaves at most one live session. The new callback is
     * built after the new signal is assigned, because its constructor captures that field.
     */
    protected void startListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        cancellationSignal = new CancellationSignal();
        // With no crypto object, a success only means an enrolled fingerprint matched; flags and
        // handler are left at 0 and null.
        manager.authenticate(null, 0, cancellationSignal, new FingerprintAuthCallback(this), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks are needed: a paused session has a null signal, but after dismiss() the
        // signal is also null and listening must not resume.
        if (cancellationSignal == null && !dismissed) {
            startListening();
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setManager(FingerprintManagerCompat manager) {
        this.manager = manager;
    }

    public void showError(CharSequence error) {
        statusText.setText(error);
        statusText.setTextColor(getActivity().getResources().getColor(R.color.fingerprint_warning_color));
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
    }

    @Override
    public void dismiss() {
        // Without an active session nothing is cancelled and dismissed stays false.
        if (cancellationSignal != null) {
            // errors reported after the cancel are ignored by the callback
            dismissed = true;
            cancellationSignal.cancel();

            cancellationSignal = null;
        }
        super.dismiss();
    }

    public static class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

        private FingerprintDialogFragment fragment;
        private final CancellationSignal signal;

        public FingerprintAuthCallback(FingerprintDialogFragment f) {
            fragment = f;
            // Captured once, so this callback keeps checking its own session even after the
            // fragment replaces or clears its field.
            signal = f.cancellationSignal;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (fragment.isDismissed() || (signal != null && signal.isCanceled())) {
                return;
            }
            AppLog.debug("DemoApp","Fingerprint AuthenticationError: " + errString);
            fragment.showError(errString);
        }

        @Override
        public void onAuthenticationFailed() {
            AppLog.debug("DemoApp","Fingerprint AuthenticationFailed");
            // A finger that did not match only updates the message; the session keeps running and
            // the user can try again.
            fragment.showError(fragment.getResources().getString(R.string.fingerprint_error));
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            AppLog.debug("DemoApp","Fingerprint AuthenticationHelp: " + helpString);
            fragment.showError(helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // Dismissing first cancels the session and marks the fragment dismissed, so an error
            // that follows the cancel is ignored. Then the activity is told and finishes.
            AppLog.debug("DemoApp","Fingerprint AuthenticationSucceeded");
            // inform fragment to finish
            fragment.dismiss();
            // inform listener
            fragment.listener.onSucceeded();
        }

    }
}
