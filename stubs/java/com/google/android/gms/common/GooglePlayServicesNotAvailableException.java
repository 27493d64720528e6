package com.google.android.gms.common;

/** Stand-in for Google Play services: thrown when the services app is absent. */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
