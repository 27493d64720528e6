/*
 * Keeps the geofencing state for an employee's punch (access permissions, transfers, the current
 * location and two small caches) and answers location questions from it. Known-place tests all go
 * through isPunchInGeoFence, which getTransfersForLocation, isPrimaryLaborAccountInLocation and
 * getKnownPlaceNamesForLocation apply to the known places held in EmployeeTransfers. Permissions,
 * transfers and an EmployeePunch have to be supplied through the setters before the queries that
 * dereference them. The current location is fetched lazily and cached until clearIPunchData, and
 * the whole state, caches included, can travel in a Parcel.
 */
package com.pelviza.mobile.android.geofencing;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.EmployeePunch;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.punch.IPunchUtils;
import com.pelviza.mobile.android.transfer.TransferContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle FACPs and portions of business logic
 */
public class GeoFencingUtils implements IPunchUtils, Parcelable {

    /**
     * isDifferent treats two locations closer than this as the same place, which lets the caches
     * below be reused.
     */
    private static final float MIN_LOCATION_DISTANCE = (float) 1; // in
                                                                  // meters

    private AccessPermissions facps = null;

    private EmployeeTransfers employeeTransfers = null;

    // The following attributes are a simple cache to avoid a search of where
    // Known Places are for the current location.
    private String lastKPNamesForLocation = null;
    /**
     * Paired with lastKPNamesForLocation: the cached names belong to the location stored here.
     */
    private KMLocation lastKPNamesLocation;

    private Transfer lastAutoTransferForLocation = null;
    /**
     * Paired with lastAutoTransferForLocation; both are written together, and only when exactly
     * one transfer matched.
     */
    private KMLocation lastAutoTransferLocation;

    private EmployeePunch employeePunch;

    private KMLocation currentLocation;

    private PunchUtilsType punchUtilsType;

    public EmployeePunch getEmployeePunch() {
        return employeePunch;
    }

    @Override
    public void setEmployeePunch(EmployeePunch employeePunch) {
        this.employeePunch = employeePunch;
    }

    @Override
    public boolean isShowAllTransfers() {
        // Requires setEmployeePunch to have been called first.
        return employeePunch.showAllTransfers;
    }

    public GeoFencingUtils() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing only one of the two
     * orders would assign values to the wrong fields.
     */
    public GeoFencingUtils(Parcel source) {
        facps = source.readParcelable(AccessPermissions.class.getClassLoader());
        employeeTransfers = source.readParcelable(EmployeeTransfers.class.getClassLoader());
        currentLocation = source.readParcelable(KMLocation.class.getClassLoader());
        employeePunch = source.readParcelable(EmployeePunch.class.getClassLoader());
        lastKPNamesLocation = source.readParcelable(KMLocation.class.getClassLoader());
        lastKPNamesForLocation = source.readString();
        lastAutoTransferLocation = source.readParcelable(KMLocation.class.getClassLoader());
        lastAutoTransferForLocation = source.readParcelable(Transfer.class.getClassLoader());
    }

    @Override
    public void setFACPs(AccessPermissions facps) {
        this.facps = facps;
    }

    public boolean isGeofencedEmployee() {
        boolean result = false;
        if (facps != null) {
            // Both permissions are needed, and with no permissions set the employee counts as not
            // geofenced.
            result = facps.isAllowed("EA_GEOFENCING") && facps.isAllowed("EMPLOYEE_LOCATION_RECORD_DATA");

        }
        return result;
    }

    @Override
    public void setPunchUtilsType(PunchUtilsType punchUtilsType) {
        this.punchUtilsType = punchUtilsType;
    }

    @Override
    public PunchUtilsType getPunchUtilsType() {
        return punchUtilsType;
    }

    @Override
    public boolean isEmployeeFacpsAllowed() {
        return isGeofencedEmployee();
    }

    @Override
    public boolean canShowBuildTransfer() {
        return true;
    }

    @Override
    public boolean isEmployeeAllowedPunchNotInKnownPlace() {
        return isGeofencedEmployeeAllowedPunchNotInKnownPlace();
    }

    public boolean isGeofencedEmployeeAllowedPunchNotInKnownPlace() {

        // The isGeofencedEmployee check comes first and also guarantees that facps is non-null
        // before it is dereferenced.
        return isGeofencedEmployee() && facps.isAllowed("ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE");

    }

    /**
     * 
     * This method tells you whether a location is within the Map's notion of a
     * known place.
     * 
     * @param location
     * @param knownPlace
     * @return
     */
    public static boolean isPunchInGeoFence(Location location, KnownPlace knownPlace) {

        // Location accuracy shrinks the usable radius, so a fix passes only if it is inside even
        // at its worst error: a 100 m punch radius with 30 m accuracy allows at most 70 m, so a
        // fix 65 m away passes and one 75 m away fails. Accuracy larger than the radius makes the
        // allowance negative.
        float allowedPunchRadius = knownPlace.punchRadius - location.getAccuracy();

        Location kpLocation = new Location("ConfiguredKnownPlace");
        kpLocation.setLatitude(knownPlace.latitude);
        kpLocation.setLongitude(knownPlace.longitude);

        float kpDistance = KronosLocationService.getDistance(location, kpLocation);

        return (kpDistance <= allowedPunchRadius);

    }

    @Override
    public void setEmployeeTransfers(EmployeeTransfers employeeTransfers) {
        this.employeeTransfers = employeeTransfers;
    }

    @Override
    public List<Transfer> getTransfersForLocation(KMLocation kmLocation) {
        List<Transfer> transfers = new ArrayList<Transfer>();
        if (employeeTransfers != null && kmLocation != null) {
            // A location inside several known places collects the transfers of each of them.
            for (KnownPlace knownPlace : employeeTransfers.getTransferSetKnownPlaces()) {
                if (isPunchInGeoFence(kmLocation.getLocation(), knownPlace)) {
                    transfers.addAll(employeeTransfers.getTransfersWithKnownPlace(knownPlace));
                }
            }
        }
        return transfers;
    }

    @Override
    public boolean isPrimaryLaborAccountInLocation(KMLocation kmLocation) {
        // Requires employeeTransfers to be non-null.
        return employeeTransfers.primaryLaborAccount != null && employeeTransfers.primaryLaborAccount.knownPlace != null ? isPunchInGeoFence(kmLocation
                .getLocation(), employeeTransfers.primaryLaborAccount.knownPlace) : false;
    }

    @Override
    public Transfer getAutoPopulateTransfer() {
        Transfer autoPopTransfer = null;

        if (!isGeofencedEmployee()) {
            return null;
        }

        // No transfer is auto-populated while the app is in offline mode.
        if (KronosMobilePreferences.isOfflineMode(KronosMobile.getInstance())) {
            return null;
        }

        if (employeeTransfers == null) {
            return null;
        }

        // Employees who may punch outside known places get an auto-populated transfer only when
        // their latest used transfers hold exactly one entry; other employees skip this check.
        if ((facps.isAllowed("ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE")) && (employeeTransfers.latestUsedTransfers == null || employeeTransfers.latestUsedTransfers.transfers.size() != 1)) {
            return null;
        }

        KMLocation kmLocation = getCurrentLocation();
        if (kmLocation == null) {
            // No location, no auto populate
            return null;
        }

        // The cached transfer is reused when the fix moved less than MIN_LOCATION_DISTANCE from
        // the last match; only single matches are cached, so a location that gave null before is
        // evaluated again.
        if (!isDifferent(kmLocation, lastAutoTransferLocation)) {
            return lastAutoTransferForLocation;
        } else {

            // Note: Putting isPrimaryLaborAccountInLocation here means it only
            // gets called if the location is
            // different from the lastUsedLocation. So the (very minor) perf
            // impact is minimized.
            if (isPrimaryLaborAccountInLocation(kmLocation)) {
                // Inside the primary labor account's known place, no transfer is suggested.
                return null;
            }

            List<Transfer> validTransferForLocation = getTransfersForLocation(kmLocation);
            // Zero or several matching transfers are ambiguous, so nothing is suggested and the
            // cache is left unchanged.
            if (validTransferForLocation.size() == 1) {
                autoPopTransfer = validTransferForLocation.get(0);
                lastAutoTransferLocation = kmLocation;
                lastAutoTransferForLocation = autoPopTransfer;
                return autoPopTransfer;
            } else {
                return null;
            }
        }
    }

    /**
     * Return the current transfer choices based on location and show all
     * transfers flag
     * 
     * @return
     */
    @Override
    public List<PunchTransferItem> getPunchTransfers() {

        List<Transfer> currentTransfers = null;
        // With show-all set, the latest used transfers are offered whatever the location; this
        // branch dereferences employeeTransfers, so it must have been set.
        if (isShowAllTransfers()) {
            if (employeeTransfers.latestUsedTransfers != null) {
                currentTransfers = employeeTransfers.latestUsedTransfers.transfers;
            } else {
                currentTransfers = new ArrayList<Transfer>();
            }
        } else {
            // Otherwise only transfers of known places that contain the current location are
            // offered; with no location this is an empty list.
            currentTransfers = getTransfersForLocation(getCurrentLocation());
        }

        List<PunchTransferItem> list = new ArrayList<PunchTransferItem>(currentTransfers.size());
        for (int i = 0; i < currentTransfers.size(); i++) {
            list.add(new PunchTransferItem(currentTransfers.get(i)));
        }

        return list;
    }

    @Override
    public void setCurrentLocation(KMLocation newLocationValue) {
        currentLocation = newLocationValue;
    }

    @Override
    public KMLocation getCurrentLocation() {
        // The location is fetched once from the location service and kept until setCurrentLocation
        // or clearIPunchData replaces it; when no fix is available, null is returned and the next
        // call tries again.
        if (currentLocation == null) {
            Location l = getBestLocation();
            if (l != null) {
                currentLocation = new KMLocation(l);
            }
        }
        return currentLocation;
    }

    protected Location getBestLocation() {

        return KronosLocationService.getBestLocation(KronosMobile.getInstance());

    }

    @Override
    public void setShowAllTransfers(boolean showAllTransfers) {
        employeePunch.showAllTransfers = showAllTransfers;
    }

    @Override
    public String getKnownPlaceNamesForLocation(KMLocation kmLocation) {
        String knownPlaceNamesForCurrentLocation = null;

        // A cache hit happens when the location is within MIN_LOCATION_DISTANCE of the last
        // computed one; a null location always misses.
        if (!isDifferent(kmLocation, lastKPNamesLocation)) {
            knownPlaceNamesForCurrentLocation = lastKPNamesForLocation;
        } else {
            if (employeeTransfers != null && kmLocation != null) {

                if (employeeTransfers.primaryLaborAccount != null) {
                    // The primary labor account's place name comes first, then each transfer-set
                    // known place containing the location, joined by semicolons, for example
                    // Warehouse;Dock.
                    if (employeeTransfers.primaryLaborAccount.knownPlace != null && isPunchInGeoFence(kmLocation.getLocation(), employeeTransfers.primaryLaborAccount.knownPlace)) {
                        knownPlaceNamesForCurrentLocation = employeeTransfers.primaryLaborAccount.knownPlace.name;
                    }
                }

                lastKPNamesLocation = kmLocation;
                for (KnownPlace knownPlace : employeeTransfers.getTransferSetKnownPlaces()) {
                    if (isPunchInGeoFence(kmLocation.getLocation(), knownPlace)) {
                        if (knownPlaceNamesForCurrentLocation == null) {
                            knownPlaceNamesForCurrentLocation = knownPlace.name;
                        } else {
                            knownPlaceNamesForCurrentLocation = knownPlaceNamesForCurrentLocation + ";" + knownPlace.name;
                        }
                    }
                }
            }

            lastKPNamesForLocation = knownPlaceNamesForCurrentLocation;
        }
        return knownPlaceNamesForCurrentLocation;
    }

    @Override
    public void clearIPunchData() {
        // Only the location is cleared; the location-keyed caches remain and still apply when a
        // later fix lands near their stored location.
        currentLocation = null;
    }

    @Override
    public AccessPermissions getFACPS() {
        return facps;
    }

    @Override
    public EmployeeTransfers getEmployeeTransfers() {
        return employeeTransfers;
    }

    private boolean isDifferent(KMLocation a, KMLocation b) {
        // Missing locations count as different, so a cache is used only when both a stored fix and
        // a current fix exist.
        if (a == null || b == null || a.getLocation() == null || b.getLocation() == null) {
            return true;
        }
        // Fixes 0.4 m apart count as the same place, while fixes 1 m or more apart count as
        // different.
        if (Math.abs(KronosLocationService.getDistance(a.getLocation(), b.getLocation())) < MIN_LOCATION_DISTANCE) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also accepts null fields, matching readParcelable in the Parcel
        // constructor.
        dest.writeParcelable(facps, flags);
        dest.writeParcelable(employeeTransfers, flags);
        dest.writeParcelable(currentLocation, flags);
        dest.writeParcelable(employeePunch, flags);
        dest.writeParcelable(lastKPNamesLocation, flags);
        dest.writeString(lastKPNamesForLocation);
        dest.writeParcelable(lastAutoTransferLocation, flags);
        dest.writeParcelable(lastAutoTransferForLocation, flags);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<GeoFencingUtils> CREATOR = new Parcelable.Creator<GeoFencingUtils>() {
        @Override
        public GeoFencingUtils createFromParcel(Parcel source) {
            return new GeoFencingUtils(source);
        }

        @Override
        public GeoFencingUtils[] newArray(int size) {
            return new GeoFencingUtils[size];
        }
    };

    @Override
    public PunchTransferItem getPunchTransferItem(TransferContext context) {
        return null;
    }

}
