/*
 * Maps a requested authentication type to a challenge object bound to the given activity, building
 * the platform-backed manager each one needs.
 */
package com.pelviza.mobile.android.deviceauthentication;

import android.app.Activity;

public class DeviceAuthenticationFactory {
    public IDeviceAuthentication.IAuthAction getAuthenticationType(Activity activity, IDeviceAuthentication.AuthenticationType authenticationType) {
        IDeviceAuthentication.IAuthAction authAction = null;

        // Only FINGERPRINT and ANY produce an action; NONE falls through and the method returns
        // null, and a null type throws NullPointerException at the switch.
        switch (authenticationType)     {
            case FINGERPRINT: {
                FingerPrintAuthentication.FingerprintMgr fingerprintMgr = new FingerPrintAuthentication.FingerprintMgr(activity);
                authAction = new FingerPrintAuthentication(activity, fingerprintMgr);
                break;
            }
            case ANY: {
                LocalAuthentication.KeyGuardMgr keyguardMgr = new LocalAuthentication.KeyGuardMgr(activity);
                authAction = new LocalAuthentication(activity, keyguardMgr);
                break;
            }
        }

        return authAction;
    }
}
