/*
 * Hosts one device authentication attempt and turns its outcome into an activity result for
 * whoever started it. onCreate reads the AuthenticationType extra, asks the factory for an
 * Authenticator and starts it. The authenticator or its dialog then calls back into this activity
 * through AuthenticationCallback, while the credential screen path returns through
 * onActivityResult. Every callback sets a result and finishes: success returns RESULT_OK with no
 * data, and each failure returns RESULT_CANCELED with its AuthFailureType under
 * EXTRA_FAILURE_TYPE.
 */
package com.pelviza.mobile.android.deviceauthentication;

import static com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthFailureType.AUTH_CANCELLED;
import static com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthFailureType.AUTH_FAILED;
import static com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthFailureType.AUTH_GENERIC_ERROR;
import static com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthFailureType.AUTH_NOT_CONFIGURED;
import static com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.EXTRA_AUTHENTICATION_TYPE;
import static com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.EXTRA_FAILURE_TYPE;
import static com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.REQUEST_CODE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthFailureType;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthenticationCallback;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthenticationType;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.Authenticator;
import com.pelviza.mobile.android.logging.AppLog;

public class DeviceAuthenticationActivity extends Activity implements AuthenticationCallback {

    private DeviceAuthentication.AuthenticationType authenticationType;
    /**
     * Created in onCreate only when still null, so a subclass can install its own factory before
     * onCreate runs.
     */
    protected AuthenticatorFactory authenticatorFactory;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE matches the code LocalAuthenticator passes to startActivityForResult. A
        // RESULT_OK from the credential screen counts as success, and any other result code,
        // including the user backing out, is reported as a plain failure.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                onSucceeded();
            }
            else {
                onFailed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Setting the orientation before super.onCreate may throw IllegalStateException. The
            // catch logs it, drops back to an unspecified orientation and calls super.onCreate
            // again, so super.onCreate is still reached.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onCreate(savedInstanceState);
        }
        catch (IllegalStateException e) {
            AppLog.error("DemoApp", "Caught IllegalStateException in OnCreate for DeviceAuthenticationActivity " + e);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            super.onCreate(savedInstanceState);
        }
        setContentView(R.layout.device_authentication);

        // Retrieve local authentication mode, if any, from the original launching intent
        Intent localAuthIntent = getIntent();
        // A missing extra ends the activity at once with AUTH_GENERIC_ERROR, before any
        // authenticator or UI is created.
        authenticationType = (AuthenticationType) localAuthIntent.getSerializableExtra(EXTRA_AUTHENTICATION_TYPE);
        if (authenticationType == null) {
            AppLog.debug("DemoApp", "Activity intent is missing IDeviceAuthentication.AuthenticationType.  Cannot proceed.");
            onGenericError();
            return;
        }
        if (authenticatorFactory == null) {
            authenticatorFactory = new AuthenticatorFactory();
        }
        // NONE yields no authenticator from the factory and is reported the same way as a missing
        // extra.
        Authenticator a = authenticatorFactory.createAuthenticator(this, authenticationType);
        if (a == null) {
            AppLog.debug("DemoApp", "No authenticator available for " + authenticationType + ".  Cannot proceed.");
            onGenericError();
            return;
        }
        a.start();
    }

    @Override
    public void onNotConfigured() {
        AppLog.debug("DemoApp","Authentication option is not configured.");
        Intent i = new Intent();
        i.putExtra(EXTRA_FAILURE_TYPE, AUTH_NOT_CONFIGURED);
        // Unlike the other failures, this result also carries the requested AuthenticationType, so
        // the caller can read which type was not configured.
        i.putExtra(EXTRA_AUTHENTICATION_TYPE, authenticationType);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    @Override
    public void onGenericError() {
        AppLog.debug("DemoApp","Authentication resulted in generic error.");
        finishWithFailure(AUTH_GENERIC_ERROR);
        finish();
    }

    @Override
    public void onFailed() {
        AppLog.debug("DemoApp","Authentication failed.");
        finishWithFailure(AUTH_FAILED);
        finish();
    }

    @Override
    public void onSucceeded() {
        AppLog.debug("DemoApp","Authentication succeeded.");
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCancelled() {
        AppLog.debug("DemoApp","Authentication UI cancelled.");
        finishWithFailure(AUTH_CANCELLED);
        finish();
    }

    /**
     * Only sets the RESULT_CANCELED result with the failure type; each caller still calls finish()
     * itself.
     */
    private void finishWithFailure(AuthFailureType failureType) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FAILURE_TYPE, failureType);
        setResult(Activity.RESULT_CANCELED, intent);
    }
}
