/*
 * Parcelable holder for a punch's result text, its current and proposed transfer items, and two
 * flags. writeToParcel packs the five fields into one Object array, and the Parcel constructor
 * reads them back by position, so both must list the fields in the same order.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;

public class EmployeePunch extends ABean {

    public String punchResult;
    public PunchTransferItem currentTransferItemForPunch;
    public PunchTransferItem proposedTransferItemForPunch;
    /**
     * Defaults to FALSE here and in the no-arg constructor; the Parcel constructor takes whatever
     * was written, which may be null.
     */
    public Boolean isAutoPopulatedTransfer = Boolean.FALSE;

    public boolean showAllTransfers = false;
    

    public static final Parcelable.Creator<EmployeePunch> CREATOR =
        new Parcelable.Creator<EmployeePunch>() {
            public EmployeePunch createFromParcel(Parcel in) {
                return new EmployeePunch(in);
            }

            public EmployeePunch[] newArray(int size) {
                return new EmployeePunch[size];
            }
        };

    public EmployeePunch() {
        isAutoPopulatedTransfer = Boolean.FALSE;
    }

    public EmployeePunch(Parcel in) {
		// Indices 0 to 4 must match the array order in writeToParcel; this class's loader is used
		// to read back the transfer items.
		Object[] data = in.readArray(this.getClass().getClassLoader());
        punchResult = (String)data[0];
        currentTransferItemForPunch = (PunchTransferItem)data[1];
        proposedTransferItemForPunch = (PunchTransferItem)data[2];
        isAutoPopulatedTransfer = (Boolean)data[3];
        // Autoboxed on write and unboxed here; because the field is primitive, the written element
        // is never null.
        showAllTransfers = (Boolean)data[4];
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
		out.writeArray(new Object[]{punchResult, currentTransferItemForPunch, proposedTransferItemForPunch, isAutoPopulatedTransfer, showAllTransfers});
    }

}
