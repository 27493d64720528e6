/*
 * Persists one model token string in a private shared preferences file of its own; getModelToken
 * returns null until a token is set.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ModelTokenStore {

    private Context context;

    private static final String MODEL_TOKEN_KEY = "key.model.token";

    public ModelTokenStore(Context context) {
        this.context = context;
    }

    private static final String PREFS_CATEGORY = "prefs.category.modeltoken";

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_CATEGORY, Context.MODE_PRIVATE);
    }

    public String getModelToken() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString(MODEL_TOKEN_KEY, null);
    }

    public void setModelToken(String token) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(MODEL_TOKEN_KEY, token);
        // commit writes synchronously before returning, and putting a null token removes the
        // stored value.
        editor.commit();
    }
}
