/*
 * Context-taking accessors for the EMM flags and the device type. In EmmPreferenceStore, every
 * call loads a fresh EmmPreferenceState, so each call reads or writes SharedPreferences directly.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;

public interface EmmPreferenceAccess {

    public boolean isServerUrlGovernedByEmm(Context context);

    public void setDeviceType(Context context, String deviceType);

    public void setServerUrlGovernedByEmm(Context context, boolean isServerUrlGovernedByEmm);

    public boolean isGoogleSupportAvailable(Context context);

    public void setGoogleSupportAvailable(Context context, boolean isGoogleServicesSupportAvailable);

    public String getDeviceType(Context context);

}
