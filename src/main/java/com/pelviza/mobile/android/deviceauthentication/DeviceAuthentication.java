package com.pelviza.mobile.android.deviceauthentication;

/**
 * Holds the enums, interfaces and constants used by the device authentication classes.
 */
public interface DeviceAuthentication {

    public interface Authenticator {
        /**
         * Starts the configured local authentication dialog screen.
         * Callers should implement the `AuthenticationCallback` methods to deal with responses from the
         * asynchronous authenticator instance.
         */
        void start();
    }


    public interface AuthenticationCallback {
        /**
         * Called when authentication failed because of user error
         * This is also called if the user cancels the device authentication request UI
         */
        public void onFailed();

        /**
         * Called when the authentication UI is cancelled by the user.
         */
        public void onCancelled();

        /**
         * Called when authentication has succeeded.
         */
        public void onSucceeded();

        /**
         * Called when the authentication could not be performed because
         * the OS level security layer has not been configured by the user.
         * No user interaction was performed.
         */
        public void onNotConfigured();

        /**
         * Called when a completely unexpected error occurred.
         * No user interaction was performed.
         */
        public void onGenericError();
    }

    public enum AuthFailureType {
        AUTH_SUCCEEDED,
        AUTH_FAILED,
        AUTH_GENERIC_ERROR,
        AUTH_NOT_CONFIGURED,
        AUTH_CANCELLED
    }

    public enum AuthenticationType {
        NONE,
        FINGERPRINT,
        ANY
    }

    public final static String EXTRA_FAILURE_TYPE = "LocalAuthFailureType";
    public final static String EXTRA_AUTHENTICATION_TYPE = "LocalAuthenticationType";
    public final static int REQUEST_CODE = 1;
}
