package com.pelviza.mobile.android.nfc;

import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.adapter.AutoContextItem;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geofencing.PunchLocation;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.punch.PunchHandler;
import com.pelviza.mobile.android.punch.PunchPolicy;
import com.pelviza.mobile.android.punch.PunchResult;
import com.pelviza.mobile.android.punch.PunchResult.FenceStatus;
import com.pelviza.mobile.android.punch.PunchResult.PunchAction;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * {@link NfcPunchVerifier} implements a series of checks to verify the legitimacy of a punch
 * provided with a NFC scan.
 */
public class NfcPunchVerifier implements PunchPolicy {
	
	/**
	 * isStale compares in milliseconds, so 30.0 means 30000 ms. This timeout applies to
	 * empty-transfer tags and to every tag in demo mode. Known tags outside demo mode use their
	 * place's own interval instead.
	 */
	public static final double NFC_TIMEOUT_SECONDS = 30.0;
	
	protected AccessPermissions profile;
	protected PunchHandler punchProvider; 
	

	/**
	 * Policy to evaluate the validity of NFC punches.
	 * This uses an NFC Punch Provider to retrieve the context needed 
	 * to validate the punch as valid. 
	 * 
	 * @param provider - {@link PunchHandler} Used to access the known, valid context and user permissions for this user.
	 */
	public NfcPunchVerifier(PunchHandler provider) {
		// The profile is captured once here, so a later setPunchConfig on the provider does not
		// reach this field.
		profile = provider.getPunchConfig();
		punchProvider = provider;
	}
	
	/**
	 * The marker check ignores case. The location must carry NFC info with a non-null transfer
	 * string.
	 */
	private boolean isEmptyNfcTransfer(PunchLocation geofence) {
		return geofence.getNfcInfo().transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER");
	}
	
	/**
	 * Checks whether the supplied cost transfer carries an org job path.
	 *  
	 * @param costTransferRecord - {@link TransferRecord} specifying the cost transfer values. 
	 * @return true if the record has an org job path or a barcode org job path, otherwise false
	 */
	@Override
	public boolean isPunchInAllowed(TransferRecord costTransferRecord) {
		// && binds tighter than ||, so either a non-empty org job path or any non-null barcode
		// path allows the punch. A null record never does.
		if (costTransferRecord != null 
				&& (costTransferRecord.orgJobPath!= null
				&& costTransferRecord.orgJobPath.size() > 0
				|| costTransferRecord.getBarcodeOrgJobPath() != null)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the supplied cost transfer carries a labor account.
	 * 
	 * @param costTransferRecord - {@link TransferRecord} Containing the proposed cost transfer values
	 * @return true if the record has a labor account id or barcode labor account entries, otherwise false
	 */
	@Override
	public boolean isPunchOutAllowed(TransferRecord costTransferRecord) {
		// An empty labor account id does not count, but any non-null barcode labor account entries
		// do.
		if (costTransferRecord != null 
				&& (costTransferRecord.laborAccountId!= null
				&& !costTransferRecord.laborAccountId.equals("")
				|| costTransferRecord.getBarcodeLaborAccountEntries() != null)) {
			return true;
		}
		return false;
	}
	

	

	/**
	 * Evaluates if the punch is valid or not.
	 * 
	 * @param transfer - {@link TransferRecord} Containing the values (user-editable cost transfer fields).
	 * @param geofence - {@link PunchLocation} containing the active location from an NFC tap.
	 * @return {@link PunchResult} containing the results of this verification.
	 */
	@Override
	public PunchResult evaluatePunch(TransferRecord transfer, PunchLocation geofence) {
		// The order matters. The null check guards the dereferences in the later checks, and an
		// unknown tag is rejected before its age is looked at.
		PunchResult result = new PunchResult();
		if (geofence == null) { 
			result.punchAction = PunchAction.REJECT_PUNCH_NFC_INFO_MISSING;
			result.fenceStatus = FenceStatus.UNVERIFIED_NFC;
			return result;
		}
		if (!isKnownTransfer(geofence)) {
			result.punchAction = PunchAction.REJECT_PUNCH_NFC_INFO_MISSING;
			result.fenceStatus = FenceStatus.UNVERIFIED_NFC;
			return result;
		}
		// Expiry is reported as OUTSIDE_NFC, unlike the UNVERIFIED_NFC of the other rejections.
		if (isNfcExpired(geofence)) {
			// The tag was read too long ago.
			result.punchAction = PunchAction.REJECT_PUNCH_NFC_EXPIRED;
			result.fenceStatus = FenceStatus.OUTSIDE_NFC;
			return result;
		}
		
		// This is reached only with a known, fresh tag, and the transfer checks decide the rest.
		return verifyByTransfer(geofence,transfer);
	}
	
	
	
	protected ArrayList<AutoContextItem> getAutoContexts() {
		return LocationContextParameters.getKnownPlaces();
	}
	
	/**
	 * Checks whether the NFC read held by the given location is no longer valid.
	 */
	protected boolean isNfcExpired(PunchLocation geofence) {
		// The result starts as expired. Demo mode applies the fixed timeout to every tag,
		// regardless of known places.
		boolean result = true;
		if (isDemoMode()) {
			result = NfcPunchContext.isStale(geofence.getNfcInfo(), NFC_TIMEOUT_SECONDS);
		} else {
			if (geofence.getNfcInfo().transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER")) {
				result = NfcPunchContext.isStale(geofence.getNfcInfo(), NFC_TIMEOUT_SECONDS);
				return result;
			} else {
				// Valid only while a known place matches the tag within its own interval.
				Iterator<AutoContextItem> places = getAutoContexts().iterator();
				while (places.hasNext()) {
					if (matchesAutoContext(geofence, places.next())) {
						// One place whose id matches and whose interval has not passed is enough.
						// A matching id that is stale keeps the search going, and no match at all
						// means expired.
						return false;
					}
				}
				return true;
			}
		}
		return result;
	}
	
	// Empty transfers and demo mode skip the known NFC id check.
	protected boolean isKnownTransfer(PunchLocation geofence) {
		ArrayList<AutoContextItem> items = getAutoContexts();
		// Only non-empty tags outside demo mode must carry an id found among the known places.
		if (!isEmptyNfcTransfer(geofence) && !isDemoMode()) {
			return NfcPunchContext.containsNfcId(items, geofence);
		}
		return true;
	}
	
	protected boolean isDemoMode() {
		// Demo mode is the offline preference, read on each call, so it can change between the
		// steps of one evaluation.
		return AppPreferences.isOfflineEnabled(KronosMobile.getInstance());
	}
	
	protected boolean matchesAutoContext(PunchLocation geofence,
			KnownPlace place) {
		return NfcPunchContext.isMatchingAutoContext(geofence.getNfcInfo(), place);
	}

	
	/**
	 * Verifies the cost transfer values against the transfer string of the scanned tag.
	 * 
	 * @param geofence - {@link PunchLocation} The active location, created from an NFC tag.
	 * @param transfer - {@link TransferRecord} User-editable cost transfer values.
	 * @return {@link PunchResult} with any changes made during this evaluation
	 * @see #verifyTransferString(PunchLocation, TransferRecord)
	 * @see #verifyEmptyTransfer(PunchLocation, TransferRecord)
	 */
	protected PunchResult verifyByTransfer(PunchLocation geofence, TransferRecord transfer) {
		PunchResult result = new PunchResult();
		
		// The empty-transfer marker selects the check. Any other string must be echoed by the
		// record.
		return isEmptyNfcTransfer(geofence) ? verifyEmptyTransfer(geofence, transfer) : verifyTransferString(geofence, transfer);
					
	}
	
	/**
	 * Rejects the punch unless the scanned tag carries the empty transfer string
	 * and no transfer record was supplied.
	 *   
	 * @param geofence - {@link PunchLocation} containing the active location from an NFC tap.
	 * @param transfer - {@link TransferRecord} Containing the user-editable cost transfer values.
	 * @return {@link PunchResult} containing the results of this verification.
	 */
	protected PunchResult verifyEmptyTransfer(PunchLocation geofence, TransferRecord transfer ) {
		PunchResult result = new PunchResult();
		// When reached through verifyByTransfer the marker test always passes, so only a supplied
		// record rejects. Offline, getActiveTransferString maps the marker to null, and
		// buildAdapter then returns no record. Otherwise the result comes back untouched.
		if (!geofence.getNfcInfo().transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER")
				|| !(transfer == null)) {
			result.punchAction = PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.fenceStatus = FenceStatus.UNVERIFIED_NFC;
		}
		return result;
	}

	
	/**
	 * Verifies that the transfer string of the transfer record matches the one of the scanned tag.
	 * The punch is rejected if the record is missing, has no transfer string, or the strings differ.
	 *   
	 * @param geofence - {@link PunchLocation} containing the active location from an NFC tap.
	 * @param transfer - {@link TransferRecord} Containing the user-editable cost transfer values.
	 * @return {@link PunchResult}
	 **/
	protected PunchResult verifyTransferString(PunchLocation geofence, TransferRecord transfer) {
		PunchResult result = new PunchResult();
		
		if (transfer == null) {
			result.punchAction = PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.fenceStatus = FenceStatus.UNVERIFIED_NFC;
			return result;
		}

		// A null or empty record string rejects. Otherwise the comparison ignores case, so "ab"
		// against "AB" passes.
		if (!TextUtils.isEmpty(transfer.getTransferString()) ? !transfer.getTransferString().equalsIgnoreCase(geofence.getNfcInfo().transferString) : true) {
			result.punchAction = PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.fenceStatus = FenceStatus.UNVERIFIED_NFC;
		}
		
		return result;
	}

}
