package com.pelviza.mobile.android.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.ILauncher;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

/**
 * Class to provide Google play service related utility methods
 */
@Singleton
public class GooglePlayMgr {
    // Variable to store Google Play Service Result
    private int googlePlayServiceResult;
    // Variable to store Google API status in device
    private boolean isGoogleAPIAvailable;
    // Variable to store Google Play Service status in device
    private boolean isGooglePlayServiceAvailable;

    /**
     * Play Services state is read once here and cached until determineGoogleAPIPresence runs
     * again.
     */
    public GooglePlayMgr() {
        determineGoogleAPIPresence(KronosMobile.getInstance());
    }

    /**
     * true if device has Google play service available.
     */
    public boolean isGooglePlayServiceAvailable() {
        return isGooglePlayServiceAvailable;
    }

    /**
     * Method to find whether applicable Google Play Services package is available on device or not
     *
     * @param context android context
     */
    public void determineGoogleAPIPresence(Context context) {
        googlePlayServiceResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        isGoogleAPIAvailable = isGoogleAPIAvailableOnDevice();
        // Any code other than SUCCESS, including disabled or outdated services, counts as
        // unavailable.
        isGooglePlayServiceAvailable = googlePlayServiceResult == ConnectionResult.SUCCESS;
    }

    /**
     * Perform some checks while launching the application based on applicable Google Play Services result for the flavor
     * and the one which is available in device
     *
     * @param launcher implementor of ILauncher interface
     * @param context  android context
     */
    public void performLauncherChecks(ILauncher launcher, Context context) {
        // This reads the stored availability flag before the next line overwrites it. The warning
        // therefore depends on the value saved by the previous check.
        boolean shouldShowPlayServiceWarningMessage = shouldShowPlayServiceWarningMessage(context);
        KronosMobilePreferences.setIsGooglePlayServicesAvailable(context, isGooglePlayServiceAvailable);

        //If google play services explicitly not found or service is disabled in device if google play services are required
        if (!isGooglePlayServiceAvailable && shouldShowPlayServiceWarningMessage) {
            showPlayServiceErrorMessage(launcher);
        } else {
            launcher.launchNextActivity();
        }
    }


    /**
     * Find whether we should show application warning message while running on a device
     * which requires Google Play Services but does not have it installed
     *
     * @param context android context
     * @return true if we should show warning message
     */
    private boolean shouldShowPlayServiceWarningMessage(Context context) {
        // Non-Google devices never get the warning, and neither do flavors that do not support
        // Google.
        return !isNonGoogleDevice() && KronosMobile.isGoogleFlavor()
                && KronosMobilePreferences.isGooglePlayServicesAvailable(context);
    }

    /**
     * Method to notify user of updates to Google Play Services
     *
     * @param launcher implementor of ILauncher Interface
     */
    public void showPlayServiceErrorMessage(ILauncher launcher) {
        launcher.showPlayServicesErrorDialog(googlePlayServiceResult);
    }


    /**
     * Check whether Google Play Services are missing and the Google APIs are absent on the device
     *
     * @return true if some non google devices are used
     */
    private boolean isNonGoogleDevice() {
        // Missing services plus an absent maps class marks a non-Google device. An installed but
        // disabled service does not.
        return googlePlayServiceResult == ConnectionResult.SERVICE_MISSING && !isGoogleAPIAvailable;
    }

    /**
     * Finds whether the Google Maps API is present on device or not
     *
     * @return true if the Google Maps API class can be loaded
     */
    public static boolean isGoogleAPIAvailableOnDevice() {
        try {
            // Class.forName either returns a class or throws, so this returns true whenever the
            // class loads.
            return Class.forName("com.google.android.maps.MapActivity") != null;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
