/*
 * Challenges the user with the device's lock screen credential through the keyguard service.
 * displayChallenge reports not-configured when the keyguard isn't secure and a generic error when
 * no confirm intent comes back. Otherwise it starts the system confirm-credential screen for a
 * result. Success or cancellation then returns to the activity's onActivityResult under
 * REQUEST_ANY_DEVICEAUTH_CREDENTIALS, not through this class. IKeyguardMgr lets any implementation
 * stand in for the platform keyguard.
 */
package com.pelviza.mobile.android.deviceauthentication;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelviza.mobile.android.logging.AppLog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LocalAuthentication implements IDeviceAuthentication.IAuthAction {
    protected IDeviceAuthentication.IAuthActionListener authActionListener;
    private Activity parentActivity;
    private IKeyguardMgr keyGuardMgr;

    public interface IKeyguardMgr {
        boolean isKeyguardSecure();
        Intent createConfirmDeviceCredentialIntent(CharSequence title, CharSequence description);
    }

    public static class KeyGuardMgr implements IKeyguardMgr {
        private KeyguardManager keyguardManager;

        public KeyGuardMgr(Context context) {
            // getSystemService returns Object, so the keyguard service is cast to KeyguardManager
            // once and kept for both calls.
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }

        public boolean isKeyguardSecure() {
            return keyguardManager.isKeyguardSecure();
        }

        public Intent createConfirmDeviceCredentialIntent(CharSequence title, CharSequence description) {
            return keyguardManager.createConfirmDeviceCredentialIntent(title, description);
        }
    }

    public LocalAuthentication(Activity activity, IKeyguardMgr keyGuardMgr) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is required for this class.");
        }

        // Throws ClassCastException if the activity does not implement IAuthActionListener.
        this.authActionListener = (IDeviceAuthentication.IAuthActionListener) activity;
        this.parentActivity = activity;
        this.keyGuardMgr = keyGuardMgr;
    }

    @Override
    public void displayChallenge() {
        if (!keyGuardMgr.isKeyguardSecure()) {
            AppLog.debug("KronosMobile", "Local Authentication not configured.");
            authActionListener.onAuthNotConfigured();

        }
        else {
            // Null title and description are passed, so no custom text is supplied to the confirm
            // screen.
            Intent intent = keyGuardMgr.createConfirmDeviceCredentialIntent(null, null);

            if (intent == null) {
                AppLog.debug("KronosMobile", "Failed to create intent: createConfirmDeviceCredentialIntent");
                authActionListener.onAuthGenericError();
            }
            else {
                launchConfirmCredentialActivity(intent);
            }
        }
    }

    protected void launchConfirmCredentialActivity(Intent intent) {
        parentActivity.startActivityForResult(intent, IDeviceAuthentication.REQUEST_ANY_DEVICEAUTH_CREDENTIALS);
    }
}
