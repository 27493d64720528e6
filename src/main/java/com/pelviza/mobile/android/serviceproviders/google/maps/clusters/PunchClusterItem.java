/*
 * Adapts one PunchMapInfo to the clustering library's ClusterItem. The position is built once, at
 * construction, from the info's latitude and longitude. Date, time, snippet, type and geofence
 * flag are read from the wrapped info on each call.
 */
package com.pelviza.mobile.android.serviceproviders.google.maps.clusters;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Wraps a PunchMapInfo as a ClusterItem, so that punches can be clustered on the map.
 *
 */
public class PunchClusterItem implements ClusterItem {
    
    private LatLng position;
    private PunchMapInfo mapInfo;

    public PunchClusterItem(PunchMapInfo newMapInfo) {
    	mapInfo = newMapInfo;
        // getPosition returns this same LatLng object on every call.
        position = new LatLng(mapInfo.getLocation().latitude, mapInfo.getLocation().longitude);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public LocalDate getPunchDate() {
    	return mapInfo.getPunchDate();
    }

    public LocalTime getPunchTime() {
    	return mapInfo.getPunchTime();
    }

    @Override
    public String getSnippet() {
    	return mapInfo.getSnippet();
    }

    public TimecardUtils.PunchType getType() {
    	return mapInfo.getType();
    }

    public boolean isGeoFenced() {
    	return mapInfo.isGeoFenced();
    }

	@Override
	public String getTitle() {
		return "";
	}
}
