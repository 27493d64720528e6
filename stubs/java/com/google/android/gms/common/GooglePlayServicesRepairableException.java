package com.google.android.gms.common;

/** Stand-in for Google Play services: thrown when the services app needs an update. */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
