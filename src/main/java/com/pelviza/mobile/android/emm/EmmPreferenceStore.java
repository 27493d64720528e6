/*
 * Implements EmmPreferenceAccess with no cached state. Each getter builds an EmmPreferenceState to
 * read one value. Each setter builds one, changes one field and calls save. Because save rewrites
 * all three keys from the snapshot loaded moments earlier, the two untouched values are written
 * back as they were.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;

public class EmmPreferenceStore implements EmmPreferenceAccess {

    @Override
    public boolean isServerUrlGovernedByEmm(Context context) {
        return (new EmmPreferenceState(context)).isServerUrlGovernedByEmm();
    }

    @Override
    public void setDeviceType(Context context, String deviceType) {
        // The state must be loaded first so that save does not reset the other two keys to their
        // defaults.
        EmmPreferenceState prefs = new EmmPreferenceState(context);
        prefs.setDeviceType(deviceType);
        prefs.save();
    }

    @Override
    public void setServerUrlGovernedByEmm(Context context, boolean isServerUrlGovernedByEmm) {
        EmmPreferenceState prefs = new EmmPreferenceState(context);
        prefs.setServerUrlGovernedByEmm(isServerUrlGovernedByEmm);
        prefs.save();
    }

    @Override
    public boolean isGoogleSupportAvailable(Context context) {
        return (new EmmPreferenceState(context)).isGoogleSupportAvailable();
    }

    @Override
    public void setGoogleSupportAvailable(Context context, boolean isGoogleSupportAvailable) {
        EmmPreferenceState prefs = new EmmPreferenceState(context);
        prefs.setGoogleSupportAvailable(isGoogleSupportAvailable);
        prefs.save();
    }

    @Override
    public String getDeviceType(Context context) {
        return (new EmmPreferenceState(context)).getDeviceType();
    }

}
