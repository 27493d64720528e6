/*
 * Carries the settings needed to launch an extension (title, target URL, flags, and the app and
 * plugin identifiers) between Android components as a Parcelable. writeToParcel packs the seven
 * fields into one Object array. The Parcel constructor, reached through CREATOR, unpacks that
 * array by position, so both must keep the same order.
 */
package com.pelviza.mobile.android.extensions;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtensionLaunchInfo implements Parcelable {
    public String title;
    public String url;
    public boolean isNavigatorURL;
    public boolean supportsContext;
    public String angularAppID;
    public String cordovaPluginList;
    public boolean isMgrRole;

    public ExtensionLaunchInfo(String title, String url, boolean isNavigatorURL, boolean supportsContext, String angularAppID, String cordovaPluginList, boolean isMgrRole) {
        this.title = title;
        this.url = url;
        this.isNavigatorURL = isNavigatorURL;
        this.supportsContext = supportsContext;
        this.angularAppID = angularAppID;
        this.cordovaPluginList = cordovaPluginList;
        this.isMgrRole = isMgrRole;
    }

    public ExtensionLaunchInfo() {
        
    }
    
    /**
     * Reads back the array written by writeToParcel. Indexes 0 to 6 must match that write order,
     * and the Boolean casts rely on the writer having boxed the primitive flags.
     */
    public ExtensionLaunchInfo(Parcel p){
        Object [] values = p.readArray(getClass().getClassLoader());
        this.title = (String) values[0];
        this.url = (String) values[1];
        this.isNavigatorURL = (Boolean) values[2];
        this.supportsContext = (Boolean) values[3];
        this.angularAppID = (String) values[4];
        this.cordovaPluginList = (String) values[5];
        this.isMgrRole = (Boolean) values[6];
    }
    
    public int describeContents() {
        return 0;
    }

    // write values into Parcel
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean fields are autoboxed into the array. Any change to this order needs the same
        // change in the Parcel constructor.
        dest.writeArray(new Object[] {title, url, isNavigatorURL, supportsContext, angularAppID, cordovaPluginList, isMgrRole});
    }
    
    public static final Parcelable.Creator<ExtensionLaunchInfo> CREATOR = new Parcelable.Creator<ExtensionLaunchInfo>() {
        public ExtensionLaunchInfo createFromParcel(Parcel in) {
            return new ExtensionLaunchInfo(in);
        }

        public ExtensionLaunchInfo[] newArray(int size) {
            return new ExtensionLaunchInfo[size];
        }
    };
}
