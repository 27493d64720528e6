/*
 * Punch context that takes the current location from the tag saved by NfcTagStore and resolves it
 * against the employee's transfers and known places. getGeoFence rereads the stored tag on every
 * call. getPunchAdapter uses it to build a TransferRecord: none when the tag matches the primary
 * known place, a known-place transfer for the NFC_USE_VLA_TRANSFER marker, and otherwise the
 * stored or active transfer string. setPunchConfig and setLocationRecord fill the inherited
 * profile and transfer fields, which drive the feature and fence checks.
 */
package com.pelviza.mobile.android.nfc;

import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.SelectionItem;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.nfc.NfcTag;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.geofencing.PunchLocation;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.transfer.TransferSelection;

import java.util.ArrayList;
import java.util.List;

public class NfcTransferResolver extends NfcPunchContext {

	/**
	 * Returns the first entry's transfer string, or null for an empty list.
	 */
	private String firstTransferString(List<TransferInfo2> transfers, PunchLocation nfcInfo) {
		String transferString = nfcInfo.getNfcInfo().transferString;
		if (!transfers.isEmpty()) {
			return transfers.get(0).transferString;
		}
		return null;
	}

	/**
	 * Compares the tag's NFC id with each entry's known-place id, ignoring case. A null list gives
	 * false.
	 */
	public static boolean containsNfcPlace(List<TransferInfo2> transferInfoList, PunchLocation nfcInfo) {
		NfcTag nfc = nfcInfo.getNfcInfo();
		if (transferInfoList != null) {
			for (TransferInfo2 transferInfo : transferInfoList) {
				if (nfc.nfcId.equalsIgnoreCase(transferInfo.knownPlace.NFC_ID)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean containsTransferForPlace(List<TransferInfo2> transferInfoList, String transferString, String nfcId) {
		// An empty transfer string never matches. The transfer string and the NFC id must both
		// agree on the same entry.
		if (transferInfoList != null && !TextUtils.isEmpty(transferString)) {
			for (TransferInfo2 transferInfo : transferInfoList) {
				if (transferString.equalsIgnoreCase(transferInfo.transferString) && transferInfo.knownPlace.NFC_ID.equalsIgnoreCase(nfcId)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getMatchingTransferString(PunchLocation locationInfo) {
		if (locationInfo == null || locationInfo.getNfcInfo() == null) {
			return null;
		}
		return firstTransferString(getLocationRecords(locationInfo), locationInfo);
	}

	@Override
	public boolean isNfcFeatureEnabled() {
		boolean nfcCapability = AppPreferences.getCapabilityBoolean(KronosMobile.getInstance(), "NfcService", false);
		// Requires the NFC capability, a profile, the location punch restriction permission in
		// either access form, and the NFC permission.
		return profile != null && nfcCapability && (profile.isAllowed("EA_LOCATION_PUNCH_RSTR") || profile.canAccess("EA_LOCATION_PUNCH_RSTR"))
				&& profile.isAllowed("EA_NFC");
	}

	@Override
	public TransferRecord buildAdapter(String transferString, TransferSelection transferSelection) {
		if (transferString != null && transferString.length() > 0) {
			TransferRecord adapter = new TransferRecord();
			// The adapter is kept only when parsing succeeds. An empty string or a failed parse
			// gives null.
			if (adapter.parseTransferString(transferString, transferSelection.showRecent, transferSelection.showBuild, transferSelection.showScan)) {
				return adapter;
			}
		}
		return null;
	}

	protected boolean shouldUseStandardTransfer() {
		String transferString = getTransferString(getGeoFence());
		// Null covers both a missing tag and the empty marker, so only the exact
		// NFC_USE_VLA_TRANSFER marker selects the known-place lookup.
		if (transferString == null) {
			return true;
		}
		if (transferString.equals("NFC_USE_VLA_TRANSFER")) {
			return false;
		}
		return true;
	}

	public String getTransferString(PunchLocation locationInfo) {
		// The empty marker is compared case-sensitively here and mapped to null, the same result
		// as having no tag.
		if ((locationInfo == null) || (locationInfo.getNfcInfo() == null) || ("NFC_EMPTY_TRANSFER".equals(locationInfo.getNfcInfo().transferString))) {
			return null;
		}
		return locationInfo.getNfcInfo().transferString;
	}

	protected List<KnownPlace> getAutoContexts() {
		if (transferInfo != null) {
			return transferInfo.getKnownPlaces();
		}
		return null;
	}

    @Override
    public boolean isBluetoothReady() {
        // Bluetooth readiness is equated with the NFC feature being enabled, and that is what
        // switches NfcPunchRule to list-based verification.
        return isNfcFeatureEnabled();
    }

	@Override
    public boolean isWithinFence(PunchLocation geofenceInfo) {
        if (geofenceInfo != null && transferInfo != null && transferInfo.primaryLaborTransfer != null) {
        	// Only the primary known place is considered in this check, so the others won't be
            // included in the following comparison.
            return NfcPunchContext.isMatchingAutoContext(geofenceInfo.getNfcInfo(), transferInfo.primaryLaborTransfer.knownPlace);
        }

        return false;
    }


	@Override
	public void setPunchConfig(AccessPermissions profile) {
		this.profile = profile;
	}

	@Override
	public TransferRecord getPunchAdapter(TransferSelection transferSelection) {
		TransferRecord adapter = null;

		// First, is the punch in our known fences?
		boolean withinFence = isWithinFence(getGeoFence());

		// Inside the fence no adapter is built, and NfcPunchRule.evaluatePunch forwards such a
		// punch to the server.
		if (withinFence) {
			return adapter;
		} else if (shouldUseStandardTransfer()) {
			if (transferSelection != null) {
				// With offline mode enabled and a tag stored, the active transfer string is used.
				// Otherwise the stored tag's string is used, which is null for the empty marker.
				adapter = super.buildAdapter(AppPreferences.isOfflineEnabled(KronosMobile.getInstance()) && (getGeoFence() != null) ? getActiveTransferString() : getTransferString(getGeoFence()), transferSelection);
			}
		} else { // Try to match the transfer string to a known transfer
			if (transferSelection != null) {
				adapter = buildAdapter(getMatchingTransferString(getGeoFence()), transferSelection);
			}
		}
		return adapter;
	}

	@Override
	public EmployeeTransfers getLocationRecord() {
		return transferInfo;
	}

	@Override
	public void setLocationRecord(EmployeeTransfers locationRecord) {
		transferInfo = locationRecord;
	}

	/*
	 * Get the names of the known places that match the location.
	 * 
	 * @return a semicolon-delimited list of known place names.
	 */
	@Override
	public String getFenceName(PunchLocation locationInfo) {
		String fences = null;

		if (transferInfo != null && locationInfo != null) {
			// Example: a tag matching places named Dock and Gate gives "Dock;Gate". A tag that
			// matches nothing gives null.
			for (KnownPlace context : transferInfo.getKnownPlaces()) {
				if (isMatchingAutoContext(locationInfo.getNfcInfo(), context)) {
					if (fences == null) {
						fences = context.name;
					} else {
						fences = fences + ";" + context.name;
					}
				}
			}
		}

		return fences;
	}

	@Override
	public AccessPermissions getPunchConfig() {
		return profile;
	}

	/*
	 * Returns a list of transfer infos for the KnownPlace nfc chip in the fence.
	 * 
	 * @return a list of TransferInfo2 objects.
	 */
	@Override
	public List<TransferInfo2> getLocationRecords(PunchLocation locationInfo) {
		List<TransferInfo2> transferList = new ArrayList<TransferInfo2>();
		List<KnownPlace> autoContexts = getAutoContexts();

		if (locationInfo != null && autoContexts != null) {
			for (KnownPlace context : autoContexts) {
				// Transfers of every matching known place are collected, not only those of the
				// first.
				if (isMatchingAutoContext(locationInfo.getNfcInfo(), context)) {
					transferList.addAll(transferInfo.getTransfersForPlace(context));
				}
			}
		}
		return transferList;
	}

	@Override
	public void setPunchResult(SelectionItem punchInfo) {
		this.punchInfo = punchInfo;
	}

	/*
	 * get current location/geofence
	 */
	@Override
	public PunchLocation getGeoFence() {
		// Each call creates a new NfcTagStore, reads preferences twice and returns a new
		// PunchLocation, so the result reflects the latest save.
		return (readStoredNfc() != null) ? new PunchLocation(readStoredNfc()) : null;
	}

	@Override
	public NfcTag readStoredNfc() {
		NfcTagStore tagStore = new NfcTagStore(KronosMobile.getInstance());
		// A tag is returned when either the id or the transfer string is non-empty, so a stored id
		// alone is enough.
		if (!TextUtils.isEmpty(tagStore.getNfcId()) || !TextUtils.isEmpty(tagStore.getTransferString())) {
			NfcTag nfc = new NfcTag();
			nfc.nfcId = tagStore.getNfcId();
			nfc.readTime = tagStore.getReadTime();
			nfc.transferString = tagStore.getTransferString();
			return nfc;
		}
		return null;
	}
}
