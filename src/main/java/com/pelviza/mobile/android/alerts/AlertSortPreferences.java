/*
 * Wraps the private "Alerts" shared preferences entry that holds the alert sort mode, reading it
 * once on construction with TIME as the default. setSortBy changes only the in-memory value, so
 * save must be called to persist it.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.AlertCenterActivity;

public class AlertSortPreferences {
	
	private static final String PREFS_NAME = "Alerts";
	private static final String KEY_SORT_BY = "sortBy";
	
	private Context context;
	private String sortBy;
	
	public AlertSortPreferences(Context c) {
		context = c;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sortBy = settings.getString(KEY_SORT_BY, AlertCenterActivity.SortMode.TIME.name());
	}
	
	public AlertCenterActivity.SortMode getSortBy() {
		// valueOf throws IllegalArgumentException if the stored string is not a SortMode name.
		return AlertCenterActivity.SortMode.valueOf(sortBy);
	}
	
	public void setSortBy(String s) {
		sortBy = s;
	}
	
	public void save() {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_SORT_BY, sortBy);
		editor.commit();
	}
}
