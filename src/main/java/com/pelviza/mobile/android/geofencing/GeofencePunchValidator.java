package com.pelviza.mobile.android.geofencing;

import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.punch.IPunchUtils;
import com.pelviza.mobile.android.punch.IPunchValidator;
import com.pelviza.mobile.android.punch.PunchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeofencePunchValidator implements IPunchValidator {

    private AccessPermissions facps = null;
    private EmployeeTransfers employeeTransfers = null;
    IPunchUtils geoFencingUtils;

    /**
     * FACPs and transfers are captured once here. Later setFACPs or setEmployeeTransfers calls on
     * the utils object are not seen by this validator.
     */
    public GeofencePunchValidator(IPunchUtils geoFencingUtils) {
        this.facps = geoFencingUtils.getFACPS();
        this.geoFencingUtils = geoFencingUtils;
        this.employeeTransfers = geoFencingUtils.getEmployeeTransfers();
    }

    /**
     * Returns true if the mobile transfer has Organizations or Jobs as part of
     * the transfer
     * 
     * @param punchDataItem
     * @return
     */
    @Override
    public boolean hasJobTransfer(PunchTransferItem punchDataItem) {

        // An empty orgJobPath does not count, but any non-null barcode org/job path does.
        return (punchDataItem != null) && ((punchDataItem.orgJobPath != null && punchDataItem.orgJobPath.size() > 0) || (punchDataItem.getBarcodeOrgJobPath() != null));
    }

    /**
     * Transfer-set places come first, followed by the primary labor account's place if it has one.
     */
    public List<KnownPlace> getAllKnownPlaces() {
        List<KnownPlace> knownPlaces = new ArrayList<KnownPlace>();
        if (employeeTransfers != null) {
            knownPlaces.addAll(employeeTransfers.getTransferSetKnownPlaces());
            if (employeeTransfers.primaryLaborAccount != null && employeeTransfers.primaryLaborAccount.knownPlace != null) {
                knownPlaces.add(employeeTransfers.primaryLaborAccount.knownPlace);
            }
        }
        return knownPlaces;
    }

    /**
     * Requires employeeTransfers to be non-null. A place matches if one of its transfers has the
     * same laborAccountId, ignoring case, or if its transferString's second ";" field equals the
     * barcode entries.
     */
    public boolean isTranferAllowedForKnownPlace(PunchTransferItem transfer, KnownPlace knownPlace) {

        if (transfer.laborAccountId != null || transfer.getBarcodeLaborAccountEntries() != null) {
            List<Transfer> transfers = employeeTransfers.getTransfersWithKnownPlace(knownPlace);
            if (transfers != null) {
                for (Transfer tr : transfers) {
                    if(tr.laborAccountId != null){
                        if(tr.laborAccountId.equalsIgnoreCase(transfer.laborAccountId)){
                            return true;
                        }
                    }
                    if(transfer.getBarcodeLaborAccountEntries() != null){
                        // For example, "a;b;c" gives "b". A string without ";" yields no second
                        // field and cannot match.
                        List<String> lst = new ArrayList<String>(Arrays.asList(tr.transferString.split(";")));
                        String laborAccountIdData = null;
                        if(lst != null && lst.size() > 1){
                            laborAccountIdData = lst.get(1);
                        }
                        if(laborAccountIdData != null && laborAccountIdData.equals(transfer.getBarcodeLaborAccountEntries())){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the mobile transfer has LaborAccount as part of the
     * transfer
     * 
     * @param punchDataItem
     * @return
     */
    @Override
    public boolean hasLaborAccountTransfer(PunchTransferItem punchDataItem) {

        // An empty laborAccountId does not count as a labor account transfer.
        return (punchDataItem != null) && (((punchDataItem.laborAccountId != null && !punchDataItem.laborAccountId.equals("")) || (punchDataItem.getBarcodeLaborAccountEntries() != null)));
    }

    /**
     * Validates the location against the employee's known places. If the
     * location is not within a matching known place, the result is either
     * forwarded to the server with an outside-fence comment or rejected,
     * depending on the employee's FACPs.
     * 
     * @param punchDataItem
     * @param kmLocation
     * @return
     */

    private PunchResult validateLocation(PunchTransferItem punchDataItem, KMLocation kmLocation) {

        ValidationType matchKnownPlaceType;
        // A labor account punch must fall in a place linked to that account. Any other punch may
        // fall in any known place.
        if (hasLaborAccountTransfer(punchDataItem)) {
            matchKnownPlaceType = ValidationType.SPECIFIC_KNOWN_PLACE;
        } else {
            matchKnownPlaceType = ValidationType.ANY_KNOWN_PLACE;
        }

        boolean withinKnownPlace = false;
        // With no known places, the punch is always treated as outside the fence.
        for (KnownPlace kp : getAllKnownPlaces()) {
            if (GeoFencingUtils.isPunchInGeoFence(kmLocation.getLocation(), kp)) {
                if (matchKnownPlaceType == ValidationType.ANY_KNOWN_PLACE) {
                    withinKnownPlace = true;
                    break;
                } else if (matchKnownPlaceType == ValidationType.SPECIFIC_KNOWN_PLACE) {
                    if (isTranferAllowedForKnownPlace(punchDataItem, kp)) {
                        withinKnownPlace = true;
                        break;
                    }
                }
            }
        }

        // A PunchResult left at its defaults is returned when the punch is inside.
        PunchResult punchResult = new PunchResult();
        if (withinKnownPlace == false) { // Punch is outside of fence
            if (facps.isAllowed("ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE")) {
                // User can punch outside of fence, no punch rejection
                // occurs, but the comment is updated to note outside fence
                punchResult.resultCode = PunchResult.ResultCode.FORWARD_PUNCH_TO_SERVER;
                punchResult.commentCode = PunchResult.CommentCode.OUTSIDE_FENCE;
            } else {
                // User cannot punch outside of fence, the punch is rejected.
                punchResult.resultCode = PunchResult.ResultCode.REJECT_PUNCH_OUTSIDE_FENCE;
            }
        }
        return punchResult;

    }

    @Override
    public PunchResult validate(PunchTransferItem punchDataItem, KMLocation location) {

        // The order of checks matters: non-geofenced employees and job-only transfers pass before
        // location is examined, so they are never rejected for missing location.
        if (!geoFencingUtils.isEmployeeFacpsAllowed()) {
            // Not a geofenced employee, nothing to validate
            return new PunchResult();
        }

        // Transfers with Org/Job but no LaborAccount are not validated
        // against known places.
        if (hasJobTransfer(punchDataItem) && !hasLaborAccountTransfer(punchDataItem)) {
            return new PunchResult();
        }

        if (location == null || location.getLocation() == null) {

            PunchResult punchResult = new PunchResult();
            // A punch without location is forwarded only when both this FACP and
            // ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE are allowed.
            if (facps.isAllowed("EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA")) {
                if (facps.isAllowed("ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE")) {
                    // Punches without location info are allowed: forward the
                    // punch with an unverified location comment.
                    punchResult.resultCode = PunchResult.ResultCode.FORWARD_PUNCH_TO_SERVER;
                    punchResult.commentCode = PunchResult.CommentCode.UNVERIFIED_LOCATION;
                } else {
                    // Punching outside of the fence is not allowed, so a punch
                    // without location info is rejected.
                    punchResult.resultCode = PunchResult.ResultCode.REJECT_PUNCH_LOCATION_INFO_MISSING;
                }
            } else {
                // Punches without location info are not allowed by the
                // User's FACPs.
                punchResult.resultCode = PunchResult.ResultCode.REJECT_PUNCH_LOCATION_INFO_MISSING;
            }
            return punchResult;
        }
        return validateLocation(punchDataItem, location);
    }

    /**
     * Selects whether a punch must match a place linked to its labor account or may match any
     * known place.
     */
    public static enum ValidationType {
        SPECIFIC_KNOWN_PLACE, ANY_KNOWN_PLACE
    }
}
