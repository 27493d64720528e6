/*
 * Supplies NFC-based punch context for the IPunchUtils contract: the last tag reading is held in
 * NFCPrefs, turned into an NFCRecordBean and wrapped in a KMLocation that serves as the current
 * location. A reading counts only when its tag ID equals a known place's NFC_ID and it is still
 * within that place's time interval; the matching record's transfer string is then parsed into a
 * PunchTransferItem. In offline mode the stored transfer string is used without the known-place
 * check. The parcel holds the punch, the permissions and the transfers, written and read in the
 * same order.
 */
package com.pelviza.mobile.android.nfc;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.EmployeePunch;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.adapter.AutoContextItem;
import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.nfc.NFCRecordBean;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.geofencing.KMLocation;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.punch.IPunchUtils;
import com.pelviza.mobile.android.transfer.TransferContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NFCUtils implements Parcelable, IPunchUtils {

	protected EmployeePunch employeePunch; 
	/**
	 * Permissions checked by isNFCEmployee; while this is null, that method returns false.
	 */
	protected AccessPermissions facps = null;
	
	protected EmployeeTransfers employeeTransfers = null;
	
	public NFCUtils() {}

	/**
	 * Reads the fields in the exact order writeToParcel writes them; punchUtilsType is not
	 * parceled, so it comes back null.
	 */
	public NFCUtils(Parcel parcel) {
		super();
		this.employeePunch = parcel.readParcelable(EmployeePunch.class.getClassLoader());
		this.facps = parcel.readParcelable(AccessPermissions.class.getClassLoader());
		this.employeeTransfers = parcel.readParcelable(EmployeeTransfers.class.getClassLoader());
	}

    // we take this out and create the KMLocation from it
    public NFCRecordBean getNfcRecordXml() {
        // get NFC pref from shared pref
        NFCPrefs nfcpref = new NFCPrefs(KronosMobile.getInstance());

        // There is no record only when both the tag ID and the transfer string are empty; a
        // reading that has just one of them still yields a record.
        if (TextUtils.isEmpty(nfcpref.getNFCID()) && TextUtils.isEmpty(nfcpref.getTransferString()))
            return null;
        else {
            NFCRecordBean rcd = new NFCRecordBean();
            rcd.nfcId = nfcpref.getNFCID(); //Tag UUID
            // The NFC_EMPTY_TRANSFER marker blanks nfcId, so isPunchNFCCompatible rejects this
            // record, while transferString keeps the marker.
            if (nfcpref.getTransferString().equalsIgnoreCase("NFC_EMPTY_TRANSFER"))
                rcd.nfcId = "";
            rcd.readTime = nfcpref.getNFCReadingTime();
            rcd.transferString = nfcpref.getTransferString();
            return rcd;
        }
    }

    /**
     * Returns the stored transfer string only if the location carries a record that matches at
     * least one known place and has not expired; otherwise null, including when the place list is
     * null.
     */
    public String getValidLaborLevelTransferString(KMLocation signedLocation) {
        boolean isValidToken = false;
        if (signedLocation != null && signedLocation.getNFCRecordXml() != null) {
            ArrayList<AutoContextItem> arrayPlace = LocationContextParameters.getKnownPlaces();
            if (arrayPlace != null) {
                for (KnownPlace place : arrayPlace) {
                    // The first compatible place is enough, and the remaining places are not
                    // checked.
                    if (isPunchNFCCompatible(signedLocation.getNFCRecordXml(),place)) {
                        isValidToken = true;
                        break;
                    }
                }
            }
        }
        return isValidToken ? signedLocation.getNFCRecordXml().transferString : null;
    }

    protected String getLaborLevelStringForOfflinePunch() {
        // Reads straight from the stored record with no known-place or expiry check, so
        // getCurrentLocation must be non-null here, which getPunchTransferItem checks before
        // calling.
        String laborLevelString = getCurrentLocation().getNFCRecordXml().transferString;
        // Empty transfer mean just push the Nfc ID but not assign any labor level Account
        if (laborLevelString.equalsIgnoreCase("NFC_EMPTY_TRANSFER"))
            return null;
        return laborLevelString;
    }

    /**
     * Returns null for a null or empty string; for any other string the new item is returned both
     * when parseBarcodeString, driven by the context's enabled flags, reports true and when it
     * does not.
     */
    public PunchTransferItem transferDOFromTransferString(String transferString, TransferContext context) {
        PunchTransferItem punchTransfer = null;
        if(transferString != null && transferString.length() > 0) {
            punchTransfer = new PunchTransferItem();
            if(punchTransfer.parseBarcodeString(
                    transferString,
                    context.orgJobEnabled,
                    context.laborAccountEnabled,
                    context.workRuleEnabled))
                return punchTransfer;
        }
        return punchTransfer;
    }

    /**
     * True only when both IDs are non-empty and equal and the reading is within the place's
     * nfcTime_Interval; a null argument gives false.
     */
    public static boolean isPunchNFCCompatible(NFCRecordBean beaconRecord, KnownPlace place) {
        if (beaconRecord != null && place != null) {
            String placeID = place.NFC_ID;
            String beaconID = beaconRecord.nfcId;
            if (!TextUtils.isEmpty(beaconID) && !TextUtils.isEmpty(placeID) && placeID.equals(beaconID)
                    && !hasExpired(beaconRecord, place.nfcTime_Interval)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every place for an exact ID match without the expiry test; signedLocation and its
     * record must be non-null. Example: tag ID "A1" against places "B2" and "A1" gives true.
     */
    public static boolean isNFCIDMatchedWithKnownPlace(ArrayList<AutoContextItem> arrayPlace, KMLocation signedLocation){
        NFCRecordBean tag_record = signedLocation.getNFCRecordXml();
        boolean matchedNFCId = false;
        if (arrayPlace != null) {
            for (KnownPlace place : arrayPlace) {
                if (tag_record.nfcId.equals(place.NFC_ID))
                    matchedNFCId = true;
            }
        }
        return matchedNFCId;
    }

    /**
     * Treats readTime as a SystemClock.elapsedRealtime value in milliseconds and the interval as
     * seconds. Example: an interval of 30.0 gives 30000 ms; a read at 100000 checked at 120000
     * gives elapsed 20000, not expired, while checked at 140000 it gives 40000, expired. A
     * negative elapsed value, with the clock behind readTime, also counts as expired.
     */
    public static boolean hasExpired(NFCRecordBean beaconRecord, Double nfcTimeInterval) {
        long nfcUserTime = beaconRecord.readTime;
        double nfcInvTime = Double.valueOf(nfcTimeInterval) * mileSeconds;
        long elapsed = SystemClock.elapsedRealtime() - nfcUserTime;
        return (elapsed >= 0 && elapsed < nfcInvTime) ? false : true;
    }

	public boolean isNFCEmployee() {
		KronosMobile konsMbl = KronosMobile.getInstance();
		// Both the device capability flag and the EA_GEOFENCING permission must hold; null
		// permissions give false.
		boolean nfcPref = KronosMobilePreferences.getBooleanCapability(konsMbl, "NfcService", false);
		if(facps != null && nfcPref)
			return facps.isAllowed("EA_GEOFENCING") && nfcPref;
		else
			return false;
	}
	
	/**
	 * Milliseconds per second, used by hasExpired to turn the place interval into milliseconds.
	 */
	public static final int mileSeconds = 1000;

	/**
	 * Set through setPunchUtilsType; not written to the parcel.
	 */
	protected IPunchUtils.PunchUtilsType punchUtilsType;
	
    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<NFCUtils> CREATOR = new Parcelable.Creator<NFCUtils>() {
        public NFCUtils createFromParcel(Parcel in) {
            return new NFCUtils(in);
        }
        public NFCUtils[] newArray(int size) {
            return new NFCUtils[size];
        }
    };
	
	@Override
	public void setPunchUtilsType(PunchUtilsType type) {
		punchUtilsType = type;
		
	}

	@Override
	public PunchUtilsType getPunchUtilsType() {
		return punchUtilsType;
	}

	@Override
	public boolean isEmployeeFacpsAllowed() {
		return isNFCEmployee();
	}

	@Override
	public boolean isEmployeeAllowedPunchNotInKnownPlace() {
		return isNFCEmployeeAllowedPunchNotInKnownPlace();
	}

	/**
	 * Always false, so this class never permits a punch outside a known place.
	 */
	public boolean isNFCEmployeeAllowedPunchNotInKnownPlace() {
		return false;
	}

	@Override
	public void setEmployeePunch(EmployeePunch employeePunch) {
		this.employeePunch = employeePunch;
		
	}

	@Override
	public void setCurrentLocation(KMLocation loc) {
		// location comes from the stored NFC record
	}

	@Override
	public KMLocation getCurrentLocation() {
		// Builds a fresh KMLocation from the preferences on each call, reflecting the latest
		// stored reading; null when getNfcRecordXml finds no reading.
		return (getNfcRecordXml() != null) ? new KMLocation(getNfcRecordXml()) : null;
	}

	@Override
	public String getKnownPlaceNamesForLocation(KMLocation newLoc) {
		// Joins the names of every compatible known place with semicolons, for example
		// "Dock;Lobby"; stays empty when nothing matches or the location has no record.
		String placeNames = "";
		if (newLoc != null && newLoc.getNFCRecordXml() != null) {
			ArrayList<AutoContextItem> arrayPlace = LocationContextParameters.getKnownPlaces();
			if (arrayPlace != null && !arrayPlace.isEmpty()) {
				for (KnownPlace place : arrayPlace) {
					if (isPunchNFCCompatible(newLoc.getNFCRecordXml(),place)) {
						placeNames = TextUtils.isEmpty(placeNames) ? place.name : placeNames + ";" + place.name;
					}
				}
			}
		}
		return placeNames;
	}

	@Override
	public void setEmployeeTransfers(EmployeeTransfers employeeTransfers) {
		//not implemented
	}

	@Override
	public Transfer getAutoPopulateTransfer() {
		return null;
	}

	@Override
	public List<PunchTransferItem> getPunchTransfers() {
		return null;
	}

	@Override
	public List<Transfer> getTransfersForLocation(KMLocation newLoc) {
		return null;
	}

	@Override
	public AccessPermissions getFACPS() {
		return facps;
	}

	@Override
	public boolean canShowBuildTransfer() {
		return false;
	}
	
	@Override
	public EmployeeTransfers getEmployeeTransfers() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(employeePunch, flags);
		out.writeParcelable(facps, flags);
		out.writeParcelable(employeeTransfers, flags);
	}

	@Override
	public void clearIPunchData() {
		//Clear out existing NFC data from Shared preferences
		NFCPrefs nfcpref = new NFCPrefs(KronosMobile.getInstance());
		// Preferences are cleared only when a transfer string is stored; a stored tag ID on its
		// own is left in place.
		if(!TextUtils.isEmpty(nfcpref.getTransferString()))
			nfcpref.clearPreferences();
	}

	@Override
	public void setShowAllTransfers(boolean showAllTransfers) {
		// setEmployeePunch must be called first, since employeePunch is dereferenced here.
		employeePunch.showAllTransfers = showAllTransfers;
	}
	
	@Override
	public boolean isShowAllTransfers() {
		// Returns false regardless of what setShowAllTransfers was given.
		return false;
	}

	@Override
	public boolean isPrimaryLaborAccountInLocation(KMLocation location) {
		return false;
	}

	@Override
	public void setFACPs(AccessPermissions facps) {
		this.facps = facps;
	}

	@Override
	public PunchTransferItem getPunchTransferItem(TransferContext context) {
		// A null context gives null. In offline mode with a stored reading, the raw stored string
		// is parsed, with NFC_EMPTY_TRANSFER mapped to null; otherwise the string is used only if
		// the reading matches a known place and has not expired. A null string yields a null item.
		return (context != null) ? transferDOFromTransferString( (KronosMobilePreferences.isOfflineMode(KronosMobile.getInstance()) && getCurrentLocation() != null)? getLaborLevelStringForOfflinePunch()
				: getValidLaborLevelTransferString(getCurrentLocation()), context) : null;
	}
}
