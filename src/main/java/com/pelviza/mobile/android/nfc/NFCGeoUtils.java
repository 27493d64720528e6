/*
 * Holds the employee's access permissions and transfer set, and turns the last stored NFC read
 * into a location and a transfer for a punch. getNfcRecordXml rebuilds the read from NFCPrefs, and
 * getCurrentLocation wraps it in a KMLocation. getTransfersForLocation collects the transfers of
 * known places compatible with that read, and getPunchTransferItem parses the chosen transfer
 * string into a PunchTransferItem. Until setFACPs and setEmployeeTransfers supply values, the
 * checks yield false, null or empty. The static matchers compare VLA transfers with a tag's NFC ID
 * or a transfer string.
 */
package com.pelviza.mobile.android.nfc;

import android.content.Context;
import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.EmployeePunch;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.nfc.NFCRecordBean;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.geofencing.KMLocation;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.transfer.TransferContext;

import java.util.ArrayList;
import java.util.List;

public class NFCGeoUtils extends NFCUtils {

	@Override
	public void setFACPs(AccessPermissions facps){
		this.facps = facps;
	}
	
	@Override
	public void setEmployeeTransfers(EmployeeTransfers transfers){
		this.employeeTransfers = transfers;
	}
	
	@Override
	public EmployeeTransfers getEmployeeTransfers(){
		return this.employeeTransfers;
	}
	
	@Override
	public AccessPermissions getFACPS(){
		return this.facps;
	}
	
	@Override
	public boolean isNFCEmployee(){
		Context context = KronosMobile.getInstance();
		// The NfcService capability defaults to false, so a device without it is never an NFC
		// employee.
		boolean isNfcCapable = KronosMobilePreferences.getBooleanCapability(context, "NfcService", false);
		if(facps == null || !isNfcCapable){
			return false;
		}
		
		// The location punch restriction may be either allowed or accessible, but EA_NFC must be
		// allowed outright.
		boolean canAccessLocations = facps.isAllowed("EA_LOCATION_PUNCH_RSTR") || facps.canAccess("EA_LOCATION_PUNCH_RSTR");
		boolean canAccessNFC = facps.isAllowed("EA_NFC");
		
		return (canAccessLocations && canAccessNFC);
	}
	
	@Override
	public boolean isEmployeeFacpsAllowed(){
		return this.isNFCEmployee();
	}
	
	@Override
	public boolean isPrimaryLaborAccountInLocation(KMLocation location) {
		// A null location, no employee transfers or no primary labor account gives false.
		if(location != null && employeeTransfers != null && employeeTransfers.primaryLaborAccount != null) {
			// Compares the tag record in the location with the known place of the primary labor
			// account.
			return isPunchNFCCompatible(location.getNFCRecordXml(),employeeTransfers.primaryLaborAccount.knownPlace);
		}
		return false;
	}
	
	protected List<KnownPlace> getVLAsKnownPlaces(){
		// Returns null, not an empty list, when there are no transfers; getTransfersForLocation
		// checks for that.
		List<KnownPlace> VLAsKnownPlaces = null;
		if(employeeTransfers != null){
			VLAsKnownPlaces = employeeTransfers.getTransferSetKnownPlaces();
		}
		return VLAsKnownPlaces;
	}
	
	@Override
	public KMLocation getCurrentLocation() {
		NFCRecordBean nfcRecord = getNfcRecordXml();
		KMLocation currentLocation = null;
				
		// No stored read means no current location, and the callers below then return null.
		if(nfcRecord != null){
			currentLocation = new KMLocation(nfcRecord);
		}
		
		return currentLocation;
	}
	
	@Override
	public NFCRecordBean getNfcRecordXml(){
		NFCRecordBean nfcRecord = null;
		NFCPrefs preference = new NFCPrefs(KronosMobile.getInstance());
		
		// A record is built when either the ID or the transfer string is non-empty; the read time
		// is -1 if none was stored.
		if(!TextUtils.isEmpty(preference.getNFCID()) || !TextUtils.isEmpty(preference.getTransferString())){
			nfcRecord= new NFCRecordBean();
			nfcRecord.nfcId = preference.getNFCID();
			nfcRecord.readTime = preference.getNFCReadingTime();
			nfcRecord.transferString = preference.getTransferString(); 
			
		}
		return nfcRecord;
	}
	
	@Override
	public String getKnownPlaceNamesForLocation(KMLocation currentLocation) {
		// Joins the names of every compatible known place with ";", e.g. two matches "Dock" and
		// "Gate" give "Dock;Gate". The result is null when none match.
		String kpNames = null;
		
		if(employeeTransfers != null && currentLocation != null) {
			List<KnownPlace> knownPlaces = employeeTransfers.getTransferSetKnownPlaces();

			for (KnownPlace place : knownPlaces) {
				if(isPunchNFCCompatible(currentLocation.getNFCRecordXml(), place)) {
					if(kpNames == null) {
						kpNames = place.name;
					} else {
						kpNames = kpNames + ";" + place.name;
					}
				}
			}
		}
		
		return kpNames;
	}
	
	@Override
	public void setEmployeePunch(EmployeePunch employeePunch)
	{
		this.employeePunch = employeePunch;
	}

	/**
	 * Gets a PunchTransferItem for the transfer of the last NFC tag read
	 * 
	 * @return the transfer item for the tag's transfer string
	 */
	@Override
	public PunchTransferItem getPunchTransferItem(TransferContext ctx) {
		PunchTransferItem item = null;

		KMLocation currentLocation = getCurrentLocation();
		// At the primary labor account's place the punch gets no transfer item, which the geo
		// validator forwards to the server.
		if(isPrimaryLaborAccountInLocation(currentLocation)) {
			return null;
		}
		
		if(ctx != null){
			// Rebuilds the location from preferences a second time before choosing the transfer
			// string.
			String transferString = getValidLaborLevelTransferString(getCurrentLocation());
			item = transferDOFromTransferString(transferString, ctx);
		}
		return item;
	}

	@Override
	public PunchTransferItem transferDOFromTransferString(String transferString, TransferContext context){
		PunchTransferItem item = null;

		// A null or empty string, or one parseBarcodeString rejects, gives null; the context must
		// be non-null when the string is not empty.
		if(transferString != null && transferString.length() > 0){
			PunchTransferItem newItem = new PunchTransferItem();
			if(newItem.parseBarcodeString(transferString, context.orgJobEnabled, context.laborAccountEnabled, context.workRuleEnabled)) {
				item = newItem;
			} 
		}
		return item;
	}   
     
    
    /**
     * Returns the transfer string of the NFC tag in the given location, or null when no
     * VLA transfer applies to that location.
     */
    @Override
    public String getValidLaborLevelTransferString(KMLocation currentLocation){
    	// Null when there is no location or no tag record.
    	String nfcTransferString = null;
    	if(currentLocation !=null && currentLocation.getNFCRecordXml() !=null){
    		nfcTransferString=getNFCTransfer(getTransfersForLocation(currentLocation),currentLocation);
    	}
    	return nfcTransferString;
    }
    
    private String getNFCTransfer(List<Transfer> validTransfers, KMLocation location){
    	String nfcTransferString = null;
    	nfcTransferString = location.getNFCRecordXml().transferString;
    	// With no compatible VLA transfer the result is null even if the tag has one. Otherwise a
    	// blank tag takes the first transfer of the first compatible known place, while a tag with
    	// its own transfer keeps it.
    	if(!validTransfers.isEmpty()){
    		if(nfcTransferString.equalsIgnoreCase("NFC_EMPTY_TRANSFER")){
    			nfcTransferString = validTransfers.get(0).transferString;
    		}
    	}else{
    		nfcTransferString = null;
    	}
    	return nfcTransferString;
    }
    
    public static boolean isTransferStringMatchedWithVLAs(List<Transfer> validTransfers, String transferString, String nfcID){
    	boolean match = false;
		// A null list or an empty transfer string gives false.
		if(validTransfers != null && !TextUtils.isEmpty(transferString) ){
    		for (Transfer transfer : validTransfers) {
				// Transfer string and NFC ID must both match, case-insensitively, on the same
				// transfer.
				if(transferString.equalsIgnoreCase(transfer.transferString) && transfer.knownPlace.NFC_ID.equalsIgnoreCase(nfcID)){
					match = true;	
					break;
				}
			}
    	}
    	return match;
    }
    
    public static boolean isNFCIDMatchedWithVLAs(List<Transfer> validTransfers, KMLocation location){
    	boolean match = false;
    	// The location and its record must be non-null; a null list gives false.
    	NFCRecordBean nfcInfo = location.getNFCRecordXml();
    	if(validTransfers != null){
    		for (Transfer transfer : validTransfers) {
				if(nfcInfo.nfcId.equalsIgnoreCase(transfer.knownPlace.NFC_ID)){
					match = true;
					break;
				}
			}
    	}
    	return match;
    }
    
    @Override
    public List<Transfer> getTransfersForLocation(KMLocation currentLocation) {
    	List<Transfer> validTransfers = new ArrayList<Transfer>();
    	List<KnownPlace> VLAsKnownPlaces = getVLAsKnownPlaces();
    	// Transfers are appended in known-place order, so getNFCTransfer's first element comes
    	// from the first compatible place.
    	if(currentLocation != null && VLAsKnownPlaces != null){
			for (KnownPlace place : VLAsKnownPlaces) {
				if(isPunchNFCCompatible(currentLocation.getNFCRecordXml(), place)) {
					validTransfers.addAll(employeeTransfers.getTransfersWithKnownPlace(place));
				}
			}
    	}
		return validTransfers;
    }

}
