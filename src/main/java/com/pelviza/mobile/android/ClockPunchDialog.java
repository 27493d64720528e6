/*
 * Shows the punch result dialog for a clock punch, building its result only from the host's punch
 * date and time.
 */
package com.pelviza.mobile.android;

import com.pelviza.mobile.android.bean.xml.SimplePunchRequest;

public class ClockPunchDialog extends PunchResultDialog2
{
    @Override
    protected SimplePunchRequest buildResult ()
    {
        SimplePunchRequest simplePunch = new SimplePunchRequest ();
        simplePunch.punchDateTime = host.getPunchDateTime ();
        
        return simplePunch;
    }
}
