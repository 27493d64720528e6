/*
 * Validates an NFC punch against the employee's transfer set (VLAs), building on the base NFC
 * validator. validate first asks nfcUtils whether the tag read is compatible with the primary
 * labor account's known place. If it is, the punch is decided here. Otherwise the base validate
 * runs, and it calls back into the overrides here for the linked-tag, expiry and transfer checks.
 * Known places and transfers come from the EmployeeTransfers read in the constructor, and a null
 * set yields empty lists.
 */
package com.pelviza.mobile.android.nfc;

import android.text.TextUtils;

import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.geofencing.KMLocation;
import com.pelviza.mobile.android.punch.IPunchUtils;
import com.pelviza.mobile.android.punch.PunchResult;

import java.util.ArrayList;
import java.util.List;

public class NFCGeoPunchValidator extends NFCPunchValidator {

	/**
	 * Read once from nfcUtils in the constructor; may be null, in which case every VLA list below
	 * is empty.
	 */
	private EmployeeTransfers employeeTransfers;
	public NFCGeoPunchValidator(IPunchUtils nfcUtils) {
		super(nfcUtils);
		
		this.employeeTransfers = nfcUtils.getEmployeeTransfers();
	}

	@Override
	public PunchResult validate(PunchTransferItem transferItem, KMLocation location) {
		PunchResult result = new PunchResult();

		// At the primary labor account's place the tag carries no transfer to check. A punch
		// without a transfer is forwarded to the server, and any transfer on the punch is rejected
		// as altered.
		if(nfcUtils.isPrimaryLaborAccountInLocation(location) && location!= null){
			if(transferItem == null){
				result.resultCode = PunchResult.ResultCode.FORWARD_PUNCH_TO_SERVER;
			}else{
				result.resultCode = PunchResult.ResultCode.REJECT_PUNCH_NFC_TRX_ALTERED;
				result.commentCode = PunchResult.CommentCode.UNVERIFIED_NFC;
			}
		}else{
			// Base chain: missing location, then unlinked tag, then expired read, then the
			// overridden validateNFC.
			result = super.validate(transferItem, location);
		}

		return result;
	}



	@Override
	public boolean hasJobTransfer(PunchTransferItem transferItem) {
		boolean hasJobTransfer = false;
		// A job transfer is either a non-empty orgJobPath or a barcode org-job path; a null item
		// has none.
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
		// A labor account transfer is either a non-empty laborAccountId or barcode labor account
		// entries.
		if(transferItem != null && 	((transferItem.laborAccountId!=null && !transferItem.laborAccountId.equals(""))
				|| transferItem.getBarcodeLaborAccountEntries() != null)){
			hasLaborAccount = true;
		}
		return hasLaborAccount; 
	}

	@Override
	protected boolean isNFCTagLinkedToKnownPlace(KMLocation location) {
		// The second operand repeats the first one's negation, so this is true when the tag's ID
		// matches a VLA known place or the tag holds "NFC_EMPTY_TRANSFER". Only a tag with its own
		// transfer and an unmatched ID counts as unlinked. Offline mode is not consulted here.
		return NFCGeoUtils.isNFCIDMatchedWithVLAs(getVLAsTransfer(), location) || noDefinedNFCTransfer(location);
			
	}

	@Override
	protected boolean isNFCExpired(KMLocation location) {
		boolean hasExpired = false;
		// There is no NFC transfer in the tag
		// and the tag is not connected to any VLAs.
		if(location.getNFCRecordXml().transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER") &&  !NFCGeoUtils.isNFCIDMatchedWithVLAs(getVLAsTransfer(), location)){
			// If the tag has expired...
			hasExpired = NFCUtils.hasExpired(location.getNFCRecordXml(), DEFAULT_TAG_TIMEOUT);
		}else{
			// A tag with a transfer, or one tied to a VLA, counts as expired when no VLA known
			// place is compatible with the read.
			hasExpired = checkNFCExpiryAgainstVLAs(location);
		}
		return hasExpired;
	}
	
	/**
	 * Returns true (expired) unless some VLA known place is compatible; with null
	 * employeeTransfers the result is always true.
	 */
	protected boolean checkNFCExpiryAgainstVLAs(KMLocation location){
		boolean notCompatibleWithVLAs = true; // Stays true when there are no VLAs to check against.
		if(employeeTransfers != null){
			List<KnownPlace> knownPlaces = getVLAsKnownPlaces();
			for (KnownPlace item : knownPlaces) {
				if(isPunchNFCCompatible(location, item)){
					notCompatibleWithVLAs = false;
					break;
				}
			}
		}
		return notCompatibleWithVLAs;
	}
	
	@Override
	protected boolean isOfflineMode() {
		return super.isOfflineMode();
	}

	/**
	 * If there is no NFC transfer in the tag read and
	 * the tag is not related to any known place
	 * Then
	 * Its valid
	 * Else
	 * The transfer in the tag should match with the transfer of the entity
	 */
	@Override
	public PunchResult validateNFC(KMLocation location,
			PunchTransferItem transferItem) {
		PunchResult result = new PunchResult();
			
		// A blank tag tied to no VLA takes the blank check. A blank tag whose ID matches a VLA
		// goes to the string check, where the punch may carry that VLA's transfer.
		if(noDefinedNFCTransfer(location)) {
			result = validateNFCWithBlankLaborLevel(location, transferItem);
		}else{
			result = validateNFCWithNFCLaborLevelString(location, transferItem);
		}
		
		return result;
	}

	/**
	 * True only when the tag holds "NFC_EMPTY_TRANSFER" and its NFC ID matches no VLA transfer's
	 * known place.
	 */
	private boolean noDefinedNFCTransfer(KMLocation location) {
		return location.getNFCRecordXml().transferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER") &&  !NFCGeoUtils.isNFCIDMatchedWithVLAs(getVLAsTransfer(), location);
	}

	@Override
	public PunchResult validateNFCWithNFCLaborLevelString(KMLocation location,
			PunchTransferItem transferItem) {
		PunchResult result = new PunchResult();
		if(transferItem == null){
			result.resultCode = PunchResult.ResultCode.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.commentCode = PunchResult.CommentCode.UNVERIFIED_NFC;
			return result;
		}
		// The transfer must match the tag's transfer or one of the VLAs
		// when the employee's FACPs allow it, otherwise the tag's transfer.
		
		boolean transferIsCorrect = false;
		// With the NFC FACPs, the punch may match the tag or a VLA at this tag's ID; without them,
		// only the tag's own transfer string is accepted.
		if(nfcUtils.isEmployeeFacpsAllowed()){
			transferIsCorrect = isTransferMatchedWithVLAsOrNFCTag(transferItem, location);
		}
		else{	
			// An empty punch transfer string leaves transferIsCorrect false, so the punch is
			// rejected.
			if(!TextUtils.isEmpty(transferItem.getTransferString())){
				transferIsCorrect = transferItem.getTransferString().equalsIgnoreCase(location.getNFCRecordXml().transferString);
			}
		}
		if(!transferIsCorrect){
			result.resultCode = PunchResult.ResultCode.REJECT_PUNCH_NFC_TRX_ALTERED;
			result.commentCode = PunchResult.CommentCode.UNVERIFIED_NFC;
		}
			
		return result;
	}
	
	@Override
	public PunchResult validateNFCWithBlankLaborLevel(KMLocation location,
			PunchTransferItem transferItem) {
		return super.validateNFCWithBlankLaborLevel(location, transferItem);
	}
	
	protected List<KnownPlace> getVLAsKnownPlaces() {
		// A new list on each call, so callers can change it without touching employeeTransfers.
		List<KnownPlace> VLAsKnownPlaces = new ArrayList<KnownPlace>();

		if(employeeTransfers != null){
			VLAsKnownPlaces.addAll(employeeTransfers.getTransferSetKnownPlaces());
		}
		return VLAsKnownPlaces;
		
	}

	@Override
	protected boolean isPunchNFCCompatible(KMLocation location,
			KnownPlace knownPlace) {
		return super.isPunchNFCCompatible(location, knownPlace);
	}
	
	/**
	 * Flattens the transfers of every VLA known place; one known place with two transfers
	 * contributes both.
	 */
	protected List<Transfer> getVLAsTransfer(){
		List<Transfer> transfers = new ArrayList<Transfer>();		
		List<KnownPlace> VLAsKnownPlaces = getVLAsKnownPlaces();
		if(!VLAsKnownPlaces.isEmpty()){
			for (KnownPlace vlaAsKnownPlace : VLAsKnownPlaces) {
				// A non-empty known-place list implies employeeTransfers is non-null here.
				transfers.addAll(employeeTransfers.getTransfersWithKnownPlace(vlaAsKnownPlace));
			}
		}
		return transfers;
	}
	
	/**
	 * Example: tag "NFC_EMPTY_TRANSFER" with ID "A", and the punch transfer "X". There is no
	 * direct match, but a VLA transfer "X" whose known place has NFC_ID "A" makes this true.
	 */
	private boolean isTransferMatchedWithVLAsOrNFCTag(PunchTransferItem item, KMLocation location){
		boolean transferInLabOrgTypes  = false;
		// The tag's record must be non-null, since both fields are read before any check.
		String transferNFCTag = location.getNFCRecordXml().transferString;
		String	nfcId = location.getNFCRecordXml().nfcId;
		if(transferNFCTag != null && item != null && transferNFCTag.equalsIgnoreCase(item.transferString)){
			transferInLabOrgTypes =true;
		}else{
			transferInLabOrgTypes =	NFCGeoUtils.isTransferStringMatchedWithVLAs(getVLAsTransfer(), item.getTransferString(), nfcId);
		}
		
		return transferInLabOrgTypes;
	}

}
