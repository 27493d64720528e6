/*
 * Works out, from the device position and the employee's transfer data, which known places and
 * transfers apply to a punch, and can be saved and restored as a Parcelable. Callers must first
 * call setPunchConfig, setLocationRecord and setPunchResult, because several methods read those
 * fields without null checks. getGeoFence fetches the position once and keeps it until
 * clearPunchState or recordFenceEntry replaces it. getFenceName and getLastRecord each cache their
 * answer against the position they last used, and recompute only after it moves by at least
 * DISTANCE_TOLERANCE. The static isWithinPlace is the containment test that GeofencePunchEvaluator
 * also uses.
 */
package com.pelviza.mobile.android.geofencing;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.SelectionItem;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.LatestUsedTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.punch.PunchHandler;
import com.pelviza.mobile.android.transfer.TransferSelection;

import java.util.ArrayList;
import java.util.List;

public class GeofencePunchController implements PunchHandler, Parcelable
{
	private PunchMode			punchState;
	private EmployeeTransfers	transferData	= null;
	private PunchLocation		currentLocation;
	private SelectionItem		punchInfo;
	/**
	 * Position at which getFenceName last computed knownPlaceNames.
	 */
	private PunchLocation		lastLocation;
	/**
	 * Names of the places matched by getFenceName, joined by ';', or null.
	 */
	private String				knownPlaceNames;
	/**
	 * Position and transfer cached by getLastRecord; they are set only on a unique match.
	 */
	private PunchLocation		lastPunchLocation;
	private TransferInfo2		lastTransfer;
	
	public GeofencePunchController()
	{
		knownPlaceNames = null;
		lastTransfer = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean isLocationEnabled() {
		return true;
	}
	
	/**
	 * Smallest movement, in the units distanceBetween returns, that counts as a new position.
	 */
	private static final float	DISTANCE_TOLERANCE	= 1f;
	
	/**
	 * A missing position or fix on either side counts as moved, so the first call, before any
	 * cache exists, always recomputes.
	 */
	private boolean isLocationChanged(PunchLocation curr, PunchLocation ref)
	{
		if (curr == null || ref == null)
			return true;
		if (curr.getLocation() == null || ref.getLocation() == null)
			return true;
		if (Math.abs(KronosLocationService.distanceBetween(curr.getLocation(), ref.getLocation())) >= DISTANCE_TOLERANCE)
			return true;
		return false;
	}
	
	public static boolean isWithinPlace(Location currPos, KnownPlace place)
	{
		boolean result = false;
		try
		{
			if (currPos == null || place == null)
				return false;
			// places bound to an NFC tag are not matched by location
			if (!TextUtils.isEmpty(place.NFC_ID))
				return result;
			// The punch radius is reduced by the fix's accuracy, so a vaguer fix must lie nearer
			// the centre. For example, radius 100 and accuracy 30 match only within 70; an
			// accuracy above the radius leaves a negative radius, and then nothing matches.
			float radius = place.punchRadius - currPos.getAccuracy();
			Location knownPlace = new Location("ConfiguredKnownPlace");
			knownPlace.setLatitude(place.latitude);
			knownPlace.setLongitude(place.longitude);
			float dist = KronosLocationService.distanceBetween(currPos, knownPlace);
			result = dist <= radius;
		}
		catch (Exception e)
		{}
		return result;
	}
	
	public boolean isGeofencingActive()
	{
		// With no configuration set, geofencing is off; otherwise both EA_GEOFENCING and
		// EMPLOYEE_LOCATION_RECORD_DATA must be allowed.
		if (settings == null)
			return false;
		if (!settings.isAllowed("EA_GEOFENCING"))
			return false;
		if (!settings.isAllowed("EMPLOYEE_LOCATION_RECORD_DATA"))
			return false;
		return true;
	}
	
	public boolean isOutsidePunchAllowed()
	{
		if (!isGeofencingActive())
			return false;
		if (!settings.isAllowed("ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE"))
			return false;
		return true;
	}
	
	@Override
	public boolean isBluetoothReady()
	{
		// Reports whether geofencing is active; GeofencePunchEvaluator.evaluatePunch returns an
		// empty PunchResult when this is false.
		return isGeofencingActive();
	}
	
	@Override
	public boolean isWithinFence(PunchLocation location)
	{
		// Checks only the primary labor transfer's place. transferData must already be set; a
		// missing primaryLaborTransfer counts as outside.
		if (transferData.primaryLaborTransfer == null || transferData.primaryLaborTransfer.knownPlace == null)
			return false;
		return isWithinPlace(location.getLocation(), transferData.primaryLaborTransfer.knownPlace);
	}
	
	private AccessPermissions	settings	= null;
	protected Location fetchLocation(){
		return KronosLocationService.getCurrentLocation(KronosMobile.getInstance());
	}
	@Override
	public void setPunchConfig(AccessPermissions punchConfig)
	{
		settings = punchConfig;
	}
	
	@Override
	public EmployeeTransfers getLocationRecord()
	{
		return transferData;
	}
	
	@Override
	public void setLocationRecord(EmployeeTransfers data)
	{
		transferData = data;
	}
	
	@Override
	public List<TransferRecord> getItems()
	{
		List<TransferInfo2> transferList;
		// In NFC mode the list is the latest used transfers. Otherwise it is the transfers of
		// every known place that contains the current position. isNfcEnabled reads punchInfo, so
		// setPunchResult must come first.
		if (isNfcEnabled())
		{
			LatestUsedTransfers latest = transferData.latestUsedTransfers;
			if (latest == null)
				transferList = new ArrayList<TransferInfo2>();
			else
				transferList = latest.transfers;
		}
		else
		{
			transferList = getLocationRecords(getGeoFence());
		}
		List<TransferRecord> items = new ArrayList<TransferRecord>(transferList.size());
		for (int i = 0; i < transferList.size(); ++i)
			items.add(new TransferRecord(transferList.get(i)));
		return items;
	}
	
	@Override
	public TransferRecord getPunchAdapter(TransferSelection selector)
	{
		return null;
	}
	
	@Override
	public boolean isNfcEnabled()
	{
		return punchInfo.enabled;
	}
	
	@Override
	public String getFenceName(PunchLocation currentLocation)
	{
		String placeName = null;
		// Returns the cached names while the position stays within the tolerance of lastLocation.
		if (!isLocationChanged(currentLocation, lastLocation))
			return knownPlaceNames;
		if (transferData != null && currentLocation != null)
		{
			if (transferData.primaryLaborTransfer != null && transferData.primaryLaborTransfer.knownPlace != null)
			{
				// The primary transfer's place comes first; each matching known place is then
				// appended after a ';', for example "Main;Dock".
				if (isWithinPlace(currentLocation.getLocation(), transferData.primaryLaborTransfer.knownPlace))
					placeName = transferData.primaryLaborTransfer.knownPlace.name;
			}
			// lastLocation is updated only when both transfer data and a position exist. Without
			// them, the result is null and the old cache key is kept.
			lastLocation = currentLocation;
			List<KnownPlace> list = transferData.getKnownPlaces();
			for (KnownPlace place : list)
			{
				if (isWithinPlace(currentLocation.getLocation(), place))
				{
					if (placeName == null)
						placeName = place.name;
					else
						placeName += ";" + place.name;
				}
			}
		}
		knownPlaceNames = placeName;
		return placeName;
	}
	
	@Override
	public TransferInfo2 getLastRecord()
	{
		// Gives a transfer to pick automatically only when geofencing is on, offline mode is off
		// and transfer data is set. When outside punching is allowed, there must also be exactly
		// one latest used transfer.
		if (!isGeofencingActive())
			return null;
		
		if (AppPreferences.isOfflineEnabled(KronosMobile.getInstance()))
			return null;
		
		if (transferData == null)
			return null;
		
		if (settings.isAllowed("ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE"))
		{
			LatestUsedTransfers latest = transferData.latestUsedTransfers;
			if (latest == null || latest.transfers.size() != 1)
				return null;
		}
		
		PunchLocation currentLocation = getGeoFence();
		if (currentLocation == null)
			return null;
		
		// While the position is unchanged since the last unique match, that transfer is returned
		// without rerunning the checks below.
		if (!isLocationChanged(currentLocation, lastPunchLocation))
			return lastTransfer; // previous transfer is still valid
			
		// Inside the primary labor transfer's place no automatic pick is made.
		if (isWithinFence(currentLocation))
			return null;
		
		List<TransferInfo2> locationRecords = getLocationRecords(currentLocation);
		
		// Zero or several candidates give no pick; for example, two overlapping places with one
		// transfer each give size 2, and then null.
		if (locationRecords.size() != 1)
			return null;
		
		lastPunchLocation = currentLocation;
		lastTransfer = locationRecords.get(0);
		return lastTransfer;
	}
	
	@Override
	public AccessPermissions getPunchConfig()
	{
		return settings;
	}
	
	@Override
	public boolean isPunchAllowed()
	{
		return isOutsidePunchAllowed();
	}
	
	/// @see com.pelviza.mobile.android.punch.PunchHandler#recordFenceEntry(PunchLocation)
	@Override
	public void recordFenceEntry(PunchLocation location)
	{
		currentLocation = location;
	}
	
	@Override
	public List<TransferInfo2> getLocationRecords(PunchLocation location)
	{
		// Adds the transfers of each known place containing the position, in place order;
		// overlapping places all contribute.
		List<TransferInfo2> selection = new ArrayList<TransferInfo2>();
		if (transferData != null && location != null)
		{
			List<KnownPlace> places = transferData.getKnownPlaces();
			for (KnownPlace place : places)
			{
				if (isWithinPlace(location.getLocation(), place))
				{
					selection.addAll(transferData.getTransfersForPlace(place));
				}
			}
		}
		return selection;
	}
	
	@Override
	public void setNfcRequired(boolean required)
	{
		// Writes into punchInfo, so setPunchResult must have supplied it first.
		punchInfo.enabled = required;
	}
	
	/// @see com.pelviza.mobile.android.punch.PunchHandler#setPunchMode(PunchMode)
	@Override
	public void setPunchMode(PunchMode punchMode)
	{
		punchState = punchMode;
	}
	
	/// @see com.pelviza.mobile.android.punch.PunchHandler#setPunchResult(com.pelviza.mobile.android.bean.SelectionItem)
	@Override
	public void setPunchResult(SelectionItem punchActionData)
	{
		punchInfo = punchActionData;
	}
	
	/**
	* Gets the current location as previously recorded. If no current location has
	* been recorded, the location will be taken from the platform.
	* 
	* @return The current location.
	*/
	@Override
	public PunchLocation getGeoFence()
	{
		// A null fetch leaves currentLocation null, so the next call tries again.
		if (currentLocation == null)
		{
			Location here = fetchLocation();
			if (here != null)
			{
				currentLocation = new PunchLocation(here);
			}
		}
		return currentLocation;
	}
	
	/// @see com.pelviza.mobile.android.punch.PunchHandler#getPunchMode()
	@Override
	public PunchMode getPunchMode()
	{
		return punchState;
	}
	
	@Override
	public void clearPunchState()
	{
		// Only the position is cleared; lastLocation and lastPunchLocation stay, and the next
		// fresh position is compared against them.
		currentLocation = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The Parcel constructor reads these fields in this exact order. punchState is not
		// written, so a restored controller starts with a null punch mode.
		dest.writeParcelable(settings, flags);
		dest.writeParcelable(transferData, flags);
		dest.writeParcelable(currentLocation, flags);
		dest.writeParcelable(punchInfo, flags);
		dest.writeParcelable(lastLocation, flags);
		dest.writeString(knownPlaceNames);
		dest.writeParcelable(lastPunchLocation, flags);
		dest.writeParcelable(lastTransfer, flags);
	}

	public static final Parcelable.Creator<GeofencePunchController> CREATOR = 
																			new Parcelable.Creator<GeofencePunchController>()
																			{
																				@Override
																				public GeofencePunchController createFromParcel(Parcel source){
																					return new GeofencePunchController(source);
																				}
																				
																				@Override
																				public GeofencePunchController[] newArray(int size){
																					return new GeofencePunchController[size];
																				}
																			};

	public GeofencePunchController(Parcel in)
	{
		// Reads in the same order that writeToParcel writes.
		settings = in.readParcelable(AccessPermissions.class.getClassLoader());
		transferData = in.readParcelable(EmployeeTransfers.class.getClassLoader());
		currentLocation = in.readParcelable(PunchLocation.class
																						.getClassLoader());
		punchInfo = in.readParcelable(SelectionItem.class.getClassLoader());
		lastLocation = in.readParcelable(PunchLocation.class.getClassLoader());
		knownPlaceNames = in.readString();
		lastPunchLocation = in.readParcelable(PunchLocation.class.getClassLoader());
		lastTransfer = in.readParcelable(TransferInfo2.class.getClassLoader());
	}
	
	public SelectionItem getPunchInfo(){
		return punchInfo;
	}
}
