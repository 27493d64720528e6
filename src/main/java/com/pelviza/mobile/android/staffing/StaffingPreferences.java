/*
 * Gives a per-instance snapshot of the staffing settings. The constructor reads the settings once
 * from the private StaffingCat shared preferences. Setters change only the in-memory fields, and
 * nothing is stored until save. Callers therefore create an instance, change it, then call save.
 * In demo mode (adminConfigured) the constructor forces the zone, location and day to their
 * defaults, and save skips those fields and the display mode, so changes to them are not kept.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.bean.StaffingContext;
import com.pelviza.mobile.android.preferences.AppPreferences;

public class StaffingPreferences {
    private static final String KEY_DISPLAY = "display";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LOCATION_IDS = "location_ids";
    private static final String KEY_DAY = "day";
    private static final String KEY_ZONE = "zone";
    private static final String PREFS_NAME = "StaffingCat";
    private static final String KEY_WIDGET_ID = "staffingWidgetID";
    private static final String KEY_SORT_BY = "sortBy";

    private String displayMode;
    private String location, allHomeLocationName, locationIds, zone, widgetId, sortBy;
    private StaffingContext.RelativeDay day;
    private boolean adminConfigured;

    private Context context;

    public StaffingPreferences(Context context) {
        this.context = context;
        // Demo mode alone decides adminConfigured here.
        adminConfigured = AppPreferences.isDemoMode(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.displayMode = prefs.getString(KEY_DISPLAY,
                StaffingActivity.OnStaffingSelectedListener.COUNTS.name());

        // The day is stored as an enum ordinal. Reordering RelativeDay changes what stored values
        // mean, and an ordinal past the end throws ArrayIndexOutOfBoundsException.
        int dayOrd = prefs.getInt(KEY_DAY,
                StaffingContext.RelativeDay.TODAY.ordinal());
        this.day = StaffingContext.RelativeDay.values()[dayOrd];
        this.zone = prefs.getString(KEY_ZONE,
                "com.pelviza.wfc.ngui.staffing.AllDay");

        this.locationIds = prefs.getString(KEY_LOCATION_IDS, "-5001");
        allHomeLocationName = context.getResources().getString(R.string.staffing_context_location_all_home_locations);
        // When the IDs equal the default, the location name is always the localized
        // all-home-locations string, and any stored name is ignored.
        if(locationIds.equals("-5001"))
            this.location = allHomeLocationName;
        else
            this.location = prefs.getString(KEY_LOCATION, allHomeLocationName);

        this.widgetId = prefs.getString(KEY_WIDGET_ID, "");
        this.sortBy = prefs.getString(KEY_SORT_BY, StaffingActivity.OnStaffingChangedListener.LOCATION.name());

        if(adminConfigured) {
            this.zone = "com.pelviza.wfc.ngui.staffing.AllDay";
            this.locationIds = "-5001";
            this.location = allHomeLocationName;
            // Indexing values() by TODAY's ordinal yields TODAY itself.
            this.day = StaffingContext.RelativeDay.values()[StaffingContext.RelativeDay.TODAY.ordinal()];
        }
    }

    public StaffingContext.RelativeDay getDay() {
        return day;
    }

    /**
     * valueOf throws IllegalArgumentException when the stored string is not a constant name, and
     * NullPointerException when it is null. getSortBy behaves the same way.
     */
    public StaffingActivity.OnStaffingSelectedListener getDisplayMode() {
        return StaffingActivity.OnStaffingSelectedListener.valueOf(displayMode);
    }

    public String getLocation() {
        return location;
    }

    public String getLocationIds() {
        return locationIds;
    }

    public StaffingActivity.OnStaffingChangedListener getSortBy() {
        return StaffingActivity.OnStaffingChangedListener.valueOf(sortBy);
    }

    public String getWidgetId() {
        return widgetId;
    }

    public String getZone() {
        return zone;
    }

    public void setDay(StaffingContext.RelativeDay day) {
        this.day = day;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Despite its parameter name, this sets the location IDs, not the display name.
     */
    public void setLocationIds(String location) {
        this.locationIds = location;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setWidgetId(String id) {
        this.widgetId = id;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * The widget ID and sort order are always written. The remaining fields are written only
     * outside demo mode. commit writes synchronously.
     */
    public void save() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_WIDGET_ID, widgetId);

        if (!adminConfigured) {
            editor.putString(KEY_DISPLAY, displayMode);
            editor.putInt(KEY_DAY, day.ordinal());
            editor.putString(KEY_LOCATION, location);
            editor.putString(KEY_LOCATION_IDS, locationIds);
            editor.putString(KEY_ZONE, zone);
        }

        editor.putString(KEY_SORT_BY, sortBy);
        editor.commit();
    }
}
