/*
 * Confirms the user with the device's own lock screen credential. start() checks through a
 * KeyguardSource that a secure lock is set, reporting onNotConfigured if not. It then asks for the
 * confirm-credential intent and launches it for a result with REQUEST_CODE. The outcome arrives in
 * the activity's onActivityResult rather than through this class. KeyguardManagerSource is the
 * KeyguardManager-backed source, and the interface lets another source stand in.
 */
package com.pelviza.mobile.android.deviceauthentication;

import static com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.REQUEST_CODE;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthenticationCallback;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.Authenticator;
import com.pelviza.mobile.android.logging.AppLog;

/**
 * createConfirmDeviceCredentialIntent exists from API level 21, the level named here.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LocalAuthenticator implements Authenticator {

    protected AuthenticationCallback callback;
    private KeyguardSource keyguardSource;
    private Activity activity;

    public LocalAuthenticator(Activity activity, KeyguardSource source) {
        // A null activity is rejected. One that lacks AuthenticationCallback fails on the cast
        // below with ClassCastException.
        if (activity == null) {
            throw new IllegalArgumentException("Activity is required for this class.");
        }
        // the activity receives the authentication callbacks
        this.callback = (AuthenticationCallback) activity;
        this.activity = activity;
        this.keyguardSource = source;
    }

    @Override
    public void start() {
        if (!this.keyguardSource.isSecure()) {
            AppLog.debug("DemoApp","Local Authentication not configured.");
            callback.onNotConfigured();
            return;
        }
        // Null title and description leave the system's default text on the screen. A null intent
        // is reported as a generic error.
        Intent intent = keyguardSource.createConfirmIntent(null, null);
        if (intent == null) {
            AppLog.debug("DemoApp","Failed to create intent: createConfirmDeviceCredentialIntent");
            callback.onGenericError();
            return;
        }
        this.launchConfirmCredential(intent);
    }

    protected void launchConfirmCredential(Intent intent) {
        // The request code must stay equal to the one DeviceAuthenticationActivity checks in
        // onActivityResult.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public interface KeyguardSource {
        boolean isSecure();
        Intent createConfirmIntent(CharSequence title, CharSequence description);
    }

    public static class KeyguardManagerSource implements KeyguardSource {
        private KeyguardManager keyguardManager;

        public KeyguardManagerSource(Context context) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }

        @Override
        public boolean isSecure() {
            return keyguardManager.isKeyguardSecure();
        }

        @Override
        public Intent createConfirmIntent(CharSequence title, CharSequence description) {
            return keyguardManager.createConfirmDeviceCredentialIntent(title, description);
        }
    }
}
