/*
 * Gives app-wide access to the diagnostics settings through a single shared instance bound to the
 * application context. Every call builds a new DiagPrefs, so reads see the latest stored values.
 * Each setter loads, changes one field and saves both.
 */
package com.pelviza.mobile.android.diags;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;

public class DiagsMgr {
    private static Context context = KronosMobile.getInstance();
	private static DiagsMgr instance = new DiagsMgr();
	
    private DiagsMgr() {
    }
         
    public static DiagsMgr getInstance() {
        return instance;
    }

    public boolean diagsEnabled() {
    	return new DiagPrefs(context).isActive();
    }
    
    public void setActive(boolean active) {
    	DiagPrefs prefs = new DiagPrefs(context);
    	prefs.setActive(active);
    	prefs.write();
    }
    
    public void setTraceExpirationTime(long expirationTime) {
    	DiagPrefs prefs = new DiagPrefs(context);
    	prefs.setTraceExpirationTime(expirationTime);
    	prefs.write();
    }
    
    public long getTraceExpirationTime() {
    	return new DiagPrefs(context).getTraceExpirationTime();
    }

    private boolean isActivationCodeValidToday(String code) {
    	return CodeMgr.isActivationCodeValidToday(code);
    }

}
