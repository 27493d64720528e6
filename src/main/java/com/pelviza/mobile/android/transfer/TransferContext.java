/*
 * A Parcelable holder for transfer settings: which transfer fields are enabled, whether punching
 * is geofenced, the user's role and the hosting module. The fields are public and mutable, and
 * parceling writes them as one ordered array.
 */
package com.pelviza.mobile.android.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.Role;

public class TransferContext implements Parcelable {
    public enum HostContext {
        TIMECARD_MODULE,
        PUNCH_MODULE
    }
    public boolean orgJobEnabled = true;
    public boolean laborAccountEnabled = true;
    public boolean workRuleEnabled = true;
    public boolean geoFenced = false;
    public Role role = Role.user;
    public HostContext hostContext = HostContext.PUNCH_MODULE;

    public TransferContext() {
    }

    /**
     * The indexes must match the order used by writeToParcel, because each entry is cast to the
     * type of its slot. Swapping two Boolean slots would silently exchange their values rather
     * than fail.
     */
    public TransferContext(Parcel in) {
        Object[] all = in.readArray(getClass().getClassLoader());
        this.orgJobEnabled = (Boolean) all[0];
        this.laborAccountEnabled = (Boolean) all[1];
        this.workRuleEnabled = (Boolean) all[2];
        this.geoFenced = (Boolean) all[3];
        this.role = (Role) all[4];
        this.hostContext = (HostContext) all[5];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans and enums go into an Object array, which is read back with this class's class
        // loader.
        dest.writeArray(new Object[]{orgJobEnabled, laborAccountEnabled, workRuleEnabled, geoFenced, role, hostContext});
    }

    public static final Parcelable.Creator<TransferContext> CREATOR = new Parcelable.Creator<TransferContext>() {
        public TransferContext createFromParcel(Parcel in) {
            return new TransferContext(in);
        }

        public TransferContext[] newArray(int size) {
            return new TransferContext[size];
        }
    };
    
    /**
     * True when any of the three transfer fields is enabled; with the defaults, all three are
     * true, so it returns true.
     */
    public boolean isTransferFACPAllowed() {
        return orgJobEnabled || laborAccountEnabled || workRuleEnabled;
    }
}
