/*
 * Holds a snapshot of the diagnostics flags kept in a private SharedPreferences file. The
 * constructor loads both values, the setters change only the in-memory copy, and save() writes
 * both back.
 */
package com.pelviza.mobile.android.diags;

import android.content.Context;
import android.content.SharedPreferences;

public class DiagnosticsPreferences {

    private static final String PREFS_NAME = "prefs.category.diags";
    private static final String KEY_ACTIVE = "diags.active";
    private static final String KEY_EXPIRE_TIME = "diags.trace.expire.time";

    private boolean active;
    private long expireTime;
    private Context context;

    public DiagnosticsPreferences(Context ctx) {
        this.context = ctx;
        SharedPreferences settings = getPreferences(ctx);
        this.active = settings.getBoolean(KEY_ACTIVE, false);
        // Absent keys read as inactive with an expire time of -1.
        this.expireTime = settings.getLong(KEY_EXPIRE_TIME, -1);
    }

    private SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setExpireTime(long millis) {
        this.expireTime = millis;
    }

    public void save() {
        SharedPreferences settings = getPreferences(this.context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_ACTIVE, active);
        editor.putLong(KEY_EXPIRE_TIME, expireTime);
        // commit() writes before returning, so an instance created afterwards sees the new values.
        editor.commit();
    }
}
