/*
 * Calls isImpactfulCrossing on each of the four pairings of shift boundary and direction, creating
 * the receiver directly with no Android runtime.
 */
package com.pelviza.mobile.android.geotagging.broadcastreceiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.mobile.android.geotagging.GeotaggingManager2;

import org.junit.Test;

/** Which border crossings reach the server: entering around a shift start, leaving around its end. */
public class ProximityAlertReceiverTest {

    @Test
    public void onlyEnteringAtShiftStartOrLeavingAtShiftEndIsReported() {
        ProximityAlertReceiver receiver = new ProximityAlertReceiver();
        // The second argument is true for entering; a crossing counts only when its direction
        // matches the boundary, entering with SHIFT_START and leaving with SHIFT_END.
        assertTrue(receiver.isImpactfulCrossing(GeotaggingManager2.SHIFT_START, true));
        assertFalse(receiver.isImpactfulCrossing(GeotaggingManager2.SHIFT_START, false));
        assertTrue(receiver.isImpactfulCrossing(GeotaggingManager2.SHIFT_END, false));
        assertFalse(receiver.isImpactfulCrossing(GeotaggingManager2.SHIFT_END, true));
    }
}
