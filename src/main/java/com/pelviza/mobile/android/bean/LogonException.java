package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Filled from the LogonException element while Logon.create parses.
 */
public class LogonException extends ABean {

    /**
     * These names must match the server's type text exactly, because Logon parses it with valueOf.
     */
    public enum Type {
        PASSWORD_CHANGE_REQUIRED, PASSWORD_EXPIRED, ACCOUNT_LOCKED
    };

    public Type type;
    public String message;

    /**
     * Default constructor.
     */
    public LogonException() {

    }

    /**
     * Custom Parcelable implementation. Restore the bean from Parcel.
     */
    public LogonException(Parcel in) {

        // Index order must match the array written in writeToParcel.
        Object[] data = in.readArray(getClass().getClassLoader());

        this.type = (Type) data[0];
        this.message = (String) data[1];
    }

    /**
     * Custom Parcelable implementation required by the Parcelable interface. Save the bean to Parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Save bean fields into array, which will be serialized by Android.
        out.writeArray(new Object[] {type, message});
    }

    /**
     * Custom Parcelable implementation required by the CREATOR interface. Instantiate a new instance.
     */
    public static final Parcelable.Creator<LogonException> CREATOR = new Parcelable.Creator<LogonException>() {

        public LogonException createFromParcel(Parcel in) {
            return new LogonException(in);
        }

        public LogonException[] newArray(int size) {
            return new LogonException[size];
        }
    };
}
