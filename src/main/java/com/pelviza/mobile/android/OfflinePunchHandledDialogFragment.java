/*
 * Punch result dialog for offline punches: it builds the shown request from the host's offline
 * punch time instead of parsing a server reply.
 */
package com.pelviza.mobile.android;

import com.pelviza.mobile.android.bean.xml.SimplePunchRequest;

public class OfflinePunchHandledDialogFragment extends PunchHandeledDialogFragment {
	@Override
    protected SimplePunchRequest createPunchRequest() {
    	final SimplePunchRequest punchResult = new SimplePunchRequest();
    	punchResult.punchDateTime = host.getOfflinePunchDateTime();
    	return punchResult;
    }
}
