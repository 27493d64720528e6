/*
 * Holds a copy of the diagnostics settings loaded from a private SharedPreferences file when
 * constructed. Setters change only this copy until write saves both values back together.
 */
package com.pelviza.mobile.android.diags;

import android.content.Context;
import android.content.SharedPreferences;

public class DiagPrefs {
	private boolean active;
	private Context context;
	private long traceExpirationTime;

	private static final String ACTIVE = "diags.active";
	private static final String TRACE_EXPIRE_TIME = "diags.trace.expire.time";
	private static final String DIAGS_PREF_CATEGORY = "prefs.category.diags";
	
	public DiagPrefs(Context context) {
		this.context = context;
        SharedPreferences prefs = getPrefs(context);
        active = prefs.getBoolean(ACTIVE, false);
        // Defaults when nothing is stored yet: inactive, and an expiration time of -1.
        traceExpirationTime = prefs.getLong(TRACE_EXPIRE_TIME, -1);
	}
	
	public void write() {
        SharedPreferences.Editor editor = getPrefs(this.context).edit();
        editor.putBoolean(ACTIVE, active);
        editor.putLong(TRACE_EXPIRE_TIME, traceExpirationTime);
        // commit writes synchronously before returning, so a fresh DiagPrefs built right after
        // sees the new values.
        editor.commit();
	}
	
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(DIAGS_PREF_CATEGORY, Context.MODE_PRIVATE);
    }
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getTraceExpirationTime() {
		return traceExpirationTime;
	}

	public void setTraceExpirationTime(long traceExpirationTime) {
		this.traceExpirationTime = traceExpirationTime;
	}
}
