/*
 * Lets a host give the punch map its summary items and a tab flag.
 */
package com.pelviza.mobile.android.punchmap;

import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;

import java.util.List;

public interface IPunchMapHostActivity
{
    public List<PunchMapInfo> getPunchSummaryItems();
    public boolean isTab();

}
