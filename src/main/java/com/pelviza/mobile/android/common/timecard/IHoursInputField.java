/*
 * Declares callbacks for an hours entry field: handling a click on it, switching to a new paycode,
 * and receiving the hosting fragment, home paycode, duration display and timecard role.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Fragment;

import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.timecard.DurationDisplay;
import com.pelviza.mobile.android.timecard.TimecardRole;

public interface IHoursInputField {

    public void onHoursFieldClicked();

    public void setNewPaycode(Paycode paycode);

    public void setExtendedData(Fragment           fragment,
                                Paycode            homePaycode,
                                DurationDisplay    durationDisplay,
                                TimecardRole timecardRole);

}
