/*
 * Contract for the punch helpers that combine location, FACPs and employee transfers to decide
 * which transfers and known places apply at a location. Each implementation reports its variant
 * through PunchUtilsType. PunchUtilsFactory picks the implementation and sets that type, and
 * PunchValidatorFactory later reads the type back to choose a matching validator. The type must
 * therefore be set before a validator is requested.
 */
package com.pelviza.mobile.android.punch;

import com.pelviza.mobile.android.adapter.PreLoadedPunchTransfer;
import com.pelviza.mobile.android.bean.EmployeePunch;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.geofencing.KMLocation;
import com.pelviza.mobile.android.transfer.TransferContext;

import java.util.List;

public interface IPunchUtils extends PreLoadedPunchTransfer
{
	/**
	 * Each value pairs an implementation with a validator: GEO_FENCING_UTILS for geofencing alone,
	 * NFC_UTILS for NFC, NFC_GEO_UTILS for both. Both factories treat any value that is not an NFC
	 * one as geofencing.
	 */
	public enum PunchUtilsType
	{
		GEO_FENCING_UTILS,
		NFC_UTILS,
		NFC_GEO_UTILS
	}
	
	public PunchUtilsType getPunchUtilsType();
	public void setPunchUtilsType(PunchUtilsType type);

    public Transfer getAutoPopulateTransfer();

    /**
     * The setEmployeePunch() method allows classes needing handling specific to 
     * the punch, such as validating against presence of transfers or anything
     * else being supported.
     * 
     * @param employeePunch
     */
    public void setEmployeePunch(EmployeePunch employeePunch);
    
    public void setShowAllTransfers(boolean showAllTransfers);
    public boolean isShowAllTransfers();
	
	public List<Transfer> getTransfersForLocation(KMLocation location);
	public boolean isPrimaryLaborAccountInLocation(KMLocation location);
	
	public String getKnownPlaceNamesForLocation(KMLocation location);
	
	public void setCurrentLocation(KMLocation currentLocation);
	public KMLocation getCurrentLocation();
	
	public AccessPermissions getFACPS();
	public EmployeeTransfers getEmployeeTransfers();
	public void setFACPs(AccessPermissions facpS);
	public void setEmployeeTransfers(EmployeeTransfers employeeTransfers);
	public void clearIPunchData();

	public boolean isEmployeeAllowedPunchNotInKnownPlace();
	public boolean isEmployeeFacpsAllowed();
	public boolean canShowBuildTransfer();
	public PunchTransferItem getPunchTransferItem(TransferContext transferContext);
}
