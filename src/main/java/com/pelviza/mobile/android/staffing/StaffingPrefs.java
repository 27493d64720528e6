/*
 * Loads the staffing screen settings from a private SharedPreferences file into fields when
 * constructed, lets callers change them through setters and saves them with write(). Display and
 * sort are kept as enum names and turned back into enums by their getters, while the day is kept
 * as its ordinal. In demo mode the constructor forces fixed zone, location and day values, and
 * write() then leaves the stored display, day, location and zone untouched, so the real choices
 * are still there after a demo session. Each instance is a snapshot: changes made through one are
 * seen by another only after write() and a new construction.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.bean.StaffingContext;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

public class StaffingPrefs {
    
    private static final String STAFFING_WIDGET_ID = "staffingWidgetID";
    private static final String STAFFING_PREF_CATEGORY = "StaffingCat";
    
    private static final String STAFFING_DISPLAY = "display";
    private static final String STAFFING_DAY = "day";
    private static final String STAFFING_ZONE = "zone";
    private static final String STAFFING_LOCATION_IDS = "location_ids";
    private static final String STAFFING_LOCATION = "location";
    private static final String STAFFING_SORTBY = "sortBy";
    
    private String display;
    private StaffingContext.Day day;
    private String location;
    private String locationIDs;
    private String zone;
    private String allHomeLabel;
    private String staffingWidgetID;
    private String sortBy;
    
    private boolean demoMode;
    private Context context;

    public StaffingPrefs(Context _context) {
        context = _context;
        demoMode = KronosMobilePreferences.isInDemoMode(context);
        
        SharedPreferences prefs = _context.getSharedPreferences(STAFFING_PREF_CATEGORY, Context.MODE_PRIVATE);
        display = prefs.getString(STAFFING_DISPLAY, StaffingActivity.StaffingDisplay.COUNTS.name());
        int dayOrd = prefs.getInt(STAFFING_DAY, StaffingContext.Day.TODAY.ordinal());
        // The stored int is used directly as an index into Day.values(), so it must be an ordinal
        // saved by write() with the same enum order; with no saved value it is TODAY's ordinal.
        day = StaffingContext.Day.values()[dayOrd];
        zone = prefs.getString(STAFFING_ZONE, "com.pelviza.wfc.ngui.staffing.AllDay");
        locationIDs = prefs.getString(STAFFING_LOCATION_IDS, "-5001");        
        allHomeLabel = context.getResources().getString(R.string.staffing_context_location_all_home_locations);
        // When the IDs hold the "-5001" default, any saved location name is ignored and the
        // localized all-home label is used, so the name always matches the IDs in that case.
        if (locationIDs.equals("-5001")) {
            //UI is set to display all-home
            location = allHomeLabel;
        }
        else {
            location = prefs.getString(STAFFING_LOCATION, allHomeLabel);
        }
        staffingWidgetID = prefs.getString(STAFFING_WIDGET_ID, "");
        sortBy = prefs.getString(STAFFING_SORTBY, StaffingActivity.StaffingSort.LOCATION.name());
        
        // Display, sort and widget ID still come from storage in demo mode; only zone, location
        // IDs, location and day are reset here.
        if (demoMode) {
            zone = "com.pelviza.wfc.ngui.staffing.AllDay";
            locationIDs = "-5001";
            location = allHomeLabel;
            day = StaffingContext.Day.values()[StaffingContext.Day.TODAY.ordinal()];
        }
                
    }
    
    public void write() {
        SharedPreferences prefs = context.getSharedPreferences(STAFFING_PREF_CATEGORY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(STAFFING_WIDGET_ID, staffingWidgetID);
        // Widget ID and sort are saved in every mode, but the demo values set by the constructor
        // are never written, so the stored real settings stay as they were.
        if (!demoMode) {
            editor.putString(STAFFING_DISPLAY, display);
            editor.putInt(STAFFING_DAY, day.ordinal());
            editor.putString(STAFFING_LOCATION, location);
            editor.putString(STAFFING_LOCATION_IDS, locationIDs);
            editor.putString(STAFFING_ZONE, zone);
        }
        editor.putString(STAFFING_SORTBY, sortBy);
        // commit() writes synchronously, so a StaffingPrefs constructed right after write() reads
        // the new values.
        editor.commit();
    }
    
    public StaffingActivity.StaffingSort getStaffingSortVal() {
        // valueOf throws IllegalArgumentException if setSortBy was given a string that is not a
        // StaffingSort constant name.
        return StaffingActivity.StaffingSort.valueOf(sortBy);
    }
    
    public StaffingActivity.StaffingDisplay getDisplay() {
        // Same rule as the sort getter: display must hold a StaffingDisplay constant name, which
        // is how the dialog and the default store it.
        return StaffingActivity.StaffingDisplay.valueOf(display);
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public StaffingContext.Day getDay() {
        return day;
    }

    public void setDay(StaffingContext.Day day) {
        this.day = day;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationIDs() {
        return locationIDs;
    }

    public void setLocationIDs(String locationIDs) {
        this.locationIDs = locationIDs;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getStaffingWidgetID() {
        return staffingWidgetID;
    }

    public void setStaffingWidgetID(String staffingWidgetID) {
        this.staffingWidgetID = staffingWidgetID;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }
    
    
}
