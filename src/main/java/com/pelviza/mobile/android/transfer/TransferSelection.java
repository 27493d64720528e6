package com.pelviza.mobile.android.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.UserRole;

/**
 * Options for the transfer selection UI. They can be passed in a Parcel.
 */
public class TransferSelection implements Parcelable{
    public enum ModuleType {
        /**
         * configures the dialog for use by the timecard module
         */
        TIMECARD_MODULE,
        /**
         * configures the dialog for use by the punch module
         */
        PUNCH_MODULE
    }

    public static final Creator<TransferSelection> CREATOR = new Creator<TransferSelection>() {
        @Override
        public TransferSelection createFromParcel(Parcel parcel) {
            return new TransferSelection(parcel);
        }

        @Override
        public TransferSelection[] newArray(int size) {
            return new TransferSelection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * show the recent transfers button
     */
    public boolean showRecent = true;
    /**
     * show the build new transfers button
     */
    public boolean showBuild = true;
    /**
     * show the scan barcode button
     */
    public boolean showScan = true;
    /**
     * enable the barcode button
     */
    public boolean enableBarcode = false;
    /**
     * user type for transfer list filtering
     */
    public UserRole userType = UserRole.user;
    /**
     * Module that the dialog is running "within"
     */
    public ModuleType module = ModuleType.PUNCH_MODULE;
    /**
     * which parts of a transfer string (org job path, labor accounts, work rule) it holds, in
     * that order; TransferRecord splits the string by these
     */
    public boolean showOrgJobPath = true;
    public boolean showLaborAccounts = true;
    public boolean showWorkRules = true;

    /**
     * default constructor instantiates the class with defaults
     */
    public TransferSelection(){}

    /**
     * check all the possible sources for a transfer
     * @return true if there are any possible transfer sources
     */
    public boolean hasAnySource() {
        // False only when all three buttons are hidden. enableBarcode is not considered.
        return (showRecent || showBuild || showScan);
    }

    //region Parcelable code
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fields are written as one array in a fixed order and read back by index in the Parcel
        // constructor, so both places must change together.
        parcel.writeArray(new Object[] {showRecent, showBuild, showScan, enableBarcode, userType, module,
                showOrgJobPath, showLaborAccounts, showWorkRules});
    }

    public TransferSelection(Parcel parcel){
        // Indexes 0 to 8 must match the order used in writeToParcel. Each cast fails if the order
        // differs.
        Object[] vals =parcel.readArray(getClass().getClassLoader());

        showRecent = (Boolean)vals[0];
        showBuild = (Boolean)vals[1];
        showScan = (Boolean)vals[2];
        enableBarcode = (Boolean)vals[3];
        userType = (UserRole)vals[4];
        module = (ModuleType)vals[5];
        showOrgJobPath = (Boolean)vals[6];
        showLaborAccounts = (Boolean)vals[7];
        showWorkRules = (Boolean)vals[8];

    }
    //endregion
}
