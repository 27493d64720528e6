/*
 * Supplies the punch map entries and whether the punch map may be shown.
 */
package com.pelviza.mobile.android.punchmap;

import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;

import java.util.List;

public interface PunchMapDataSource {
    List<PunchMapInfo> getPunchMapInfos();
    boolean canShowPunchMap();
}
