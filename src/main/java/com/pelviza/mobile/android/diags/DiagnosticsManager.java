/*
 * Process-wide access point for the diagnostics settings. Each getter and setter builds a new
 * DiagnosticsPreferences from the static context. As a result, values are read from storage on
 * every call and each setter saves both stored values back.
 */
package com.pelviza.mobile.android.diags;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;

public class DiagnosticsManager {

    private static Context context = KronosMobile.getInstance();
    private static DiagnosticsManager INSTANCE = new DiagnosticsManager();

    private DiagnosticsManager() {}

    public static DiagnosticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Delegates to DateCodeChecker, which accepts codes for the next 365 days.
     */
    private boolean validateCode(String code) {
        return DateCodeChecker.isValidCode(code);
    }

    public boolean isActive() {
        DiagnosticsPreferences settings = new DiagnosticsPreferences(context);
        return settings.isActive();
    }

    public long getExpireTime() {
        DiagnosticsPreferences settings = new DiagnosticsPreferences(context);
        return settings.getExpireTime();
    }

    public void setActive(boolean enabled) {
        DiagnosticsPreferences settings = new DiagnosticsPreferences(context);
        settings.setActive(enabled);
        settings.save();
    }

    /**
     * Writes active and expire time together; active is the value just loaded, so it is kept
     * unchanged.
     */
    public void setExpireTime(long expireTime) {
        DiagnosticsPreferences settings = new DiagnosticsPreferences(context);
        settings.setExpireTime(expireTime);
        settings.save();
    }
}
