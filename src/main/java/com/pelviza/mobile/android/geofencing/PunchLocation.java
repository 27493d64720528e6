/*
 * Holds the position a punch is checked against: a platform Location, an NFC tag, or both,
 * depending on the constructor used. It can be written to and read from a Parcel. Either part may
 * be null, so callers check getLocation; evaluatePunch treats a null location as missing position
 * data.
 */
package com.pelviza.mobile.android.geofencing;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.nfc.NfcTag;

public class PunchLocation implements Parcelable {
    private Location location;
    private NfcTag nfcInfo;

    public PunchLocation(Location l)
    {
        // Location-only position; getNfcInfo returns null.
        location = l;
    }

    public Location getLocation(){
        return location;
    }

    public NfcTag getNfcInfo(){
        return nfcInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes location and then nfcInfo; the Parcel constructor reads them in the same order.
        dest.writeParcelable(location, flags);
        dest.writeParcelable(nfcInfo, flags);
    }

    public PunchLocation(NfcTag info){
        // NFC-only position; getLocation returns null, and geofence checks treat that as no
        // location.
        this.nfcInfo = info;
    }

    public PunchLocation(Location location, NfcTag nfc){
        this.location = location;
        nfcInfo = nfc;
    }

    protected PunchLocation(Parcel in) {
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.nfcInfo = in.readParcelable(NfcTag.class.getClassLoader());
    }

    public static final Creator<PunchLocation> CREATOR = new Creator<PunchLocation>(){
        @Override
        public PunchLocation createFromParcel(Parcel source) {
            return new PunchLocation(source);
        }

        @Override
        public PunchLocation[] newArray(int size) {
            return new PunchLocation[size];
        }
    };
}
