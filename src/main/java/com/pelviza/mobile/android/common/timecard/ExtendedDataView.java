/*
 * Declares a view that shows extra paycode data: it is given a fragment, a paycode, a time display
 * mode and a role, it can be reset, and it can take a new paycode.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Fragment;

import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;

public interface ExtendedDataView {
    public void setExtendedData( Fragment frag, Paycode pd, TimeDisplayMode timeDisplayMode , TimecardRole role);

	public void reset();

    public void setNewPaycode(Paycode newPaycode);
}
