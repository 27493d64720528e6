/*
 * Stores and reads one string token in a private SharedPreferences file, reopening that file
 * through the held Context on each get or set.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ManageRequestPreferences {
    private Context context;
    private static final String KEY_MODEL_TOKEN = "key.model.token";
    private static final String MODEL_TOKEN_PREF_CATEGORY = "prefs.category.modeltoken" ;
    
    public ManageRequestPreferences(Context context) {
        this.context = context;
    }
    
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(MODEL_TOKEN_PREF_CATEGORY, Context.MODE_PRIVATE);
    }
    
    /**
     * Returns null when no token has been saved yet.
     */
    public String getModelToken() {
        return getPrefs().getString(KEY_MODEL_TOKEN, null);
    }
    
    public void setModelToken(String value) {
        SharedPreferences.Editor e = getPrefs().edit();
        e.putString(KEY_MODEL_TOKEN, value);
        // commit writes synchronously, so the token is persisted before this method returns.
        e.commit();
    }
}
