/*
 * Picks a PunchPolicy implementation from the handler's punch mode and passes the same handler
 * into the chosen policy.
 */
package com.pelviza.mobile.android.punch;

import com.pelviza.mobile.android.geofencing.GeofencePunchEvaluator;
import com.pelviza.mobile.android.nfc.NfcPunchRule;
import com.pelviza.mobile.android.nfc.NfcPunchVerifier;
import com.pelviza.mobile.android.punch.PunchHandler.PunchMode;

public class PunchCheckerFactory {

	public  static PunchPolicy createPunchChecker(PunchHandler punchHandler) {
		// Return the punch checker most eligible based on the punch mode
		PunchMode punchMode = punchHandler.getPunchMode();
		PunchPolicy instance;
		switch (punchMode) {
			case NFC_UTILS:
				instance = new NfcPunchVerifier(punchHandler);
				break;
			case NFC_GEO_UTILS:
				instance = new NfcPunchRule(punchHandler);
				break;
			case GEO_FENCING_UTILS:
			// Geofencing is also the fallback for any mode not matched above; a null mode throws
			// NullPointerException at the switch.
			default:
				 instance = new GeofencePunchEvaluator(punchHandler);
		}
		return instance;
	}
}
