package com.pelviza.mobile.android.punch;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.geofencing.GeofencePunchController;
import com.pelviza.mobile.android.nfc.NfcPunchContext;
import com.pelviza.mobile.android.nfc.NfcTransferResolver;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.punch.PunchHandler.PunchMode;

public class PunchHandlerFactory {

	/**
	 * The handler's mode is set from this same selection, so PunchCheckerFactory later builds the
	 * matching policy.
	 */
	public static PunchHandler createPunchHandler(AccessPermissions permission) {
		// Return the punch utils instance most eligible based on the acp settings

		PunchMode punchMode = selectPunchMode(permission);

		PunchHandler instance;
		switch (punchMode) {
			case NFC_UTILS:
				instance = new NfcPunchContext();
				break;
			case NFC_GEO_UTILS:
				instance = new NfcTransferResolver();
				break;
			case GEO_FENCING_UTILS:
			// Any unlisted mode falls back to the geofencing controller.
			default:
				 instance = new GeofencePunchController();
		}
		instance.setPunchMode(punchMode);
		return instance;
	}

	private static PunchMode selectPunchMode(AccessPermissions permission) {

		/*
		With the "GeoFencing" capability: NFC + geofencing mode when the "NfcService" capability is set
		and the EA_LOCATION_PUNCH_RSTR and EA_NFC ACPs allow it, otherwise geofencing only.
		Without it: NFC only mode when the "NfcService" capability is set and EA_GEOFENCING is allowed.
		*/

		boolean nfcService = AppPreferences.getCapabilityBoolean(KronosMobile.getInstance(), "NfcService", false);
		if (AppPreferences.hasCapability(KronosMobile.getInstance(), "GeoFencing"))
		{
			// With the GeoFencing capability but no permissions, geofencing only is used.
			if (permission==null) {
				return PunchMode.GEO_FENCING_UTILS;
			}
			// The location restriction counts when it is either allowed or accessible. NFC +
			// geofencing also needs EA_NFC allowed.
			boolean locationPunchRstr = permission.isAllowed("EA_LOCATION_PUNCH_RSTR") || permission.canAccess("EA_LOCATION_PUNCH_RSTR");
			boolean eaNfc = (locationPunchRstr && permission.isAllowed("EA_NFC"));
			if (nfcService && eaNfc)
			{
				// NFC + geofencing
				return PunchMode.NFC_GEO_UTILS;
			}
			// geofencing only
			return PunchMode.GEO_FENCING_UTILS;
		}
		else
		{
			// NFC only
			if (nfcService && permission != null && permission.isAllowed("EA_GEOFENCING"))
			{
				// In this branch EA_GEOFENCING is the ACP checked for NFC only mode.
				return PunchMode.NFC_UTILS;
			}
		}
		// Every other case ends here, including null permissions without the GeoFencing
		// capability.
		return PunchMode.GEO_FENCING_UTILS;
	}
}
