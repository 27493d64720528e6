/*
 * Loads and saves the Alert Center sort order in the private "Alerts" shared preferences. The
 * value is read once in the constructor and defaults to TIME. setSortBy can replace it, and the
 * change is stored only when write is called.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.AlertCenterActivity;

public class AlertsPrefs
{
    private final static String ALERTS_PREF_CATEGORY = "Alerts";
    private static final String ALERTS_SORTBY = "sortBy";
    private Context context;
    private String sortBy;
    
    public AlertsPrefs( Context context )
    {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences( ALERTS_PREF_CATEGORY, Context.MODE_PRIVATE );      
        sortBy = prefs.getString( ALERTS_SORTBY, AlertCenterActivity.SortMode.TIME.name() );
    }   
    
    public void write()
    {
        SharedPreferences prefs = context.getSharedPreferences( ALERTS_PREF_CATEGORY, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( ALERTS_SORTBY, sortBy );
        // commit writes synchronously, so the caller waits until the preference is stored.
        editor.commit();
    }
    
    public AlertCenterActivity.SortMode getSortBy()
    {
		// valueOf throws if the stored string is not a SortMode constant name.
		return AlertCenterActivity.SortMode.valueOf( sortBy );
	}
    
    public void setSortBy( String s )
    {
    	// Not validated: a string that is not a SortMode name is stored as given and makes
    	// getSortBy throw.
    	sortBy = s;
    }
    
}
