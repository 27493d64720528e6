/*
 * Maps a requested AuthenticationType to an Authenticator wired to the given activity. FINGERPRINT
 * gets a FingerprintAuthenticator over the compat fingerprint sensor, ANY gets a
 * LocalAuthenticator over the system keyguard, and NONE falls to the default and yields null.
 */
package com.pelviza.mobile.android.deviceauthentication;

import android.app.Activity;

import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.AuthenticationType;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication.Authenticator;
import com.pelviza.mobile.android.deviceauthentication.FingerprintAuthenticator.CompatFingerprintSensor;

/**
 * Creates the authenticator for the requested authentication type.
 * Returns null for types without an authenticator.
 */
public class AuthenticatorFactory {

    public Authenticator createAuthenticator(Activity act, AuthenticationType authenticationType) {
        // A null type would throw NullPointerException at the switch; DeviceAuthenticationActivity
        // checks for null before calling.
        switch (authenticationType) {
            case FINGERPRINT:
                CompatFingerprintSensor sensor = new CompatFingerprintSensor(act);
                return new FingerprintAuthenticator(act, sensor);
            case ANY:
                LocalAuthenticator.KeyguardManagerSource src = new LocalAuthenticator.KeyguardManagerSource(act);
                return new LocalAuthenticator(act, src);
            default:
                return null;
        }
    }
}
