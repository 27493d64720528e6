/*
 * Returns the validator that matches the type already set on a punch utils instance and passes
 * that instance into it. NFC_UTILS and NFC_GEO_UTILS get NFC validators, and everything else gets
 * GeofencePunchValidator.
 */
package com.pelviza.mobile.android.punch;

import com.pelviza.mobile.android.geofencing.GeofencePunchValidator;
import com.pelviza.mobile.android.nfc.NFCGeoPunchValidator;
import com.pelviza.mobile.android.nfc.NFCPunchValidator;
import com.pelviza.mobile.android.punch.IPunchUtils.PunchUtilsType;

public class PunchValidatorFactory
{
	public static IPunchValidator getPunchValidator( IPunchUtils mPunchUtils)
	{
		PunchUtilsType type = mPunchUtils.getPunchUtilsType();
		
		IPunchValidator mValidator = null;
		// A null type, as on utils whose type was never set, makes this switch throw
		// NullPointerException.
		switch( type)
		{
		case NFC_UTILS:
			mValidator = new NFCPunchValidator(mPunchUtils);
			break;
		case NFC_GEO_UTILS:
			mValidator = new NFCGeoPunchValidator(mPunchUtils);
			break;
		default:
			mValidator = new GeofencePunchValidator(mPunchUtils);
		}
		
		return mValidator;
	}
}
