/*
 * Holds seven launch settings for an extension module and carries them through a Parcel as one
 * Object array.
 */
package com.pelviza.mobile.android.extensions;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtensionParams implements Parcelable {
    public String appId;
    public String backingWidgetId;
    public boolean supportsAppContext;
    public boolean isMgrRole;
    public String title;
    public String url;
    public boolean requiresLocation;

    public ExtensionParams(String appId, String backingWidgetId, boolean supportsAppContext, boolean isMgrRole, String title, String url, boolean requiresLocation) {
        this.appId = appId;
        this.backingWidgetId = backingWidgetId;
        this.supportsAppContext = supportsAppContext;
        this.isMgrRole = isMgrRole;
        this.title = title;
        this.url = url;
        this.requiresLocation = requiresLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written as one array in a fixed order, and the Parcel constructor reads
        // indices 0 to 6 in that same order, so both sides must change together. The booleans are
        // boxed here and unboxed on read.
        parcel.writeArray(new Object[]{appId, backingWidgetId, supportsAppContext, isMgrRole, title, url, requiresLocation});
    }

    /**
     * Leaves the strings null and the booleans false.
     */
    public ExtensionParams() {}

    public ExtensionParams(Parcel in) {
        // Uses this class's loader to rebuild the array elements.
        Object[] params = in.readArray(getClass().getClassLoader());
        this.appId = (String) params[0];
        this.backingWidgetId = (String) params[1];
        this.supportsAppContext = (Boolean) params[2];
        this.isMgrRole = (Boolean) params[3];
        this.title = (String) params[4];
        this.url = (String) params[5];
        this.requiresLocation = (Boolean) params[6];
    }

    /**
     * Required by Parcelable; Android uses it to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ExtensionParams> CREATOR = new Creator<ExtensionParams>() {

        @Override
        public ExtensionParams createFromParcel(Parcel parcel) {
            return new ExtensionParams(parcel);
        }

        @Override
        public ExtensionParams[] newArray(int size) {
            return new ExtensionParams[size];
        }
    };
}
