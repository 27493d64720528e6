/*
 * Records Google Play services status at construction and on refresh. On checkAndNotify it tells a
 * callback either to handle the status code or to continue. Result code, availability and legacy
 * maps presence are shared fields that refreshStatus sets together.
 */
package com.pelviza.mobile.android.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.StatusCallback;
import com.pelviza.mobile.android.preferences.AppPreferences;

@Singleton
public class PlayServicesChecker {

  private int resultCode;
  private boolean available;
  private boolean legacyMapsPresent;

  public PlayServicesChecker() {
    refreshStatus(KronosMobile.getInstance());
  }

  /**
   * Returns true when the legacy MapActivity class loads, and also when it does not, because the
   * fallback value is true.
   */
  public static boolean hasLegacyMapsLibrary() {
    boolean stillSupported = true;
    boolean mapActivityPresent = false;
    try {
      Class.forName("com.google.android.maps.MapActivity");
      mapActivityPresent = true;
    } catch (ClassNotFoundException e) {
      // Legacy maps library not present
    }

    return mapActivityPresent ? mapActivityPresent : stillSupported;
  }

  private boolean isServiceMissingWithoutMaps() {
    return resultCode == ConnectionResult.SERVICE_MISSING && !legacyMapsPresent;
  }

  /**
   * Whether the play services dialog may be shown: the app is a google flavor,
   * play services were recorded as available, and the status is not
   * {@link ConnectionResult#SERVICE_MISSING} without our legacy MapView.
   */
  private boolean shouldShowUpdateDialog(Context context) {
    // Reads the availability stored by the previous check, not the current one.
    return !isServiceMissingWithoutMaps()
                    && KronosMobile.isGoogleFlavor() && AppPreferences.isPlayServiceAvailable(context);
  }

  public void refreshStatus(Context context) {
    resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    legacyMapsPresent = hasLegacyMapsLibrary();
    available = resultCode == ConnectionResult.SUCCESS;
  }

  public boolean isAvailable() {
    return available;
  }

  public void checkAndNotify(StatusCallback cb, Context context) {
    // The dialog decision is made before the new availability is stored, so it depends on the
    // earlier run. For example, if true was stored and services are now unavailable,
    // onStatusChanged is called; the next call reads false and goes to onComplete.
    boolean showDialog = shouldShowUpdateDialog(context);

    AppPreferences.setPlayServiceAvailable(context, available);
    if (!available && showDialog) {
      notifyStatus(cb);
    } else {
      cb.onComplete();
    }
  }

  public void notifyStatus(StatusCallback cb) {
    cb.onStatusChanged(resultCode);
  }

}
