/*
 * Keeps the user's location opt-in flag and any named timestamps in one private SharedPreferences
 * file, and each setter commits synchronously before returning. isLocationAllowedSet separates
 * "never answered" from an explicit false, which isLocationAllowed alone cannot do because a
 * missing key also reads as false.
 */
package com.pelviza.mobile.android.location;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPrefs {

	private static final String LOCATION_ALLOWED_KEY = "LocationAllowed";	
	private Context context;
	private static final String LOCATION_PREF_CATEGORY = "prefs.category.location";

	public LocationPrefs(Context pContext)
	{
		context = pContext;
	}
	
	private SharedPreferences getPrefs()
	{
		return context.getSharedPreferences(LOCATION_PREF_CATEGORY, context.MODE_PRIVATE);
	}
	
	public boolean isLocationAllowedSet()
	{
		return containsKey(LOCATION_ALLOWED_KEY);
	}
	
	public boolean isLocationAllowed()
	{
		return getPrefs().getBoolean(LOCATION_ALLOWED_KEY, false);
	}
	
	public void setLocationAllowed(boolean isLocationAllowed)
	{
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(LOCATION_ALLOWED_KEY, isLocationAllowed);
		editor.commit();
	}
	
	public long getTimeStamp(String timeStampKey){
		// A missing key reads as 0, the same value as a key that was reset to 0, so callers use
		// containsKey to tell the two apart.
		return getPrefs().getLong(timeStampKey, 0);
	}
	
	public void setTimeStamp(String timeStampKey, long value){
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(timeStampKey, value);
		editor.commit();
	}
	
	public boolean containsKey(String key)
	{
		return getPrefs().contains(key);
	}
}
