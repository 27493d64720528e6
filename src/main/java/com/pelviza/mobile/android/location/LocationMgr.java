package com.pelviza.mobile.android.location;

import android.content.Context;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.common.data.DataHelper;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import java.util.Date;

import roboguice.RoboGuice;

public class LocationMgr implements ILocationMgr {
	private static LocationMgr instance;
	private Context context;
	private static long timeToPromptAgain = 7 * 24 * 60 * 60 * 1000; //week 
	private LocationPrefs locationPrefs;
	
	private static String PROMPT_FOR_PUNCH_TIMESTAMP = "PromptForPunchTimestamp";
	
	@Inject IAppPermissionsMgr appPermissionsMgr;
	
	public LocationMgr() {
		context = KronosMobile.getInstance();
		setLocationPrefs(new LocationPrefs(context));
	    RoboGuice.getInjector(context).injectMembersWithoutViews(this);
	}
	

	public void setLocationPrefs(LocationPrefs locationPrefs) {
		this.locationPrefs = locationPrefs;
	}
	
	protected AccessPermissions getFacps(){
		
		Logon currentLogon = KronosMobilePreferences.getLogonSettings(context);
		
		return DataHelper.getInstance().getFACPs(currentLogon.personId, new String[] {"EMPLOYEE_LOCATION_RECORD_DATA", 
				"MANAGER_LOCATION_VIEW_DATA", "EMPLOYEE_LOCATION_VIEW_DATA", "EA_GEOFENCING", "EA_LOCATION_PUNCH_RSTR"});
	}
	
	public boolean isPunchWithLocationEnabled(){
		return KronosMobilePreferences.getBooleanCapability(context, "TimecardPuchesHaveGeoLocation", false) 
				&& getFacps().isAllowed("EMPLOYEE_LOCATION_RECORD_DATA");
	}
	
	private boolean isLocationMappingEnabled() {
		return KronosMobilePreferences.getBooleanCapability(context, "LocationMapping", false) 
				&& (getFacps().isAllowed("MANAGER_LOCATION_VIEW_DATA") || getFacps().isAllowed("EMPLOYEE_LOCATION_VIEW_DATA"));
	}
	
	private boolean isGeofencingEnabled() {
		AccessPermissions facps = getFacps();
		boolean locationPunchRestrictionAllowed = facps.isAllowed("EA_LOCATION_PUNCH_RSTR") || facps.canAccess("EA_LOCATION_PUNCH_RSTR");
		return KronosMobilePreferences.getBooleanCapability(context, "GeoFencing", false) && locationPunchRestrictionAllowed
				&& facps.isAllowed("EA_GEOFENCING");
	}

	private boolean isGeotaggingEnabled() {
		return KronosMobilePreferences.getBooleanCapability(context, "Geotagging", false);
	}

	private boolean punchNeedsLocationService() {
		return isPunchWithLocationEnabled() || isGeofencingEnabled() || isGeotaggingEnabled();
	}
	
	public boolean isLocationAllowedSet(){
		return locationPrefs.isLocationAllowedSet(); 
	}
	
	public boolean isLocationAllowed(){
		return locationPrefs.isLocationAllowed() && appPermissionsMgr.hasLocationPermission();
	}
	
	public void setLocationAllowed(boolean allowed){
		locationPrefs.setLocationAllowed(allowed);
	}
	
	/**
	 * Determines if the time since the last successful prompt was great enough to prompt the user again.
	 * Returns true and sets the given timestamp key to 0 if it is time to promote.
     * Returns false otherwise.
	 * 
	 * @return True if it has been more than {@link #timeToPromptAgain} since the last successful prompt.
	 */
	public synchronized boolean isTimeToPromote(String TIMESTAMP_KEY) {
		long now = getCurrentTime();
		if(!locationPrefs.containsKey(TIMESTAMP_KEY)) {
			// if the key doesn't exist, create it and return false
			locationPrefs.setTimeStamp(TIMESTAMP_KEY, now);
			return false;
		} else {
			long timestamp = locationPrefs.getTimeStamp(TIMESTAMP_KEY);
			// only return true if the timestamp is > 0 && enough time has elapsed since the last prompt
			if(timestamp > 0 && (now - timestamp) >= timeToPromptAgain) {
				// reset the timestamp key to zero
				locationPrefs.setTimeStamp(TIMESTAMP_KEY, 0);
				return true;
			}
			return false;
		}
		
	   
	}
	
	protected long getCurrentTime() {
    	return new Date().getTime();
    }
	
	private boolean isGeofeaturesEnabled(GeoFeature... check) {
		boolean enabled = false;
		for (GeoFeature feature : check) {
			if (feature.equals(GeoFeature.PUNCH_WITH_LOCATION)) {
				enabled = enabled || isPunchWithLocationEnabled();
			} else if (feature.equals(GeoFeature.GEO_SENSING)) {
				enabled = enabled || isLocationMappingEnabled();
			} else if (feature.equals(GeoFeature.GEO_TAGGING)) {
				enabled = enabled || isGeotaggingEnabled();
			} else if (feature.equals(GeoFeature.GEO_FENCING)) {
				enabled = enabled || isGeofencingEnabled();
			}
		}
		return enabled;
	}

	/*
	 * Returns if we should ask the user if they want to enable location services
	 */
	public boolean shouldPrompt(GeoFeature... check) {
		boolean shouldPrompt = false;
		
		//1st check that the capability/feature is enabled/chosen
		if(isGeofeaturesEnabled(check)) {
			shouldPrompt = true;
		} else {
			return false;
		}

		//2nd. Check if the settings are allowed 
		if (shouldPrompt && isLocationAllowedSet()) {
			shouldPrompt = !isLocationAllowed();
		} else {
			return true;
		}

		//3rd. If location is not allowed check if it is the proper time to promote again
		if(shouldPrompt)
			shouldPrompt = isTimeToPromote(PROMPT_FOR_PUNCH_TIMESTAMP);
		
		return shouldPrompt;
	}
	
	public static ILocationMgr getInstance() {
		if (instance == null ) {
			instance = new LocationMgr();
		}
		return instance;
    }
}
