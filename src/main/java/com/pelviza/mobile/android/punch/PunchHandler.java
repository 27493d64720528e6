/*
 * Declares what a punch handler exposes. This covers device readiness (Bluetooth, location, NFC),
 * fence tests and names, the punch configuration built from access permissions, location records
 * and the current punch mode and result. PunchHandlerFactory picks an implementation from the
 * permissions and sets its mode, and PunchCheckerFactory later reads that mode back to choose the
 * matching PunchPolicy.
 */
package com.pelviza.mobile.android.punch;

import com.pelviza.mobile.android.adapter.AdapterItemSource;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.SelectionItem;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.geofencing.PunchLocation;
import com.pelviza.mobile.android.transfer.TransferSelection;

import java.util.List;

public interface PunchHandler extends AdapterItemSource {


    boolean isBluetoothReady();

    boolean isWithinFence(PunchLocation fenceItem);

    /*
     * set all eligible Punch utils/custom keys
     */
    void setPunchConfig(AccessPermissions acpSettings);

    /*
     * get adapter for a specific punch
     */
    TransferRecord getPunchAdapter(TransferSelection ts);

    EmployeeTransfers getLocationRecord();

    void setLocationRecord(EmployeeTransfers buildLocationRecord);

    /**
     * NFC_UTILS, NFC_GEO_UTILS and GEO_FENCING_UTILS stand for NFC-only, NFC-plus-geofencing and
     * geofencing-only handling. Both factories fall back to GEO_FENCING_UTILS.
     */
    enum PunchMode {
        GEO_FENCING_UTILS,
        NFC_UTILS,
        NFC_GEO_UTILS
    }

    boolean isLocationEnabled();

    boolean isNfcEnabled();

    String getFenceName(PunchLocation transfer);

    AccessPermissions getPunchConfig();

    boolean isPunchAllowed();

    void recordFenceEntry(PunchLocation bestItem);

    List<TransferInfo2> getLocationRecords(PunchLocation punchLocation);

    void setNfcRequired(boolean nfcRequired);

    void setPunchMode(PunchMode punchMode);


    void setPunchResult(SelectionItem transfeResult);

    PunchLocation getGeoFence();

    PunchMode getPunchMode();

    void clearPunchState();

    TransferInfo2 getLastRecord();

}
