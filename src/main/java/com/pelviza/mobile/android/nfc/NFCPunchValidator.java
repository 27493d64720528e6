/*
 * Checks a punch against the last NFC tag read and the known places from
 * LocationContextParameters, reporting through PunchResult's punchAction and fenceStatus. validate
 * runs fixed steps: missing location, tag not linked to a known place, expired read, then
 * validateNFC. validateNFC picks the blank-tag or transfer-string check. Each step is a protected
 * or public method, so NFCGeoPunchValidator can replace single steps. A check that finds nothing
 * wrong returns a fresh PunchResult with no field set.
 */
package com.pelviza.mobile.android.nfc;

import android.content.Context;
import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.adapter.AutoContextItem;
import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geofencing.KMLocation;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.punch.IPunchUtils;
import com.pelviza.mobile.android.punch.IPunchValidator;
import com.pelviza.mobile.android.punch.PunchResult;

import java.util.ArrayList;

public class NFCPunchValidator implements IPunchValidator {
	/**
	 * Timeout given to NFCUtils.hasExpired for blank-tag reads and for offline mode.
	 */
	public static final double DEFAULT_TAG_TIMEOUT = 30.0;
	/**
	 * Read from nfcUtils once at construction.
	 */
	protected AccessPermissions facps;
	protected IPunchUtils nfcUtils;
	
	public NFCPunchValidator(IPunchUtils nfcUtils) {
		this.facps = nfcUtils.getFACPS();
		this.nfcUtils = nfcUtils;
	}

	@Override
	public PunchResult validate(PunchTransferItem transferItem, KMLocation location) {
		PunchResult result = new PunchResult();
			
		// This must come first, because every later step reads location.getNFCRecordXml().
		if(location ==null){
			result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_NFC_INFO_MISSING;
			result.fenceStatus = PunchResult.FenceStatus.UNVERIFIED_NFC;
			return result;
		}
		
		if(!isNFCTagLinkedToKnownPlace(location)){
			result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_NFC_INFO_MISSING;
			result.fenceStatus = PunchResult.FenceStatus.UNVERIFIED_NFC;
			return result;
		}
		
		if(isNFCExpired(location)){
			result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_NFC_EXPIRED;
			result.fenceStatus = PunchResult.FenceStatus.OUTSIDE_NFC;
			return result;
		}
			
		return validateNFC(location,transferItem);
		
	}

	@Override
	public boolean hasJobTransfer(PunchTransferItem transferItem) {
		boolean hasJobTransfer = false;
		if(transferItem != null && 	((transferItem.orgJobPath!=null && transferItem.orgJobPath.size() > 0)
                || transferItem.getBarcodeOrgJobPath() != null)){
			hasJobTransfer = true;
		}
		return hasJobTransfer; 
	}

	/*
	 * Current implementation simply check if the punch has a value for the transfer.
	 */
	@Override
	public boolean hasLaborAccountTransfer(PunchTransferItem transferItem) {
		boolean hasLaborAccount= false;
		if(transferItem != null && 	((transferItem.laborAccountId!=null && !transferItem.laborAccountId.equals(""))
				|| transferItem.getBarcodeLaborAccountEntries() != null)){
			hasLaborAccount = true;
		}
		return hasLaborAccount; 
	}

	protected boolean isNFCTagLinkedToKnownPlace(KMLocation location) {
		ArrayList<AutoContextItem> knownPlaces = getKnownPlaces();
		boolean valid;
		
		// A blank tag or offline mode counts as linked without a lookup; otherwise the tag's ID
		// must match a known place.
		if(noDefinedNFCTransfer(location) || isOfflineMode()){
			valid = true;
		}else{
			valid = NFCUtils.isNFCIDMatchedWithKnownPlace(knownPlaces, location);
		}
		return valid;	
	}

	protected boolean isNFCExpired(KMLocation location) {
		boolean hasExpired = false;
		
		// In offline mode only the age of the tag read counts.
		if(isOfflineMode()){
			// Offline, only the read's age against DEFAULT_TAG_TIMEOUT decides.
			hasExpired = NFCUtils.hasExpired(location.getNFCRecordXml(), DEFAULT_TAG_TIMEOUT);
		}else{
			// There is no transfer in the tag
			if(location.getNFCRecordXml().transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER")){
				hasExpired = NFCUtils.hasExpired(location.getNFCRecordXml(), DEFAULT_TAG_TIMEOUT);
			}else {
				boolean isCompatibleWithKnownPlace= false; // Stays false when there are no known places.
				// For a tag with a transfer, expiry means no known place is compatible with the
				// read, so an empty known-place list always counts as expired.
				for (AutoContextItem item : getKnownPlaces()) {
					if(isPunchNFCCompatible(location, item)){
						isCompatibleWithKnownPlace = true;
						break;
					}
				}
				hasExpired = !isCompatibleWithKnownPlace;
				
			}
		}
		
		return hasExpired;
	}

	protected boolean isOfflineMode() {
		Context context = KronosMobile.getInstance();
		return KronosMobilePreferences.isOfflineMode(context);
	}

	/**
	 * If there is no NFC transfer in the tag read
	 * Then
	 * Its valid only without a transfer in the punch
	 * Else
	 * The transfer in the tag should match with the transfer of the entity
	 */
	protected PunchResult validateNFC(KMLocation location, PunchTransferItem transferItem) {
		PunchResult result = new PunchResult();
			
		// The blank marker alone picks the check here; the geo subclass also requires that no VLA
		// is tied to the tag.
		if(noDefinedNFCTransfer(location)) {
			result = validateNFCWithBlankLaborLevel(location, transferItem);
		}else{
			result = validateNFCWithNFCLaborLevelString(location, transferItem);
		}
		
		return result;
	}

	private boolean noDefinedNFCTransfer(KMLocation location) {
		// The tag's transferString must be non-null, since it is dereferenced without a check.
		return location.getNFCRecordXml().transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER");
	}

	protected PunchResult validateNFCWithNFCLaborLevelString(KMLocation location,
			PunchTransferItem transferItem) {
		PunchResult result = new PunchResult();
		// A tag with a transfer and a punch without one is treated as altered.
		if(transferItem == null){
			result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.fenceStatus = PunchResult.FenceStatus.UNVERIFIED_NFC;
			return result;
		}
		// The transfer of the punch must match the transfer in the tag.
		
		boolean transferIsCorrect = false;
		// An empty punch transfer string leaves transferIsCorrect false, so the punch is rejected.
		if(!TextUtils.isEmpty(transferItem.getTransferString())){
			transferIsCorrect = transferItem.getTransferString().equalsIgnoreCase(location.getNFCRecordXml().transferString);
		}
		
		if(!transferIsCorrect){
			result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.fenceStatus = PunchResult.FenceStatus.UNVERIFIED_NFC;
		}
			
		return result;
	}
	
	protected PunchResult validateNFCWithBlankLaborLevel(KMLocation location,
			PunchTransferItem transferItem) {
		PunchResult result = new PunchResult();
		// Example: a blank tag with a punch having an empty laborAccountId, no barcode entries and
		// no job path sets nothing, so the punch passes.
		if(!location.getNFCRecordXml().transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER")
				|| hasJobTransfer(transferItem) || hasLaborAccountTransfer(transferItem)){
			// Reject unless both the tag and the punch carry no transfer.
			result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.fenceStatus = PunchResult.FenceStatus.UNVERIFIED_NFC;
		}
		return result;
	}
	
	protected ArrayList<AutoContextItem> getKnownPlaces(){
		// Fetched fresh on each call, so expiry and link checks see the current known places.
		return LocationContextParameters.getKnownPlaces();
	}

	protected boolean isPunchNFCCompatible(KMLocation location,
			KnownPlace knownPlace) {
		// Compatibility is decided by NFCUtils from the location's tag record and the known place.
		return NFCUtils.isPunchNFCCompatible(location.getNFCRecordXml(), knownPlace);
	}
}
