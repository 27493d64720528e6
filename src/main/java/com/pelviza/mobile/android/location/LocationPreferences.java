/*
 * Stores the user's location choice and prompt timestamps in a private SharedPreferences file,
 * fetched afresh on each call. Writes use commit, so they are saved synchronously before the
 * setter returns. A missing choice reads as false and a missing timestamp as 0, which is why
 * hasLocationAllowedKey exists to tell "never set" apart.
 */
package com.pelviza.mobile.android.location;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPreferences {

    private static final String PREFS_NAME = "prefs.category.location";
    private static final String LOCATION_ALLOWED_KEY = "LocationAllowed";
    private Context context;

    public LocationPreferences(Context context) {
        super();
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    public long getTimestamp(String key) {
        return getPrefs().getLong(key, 0);
    }
    
    public boolean isLocationAllowedStored() {
        return getPrefs().getBoolean(LOCATION_ALLOWED_KEY, false);
    }

    public boolean hasLocationAllowedKey() {
        return hasKey(LOCATION_ALLOWED_KEY);
    }

    public void setLocationAllowedStored(boolean allowed) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean(LOCATION_ALLOWED_KEY, allowed);
        edit.commit();
    }

    public void putTimestamp(String key, long timestamp) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong(key, timestamp);
        edit.commit();
    }

}
