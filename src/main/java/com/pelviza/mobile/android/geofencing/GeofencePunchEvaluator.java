/*
 * Applies the geofencing rules to one punch and returns a PunchResult whose action is unset,
 * forward or reject. It copies the permissions and the transfer data from a PunchHandler when
 * constructed, so a later setLocationRecord on the handler does not reach it. evaluatePunch checks
 * in order. Inactive geofencing, or a record with a job but no labor account, gives an empty
 * result. A missing position is forwarded as unverified or rejected, depending on two permissions.
 * Otherwise resolvePunch matches the position against the known places.
 */
package com.pelviza.mobile.android.geofencing;

import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.punch.PunchHandler;
import com.pelviza.mobile.android.punch.PunchPolicy;
import com.pelviza.mobile.android.punch.PunchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeofencePunchEvaluator implements PunchPolicy
{
	private EmployeeTransfers transferData;
	private AccessPermissions settings;
	/**
	 * Handler consulted on each evaluatePunch call for isBluetoothReady.
	 */
	PunchHandler punchSource;
	
	public enum KnownPlaceScope
	{
		/// Punch is only allowed for specific known place(s) associated with the
		/// currently recognized transfer information.
		SPECIFIC_KNOWN_PLACE,
		/// Punch is allowed for any known place.
		ANY_KNOWN_PLACE
	}
	public GeofencePunchEvaluator(PunchHandler handler){
		settings = handler.getPunchConfig();
		punchSource = handler;
		this.transferData = punchSource.getLocationRecord();
	}
	
	@Override
	public boolean isPunchOutAllowed(TransferRecord transferInfo){
		// True when the record has a non-empty labor account id or any barcode labor account
		// entries.
		if (transferInfo != null &&
			(transferInfo.laborAccountId != null &&
			!transferInfo.laborAccountId.equals("") || transferInfo.getBarcodeLaborAccountEntries() != null)){
			return true;
		}

		return false;
	}

	private PunchResult resolvePunch(TransferRecord transferInfo, PunchLocation currentLocation){
		// A record with a labor account must lie inside a place that lists a transfer with that
		// account; any other record may lie inside any known place.
		KnownPlaceScope scope = null;
		if (isPunchOutAllowed(transferInfo))
			scope = KnownPlaceScope.SPECIFIC_KNOWN_PLACE;
		else
			scope = KnownPlaceScope.ANY_KNOWN_PLACE;

		boolean foundValidTransfer = false;
		List<KnownPlace> knownPlaces = getKnownPlaces();
		for (KnownPlace kp : knownPlaces){
			if (GeofencePunchController.isWithinPlace(currentLocation.getLocation(), kp))
			{
				if (scope == KnownPlaceScope.ANY_KNOWN_PLACE)
				{
					foundValidTransfer = true;
					break;
				}
				else if (scope == KnownPlaceScope.SPECIFIC_KNOWN_PLACE && matchesKnownPlace(transferInfo, kp))
				{
					foundValidTransfer = true;
					break;
				}
			}
		}
		PunchResult result = new PunchResult();

		// A match leaves the result empty. No match is forwarded as OUTSIDE_FENCE when outside
		// punching is allowed, and rejected otherwise.
		if (!foundValidTransfer){
			if (settings.isAllowed("ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE")){
				result.punchAction = PunchResult.PunchAction.FORWARD_PUNCH_TO_SERVER;
				result.fenceStatus = PunchResult.FenceStatus.OUTSIDE_FENCE;
			} else {
				result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_OUTSIDE_FENCE;
			}
		}
		return result;
	}

	@Override
	public boolean isPunchInAllowed(TransferRecord transferData){
		// True when the record has a non-empty org job path or a barcode org job path.
		if(transferData != null
			&& (transferData.orgJobPath != null && transferData.orgJobPath.size() > 0 || transferData.getBarcodeOrgJobPath() != null)
			)
			return true;
		return false;
	}

	@Override
	public PunchResult evaluatePunch(TransferRecord transferInfo, PunchLocation currentLocation){
		if (!punchSource.isBluetoothReady())
			return new PunchResult();
		else if (isPunchInAllowed(transferInfo) && !isPunchOutAllowed(transferInfo))
			return new PunchResult();
		else if (currentLocation == null || currentLocation.getLocation() == null){
			PunchResult result = new PunchResult();

			// A punch without location data is forwarded only when both permissions are allowed;
			// with either missing it is rejected.
			if (settings.isAllowed("EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA")
				&& settings.isAllowed("ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE")) {
					result.punchAction = PunchResult.PunchAction.FORWARD_PUNCH_TO_SERVER;
					result.fenceStatus = PunchResult.FenceStatus.UNVERIFIED_LOCATION;
			} else {
				result.punchAction = PunchResult.PunchAction.REJECT_PUNCH_LOCATION_INFO_MISSING;
			}
			return result;
		} else {
			return resolvePunch(transferInfo, currentLocation);
		}
	}

	/**
	 * Lists the transfer data's known places, then the primary labor transfer's place; the list is
	 * empty when there is no transfer data.
	 */
	public List<KnownPlace> getKnownPlaces(){
		List<KnownPlace> places = new ArrayList<>();
		if (transferData != null)
		{
			places.addAll(transferData.getKnownPlaces());
			if (transferData.primaryLaborTransfer != null && transferData.primaryLaborTransfer.knownPlace != null)
				places.add(transferData.primaryLaborTransfer.knownPlace);
		}
		return places;
	}

	/**
	 * Matches by labor account id, ignoring case. For barcode records it also matches the second
	 * ';'-separated field of a transfer string exactly, so "a;L1;b" matches barcode entries "L1".
	 */
	public boolean matchesKnownPlace(TransferRecord transferInfo, KnownPlace kp)
	{
		if (transferInfo.laborAccountId == null && transferInfo.getBarcodeLaborAccountEntries() == null)
			return false;

		List<TransferInfo2> transfersForPlace = transferData.getTransfersForPlace(kp);
		if (transfersForPlace != null){
			for (TransferInfo2 transfer : transfersForPlace)
			{
				if (transfer.laborAccountId != null && transfer.laborAccountId.equalsIgnoreCase(transferInfo.laborAccountId))
					return true;
				else if(null != transferInfo.getBarcodeLaborAccountEntries()) {
					String laborAccountString = null;
					ArrayList<String> laborAccuntStringArray = new ArrayList<String>(Arrays.asList(transfer.transferString
							.split(";")));
					// A transfer string without ';' splits into a single element, so there is no
					// second field and no match.
					if(laborAccuntStringArray.size() > 1)
						laborAccountString = laborAccuntStringArray.get(1);
					if (laborAccountString != null && laborAccountString.equals(transferInfo.getBarcodeLaborAccountEntries()))
						return true;
				}
			}
		}
		return false;
	}
}
