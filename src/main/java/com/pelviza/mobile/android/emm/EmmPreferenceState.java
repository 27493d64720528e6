/*
 * Holds an in-memory copy of three EMM preferences, loaded at construction from the private
 * "EMMPreference" SharedPreferences file: the Google support flag, whether the server URL is
 * EMM-governed, and the device type. The setters change only this copy. Nothing is persisted until
 * save writes all three values back together, so a setter call without a following save is lost
 * when the object is dropped.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;
import android.content.SharedPreferences;

public class EmmPreferenceState {

    private static final String PREFS_NAME = "EMMPreference";
    private static final String GOOGLE_SUPPORT_KEY = "is_Google_support_available";
    private static final String GOVERNED_BY_EMM_KEY = "isServerUrlGovernedByEmm";
    private static final String DEVICE_TYPE_KEY = "DeviceType";

    private final Context context;

    private boolean googleSupportAvailable;
    private boolean serverUrlGovernedByEmm;
    private String deviceType = "";

    public EmmPreferenceState(Context context) {
        this.context = context;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Missing keys default to false and "", so a fresh install reads as not supported and not
        // governed, with no device type.
        googleSupportAvailable = prefs.getBoolean(GOOGLE_SUPPORT_KEY, false);
        serverUrlGovernedByEmm = prefs.getBoolean(GOVERNED_BY_EMM_KEY, false);
        deviceType = prefs.getString(DEVICE_TYPE_KEY, "");

    }

    public String getDeviceType() {
        return deviceType;

    }

    public boolean isGoogleSupportAvailable() {
        return googleSupportAvailable;
    }

    public boolean isServerUrlGovernedByEmm() {
        return serverUrlGovernedByEmm;
    }

    public void setDeviceType(String type) {
        deviceType = type;
    }

    public void setGoogleSupportAvailable(boolean support) {
        googleSupportAvailable = support;
    }

    public void setServerUrlGovernedByEmm(boolean governed){
        serverUrlGovernedByEmm = governed;
    }

    public void save() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(GOOGLE_SUPPORT_KEY, googleSupportAvailable);
        editor.putBoolean(GOVERNED_BY_EMM_KEY, serverUrlGovernedByEmm);
        editor.putString(DEVICE_TYPE_KEY, deviceType);
        // commit writes synchronously. Every key is written from this object's snapshot, so a
        // field left unchanged is rewritten with the value read at construction.
        editor.commit();
    }

}
