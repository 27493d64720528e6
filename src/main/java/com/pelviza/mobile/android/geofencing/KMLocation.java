/*
 * Wraps an optional Android location fix and an optional NFC record so both can travel together
 * through a Parcel. Each constructor fills one field or both, and any field it skips stays null.
 * The Parcel constructor and writeToParcel read and write the same two fields in the same order,
 * and CREATOR uses that constructor to rebuild instances.
 */
package com.pelviza.mobile.android.geofencing;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.nfc.NFCRecordBean;

public class KMLocation implements Parcelable {
    private Location location;
    private NFCRecordBean nfcRecordBean;

    public KMLocation(Location location) {
        this.location = location;
    }

    public KMLocation(NFCRecordBean xml) {
        this.nfcRecordBean = xml;
    }

    public KMLocation(Location location, NFCRecordBean xml) {
        this.location = location;
        this.nfcRecordBean = xml;
    }

    /**
     * The reads must match the write order in writeToParcel (location first, then the NFC record),
     * or each field would be read back from the other's bytes.
     */
    protected KMLocation(Parcel in) {
        location = in.readParcelable(Location.class.getClassLoader());
        nfcRecordBean = in.readParcelable(NFCRecordBean.class.getClassLoader());
    }

    public Location getLocation() {
        return location;
    }

    public NFCRecordBean getNFCRecordXml() {
        return nfcRecordBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeParcelable also writes a marker for a null value, so a wrapper built with only one
        // field still round-trips with the other left null.
        parcel.writeParcelable(location, flags);
        parcel.writeParcelable(nfcRecordBean, flags);
    }

    public static final Creator<KMLocation> CREATOR = new Creator<KMLocation>() {
        @Override
        public KMLocation createFromParcel(Parcel in) {
            return new KMLocation(in);
        }

        @Override
        public KMLocation[] newArray(int size) {
            return new KMLocation[size];
        }
    };
}
