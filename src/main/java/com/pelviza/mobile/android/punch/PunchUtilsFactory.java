/*
 * Chooses and builds the IPunchUtils implementation for a punch. The choice depends on the
 * NfcService capability, whether a GeoFencing preference key exists, and the FACPs passed in. The
 * chosen type is stamped onto the new instance so that PunchValidatorFactory can pick a matching
 * validator.
 */
package com.pelviza.mobile.android.punch;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.geofencing.GeoFencingUtils;
import com.pelviza.mobile.android.nfc.NFCGeoUtils;
import com.pelviza.mobile.android.nfc.NFCUtils;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.punch.IPunchUtils.PunchUtilsType;

public class PunchUtilsFactory
{
	public static IPunchUtils getPunchUtils( AccessPermissions facps )
	{
		IPunchUtils punchUtils = null;
		
		PunchUtilsType type = getPunchUtilsType(facps);
		
		// getPunchUtilsType returns a value on every path, so the switch always has a type; the
		// default branch covers GEO_FENCING_UTILS.
		switch(type)
		{
		case NFC_UTILS:
			punchUtils = new NFCUtils();
			break;
		case NFC_GEO_UTILS:
			punchUtils = new NFCGeoUtils();
			break;
		default:
			punchUtils = new GeoFencingUtils();
		}
		
		// Records the decision on the instance itself, because the validator factory reads the
		// type from it rather than recomputing it.
		punchUtils.setPunchUtilsType(type);
		
		return punchUtils;
	}
	
	private static PunchUtilsType getPunchUtilsType(AccessPermissions punchFACPs)
	{
		KronosMobile kronosContext = KronosMobile.getInstance();
		
		boolean pushBySpplCap = KronosMobilePreferences.getBooleanCapability(kronosContext,"NfcService", false);
		boolean pushByFACP = false; 
				
		// When the GeoFencing key exists, NFC_GEO_UTILS needs three things: the NfcService
		// capability, EA_NFC allowed, and EA_LOCATION_PUNCH_RSTR either allowed or accessible.
		// Null FACPs or any missing condition gives GEO_FENCING_UTILS.
		if(KronosMobilePreferences.isKeyExist(KronosMobile.getInstance(), "GeoFencing")) 
		{
			if (punchFACPs != null) 
			{
				pushByFACP = (punchFACPs.isAllowed("EA_LOCATION_PUNCH_RSTR") || punchFACPs.canAccess("EA_LOCATION_PUNCH_RSTR")) && punchFACPs.isAllowed("EA_NFC");
				
				// NFC with geo fencing needs both the NFC service capability and the FACPs
				if (pushBySpplCap && pushByFACP)
				{
					return PunchUtilsType.NFC_GEO_UTILS;
				}
				else
				{
					return PunchUtilsType.GEO_FENCING_UTILS;
				}
				
			} 
			else 
			{
				return PunchUtilsType.GEO_FENCING_UTILS;
			}
			
		} 
		else 
		{
			// Without the key, NFC_UTILS needs both the capability and EA_GEOFENCING allowed; the
			// repeated capability test leaves the result equal to this one conjunction. For
			// example, the capability on but null FACPs gives GEO_FENCING_UTILS.
			pushByFACP = pushBySpplCap && punchFACPs != null && punchFACPs.isAllowed("EA_GEOFENCING");
			
			if(pushBySpplCap && pushByFACP)
			{
				return PunchUtilsType.NFC_UTILS;	
			}
			else
			{
				return PunchUtilsType.GEO_FENCING_UTILS;
			}
		}
	}
	
}
