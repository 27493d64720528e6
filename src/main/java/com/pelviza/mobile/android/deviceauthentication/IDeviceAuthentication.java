/*
 * Declares the shared contract for device authentication: the challenge types a caller can ask
 * for, the action that shows a challenge, and the five outcomes a listener receives.
 */
package com.pelviza.mobile.android.deviceauthentication;

public interface IDeviceAuthentication {
    /**
     * Request code that LocalAuthentication passes to startActivityForResult, so the activity can
     * recognise that result.
     */
    public static final int REQUEST_ANY_DEVICEAUTH_CREDENTIALS = 1;
    public static final String localAuthenticationType = "LocalAuthenticationType";
    public static final String localAuthFailureType = "LocalAuthFailureType";

    enum AuthenticationType {
        NONE,
        FINGERPRINT,
        ANY,
    }

    interface IAuthAction {
        void displayChallenge();
    }

    enum AuthErrorType {
        AUTH_SUCCEEDED,
        AUTH_FAILED,
        AUTH_GENERIC_ERROR,
        AUTH_NOT_CONFIGURED,
        AUTH_CANCELLED,
    }

    interface IAuthActionListener {
        void onAuthenticationSuccess();
        void onAuthenticationFailure();
        void onAuthGenericError();
        void onAuthNotConfigured();
        void onAuthCancel();
    }
}
