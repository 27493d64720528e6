/*
 * Applies an EMM configuration table to the app's stored server settings. applyRestrictions pulls
 * three values, with any missing one read as "". It compares the server URL and mask with what
 * PreferenceStore holds. Only when they differ, or when the URL was not already EMM-governed, does
 * it rewrite them through saveConfiguration. It then records whether a URL was pushed, and the
 * device type, through EmmPreferenceAccess. Building an instance also records whether Google
 * support is available.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.DefaultSettingsStore;
import com.pelviza.mobile.android.preferences.PreferenceStore;

import java.util.Hashtable;

@Singleton
public class RestrictionServiceManager {

    private EmmPreferenceAccess preferenceAccess;
    private PreferenceStore preferences;

    public RestrictionServiceManager() {

        preferenceAccess = new EmmPreferenceStore();
        preferences = new DefaultSettingsStore();

        applyGoogleSupport(KronosMobile.getInstance());
    }

    private void applyGoogleSupport(Context context) {
        // Support requires both Play services and API 21 or higher, the level that introduced
        // RestrictionsManager. The result is persisted each time an instance is built.
        boolean isSupported = AppPreferences.isPlayServiceAvailable(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        preferenceAccess.setGoogleSupportAvailable(context, isSupported);
    }

    private static void log(String msg) {
        AppLog.info("UKGMobile", "RestrictionServiceMgr::" + msg);
    }

    public boolean hasConfigurationChanged(String serverUrlConfiguration, String maskedUrlConfiguration) {

        String currentServerUrl = preferences.getServerUrl(KronosMobile.getInstance());
        String currentMaskedUrl = preferences.getMaskedServerUrl(KronosMobile.getInstance());

        // Returns true whenever the URL was not previously governed, even if the values match.
        // Example: the stored URL and mask equal the pushed ones and governed is true, which gives
        // false, so nothing is saved again.
        return !preferenceAccess.isServerUrlGovernedByEmm(KronosMobile.getInstance())
                || !currentServerUrl.equals(serverUrlConfiguration)
                || !currentMaskedUrl.equals(maskedUrlConfiguration);
    }

    /**
     * Returns "" for a null table or a missing key, so callers get an empty string rather than
     * null. A stored value that is not a String would throw ClassCastException at the cast.
     */
    public String getValue(Hashtable hashtable, String key) {
        if (hashtable != null && hashtable.containsKey(key)) {
            return (String) hashtable.get(key);
        }
        return "";
    }

    public void applyRestrictions(Hashtable configurationValues) {

        String serverUrlConfiguration  = getValue(configurationValues, "Server_URL_Configuration");
        String maskedUrlConfiguration  = getValue(configurationValues, "Masked_URL_Configuration");
        String devicetypeConfiguration = getValue(configurationValues, "DeviceType");

        boolean requireConfigurationChange = hasConfigurationChanged(serverUrlConfiguration, maskedUrlConfiguration);
        log("Is new configuration pushed ? " + requireConfigurationChange);
        if (requireConfigurationChange) {
            saveConfiguration(serverUrlConfiguration, maskedUrlConfiguration);
        }

        // Runs on every call, not only after a change. An empty pushed URL therefore clears the
        // governed flag, and the next call counts as a change because of the governed check.
        setServerUrlGovernedByEmm(KronosMobile.getInstance(), !TextUtils.isEmpty(serverUrlConfiguration));
        updateDeviceType(KronosMobile.getInstance(), devicetypeConfiguration);
    }

    public boolean isGoogleSupportAvailable() {
        return preferenceAccess.isGoogleSupportAvailable(KronosMobile.getInstance());
    }

    /**
     * The server URL has its own preference; the text PreLogon shows for it (getMaskedServerUrl) is the
     * mask, or without one the server URL, written just above when the pushed URL is non-empty.
     */
    public void saveConfiguration(String serverUrlConfiguration, String maskedUrlConfiguration) {

        // When a URL is pushed without a mask, the mask is set to the URL just stored. For
        // example, pushing u with "" stores u for both.
        if (!TextUtils.isEmpty(serverUrlConfiguration)) {
            log("Restriction saving to preference " + serverUrlConfiguration);
            preferences.setServerUrl(KronosMobile.getInstance(), serverUrlConfiguration);

            if (!TextUtils.isEmpty(maskedUrlConfiguration)) {
                preferences.setMaskedServerUrl(KronosMobile.getInstance(), maskedUrlConfiguration);
            } else {
                String serverUrl = preferences.getServerUrl(KronosMobile.getInstance());
                preferences.setMaskedServerUrl(KronosMobile.getInstance(), serverUrl);
            }
        } else {
            // With no server URL pushed, the stored server URL is kept and shown.
            String serverUrl = preferences.getServerUrl(KronosMobile.getInstance());
            preferences.setMaskedServerUrl(KronosMobile.getInstance(), serverUrl);
        }
    }

    public void updateDeviceType(Context context, String devicetypeConfiguration) {
            // The case-insensitive compare skips the write when only letter case differs, so the
            // stored casing is kept. An empty pushed type still overwrites a stored non-empty one
            // with "".
            if (!preferenceAccess.getDeviceType(context).equalsIgnoreCase(devicetypeConfiguration)) {
                preferenceAccess.setDeviceType(context, devicetypeConfiguration);
            }
    }

    public void setServerUrlGovernedByEmm(Context context, boolean governed) {
        preferenceAccess.setServerUrlGovernedByEmm(context, governed);
    }
}
