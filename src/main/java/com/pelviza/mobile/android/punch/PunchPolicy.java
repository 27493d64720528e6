/*
 * Decides whether a transfer record may punch in or out, and evaluates a punch at a location into
 * a PunchResult.
 */
package com.pelviza.mobile.android.punch;

import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.geofencing.PunchLocation;

public interface PunchPolicy {

    boolean isPunchInAllowed(TransferRecord record);

    boolean isPunchOutAllowed(TransferRecord record);

    PunchResult evaluatePunch(TransferRecord ts, PunchLocation punchLocation);
}
