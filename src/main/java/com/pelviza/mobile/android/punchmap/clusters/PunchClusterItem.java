package com.pelviza.mobile.android.punchmap.clusters;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.pelviza.mobile.android.bean.xml.timecard.GeoLocation;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Class that represents the cluster item in Google Maps.  This is basically just
 * the type, location and punch data and some convenience methods to access things.
 * This is used because the Android Google Maps library supports a cluster manager--where
 * clusters are shown as a group of pins that, depending on zoom, have not yet been
 * expanded into individual pins.
 */
public class PunchClusterItem implements ClusterItem
{
    private final LatLng mPosition;
    private final TimecardUtils.PunchType type;
    private LocalDate punchDate;
    private LocalTime punchTime;
    private boolean isGeoFenced;

    /***
     * The snippet is the text that appears in the balloon window for the punch.
     */
    private String snippet;


    /**
     * location must not be null. punchTime may be null, and the comparator allows for that. No
     * field has a setter, so an item never changes after construction.
     */
    public PunchClusterItem(TimecardUtils.PunchType type, LocalDate punchDate, LocalTime punchTime, GeoLocation location, String snippet, boolean isGeoFenced)
    {
        this.type = type;
        this.punchDate = punchDate;
        this.punchTime = punchTime;
        // The position is taken once from the location's coordinates and is what the cluster
        // manager groups by.
        this.mPosition = new LatLng(location.latitude, location.longitude);
        this.snippet = snippet;
        this.isGeoFenced = isGeoFenced;
    }

    public TimecardUtils.PunchType getType()
    {
        return type;
    }

    public LocalDate getPunchDate()
    {
        return punchDate;
    }

    public LocalTime getPunchTime()
    {
        return punchTime;
    }

    public String getSnippet()
    {
        return snippet;
    }

    /**
     * The clustering library calls this to decide which cluster the item falls in.
     */
    @Override
    public LatLng getPosition()
    {
        return mPosition;
    }

    public boolean isGeoFenced()
    {
        return isGeoFenced;
    }
}
