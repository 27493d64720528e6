/*
 * Holds one punch's type, date, time, geolocation, snippet text and geofence flag, all set once
 * through the constructor and read back through getters. Lists of these are what
 * IMapProvider.displayPunchItems takes to place punches on the map.
 */
package com.pelviza.mobile.android.serviceproviders;

import com.pelviza.mobile.android.bean.xml.timecard.GeoLocation;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Containter for a punch information that is needed to place it on the map
 */
public class PunchMapInfo {
    
    private final TimecardUtils.PunchType type;
    private LocalDate punchDate;
    private LocalTime punchTime;
    /**
     * Protected, unlike the other fields, so subclasses can read the location directly.
     */
    protected final GeoLocation location;
    private String snippet;
    private boolean isGeoFenced;
    
    /**
     * No argument is checked, so null values are stored and later returned as given.
     */
    public PunchMapInfo(TimecardUtils.PunchType type, LocalDate punchDate, LocalTime punchTime, GeoLocation location, String snippet, boolean isGeoFenced) {
        super();
        this.type = type;
        this.punchDate = punchDate;
        this.punchTime = punchTime;
        this.location = location;
        this.snippet = snippet;
        this.isGeoFenced = isGeoFenced;
    }
    
    public GeoLocation getLocation() {
        return location;
    }

    public LocalDate getPunchDate() {
        return punchDate;
    }

    public LocalTime getPunchTime() {
        return punchTime;
    }
    
    public String getSnippet() {
        return snippet;
    }
    
    public TimecardUtils.PunchType getType() {
        return type;
    }

    public boolean isGeoFenced() {
        return isGeoFenced;
    }

}
