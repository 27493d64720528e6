/*
 * Decides whether location features are switched on and whether the user should be asked for
 * location access. Feature checks combine capability flags from AppPreferences with access
 * permissions looked up in MobileDatabase for the logged-on person. The user's stored choice lives
 * in LocationPreferences, and isLocationAllowed also needs the runtime permission from the
 * injected permissions manager. shouldPromptForLocation ties these together, using shouldPromptNow
 * to space out repeat prompts after a refusal by PROMPT_INTERVAL_MS. One lazily created instance
 * is shared through getInstance.
 */
package com.pelviza.mobile.android.location;

import android.content.Context;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import java.util.Date;

import roboguice.RoboGuice;

/**
 * Uses the Singleton pattern. Use
 * {@link #getInstance()}.
 */
public class DefaultLocationFeatureGate implements LocationFeatureGate {

    /**
     * Created on first getInstance call; tests replace it through setInstanceForTest.
     */
    private static DefaultLocationFeatureGate instance;
    /**
     * Filled by RoboGuice at the end of the constructor.
     */
    @Inject
    IAppPermissionsMgr appPermissionsMgr;
    /**
     * Minimum interval between location prompts.
     */
    private static long PROMPT_INTERVAL_MS = 7 * 24 * 60 * 60 * 1000L; // 7 days
    /**
     * Preference key whose stored timestamp drives the interval check in shouldPromptNow.
     */
    private static String PROMPT_TIMESTAMP_KEY = "PromptForPunchTimestamp";
    private Context context;
    private LocationPreferences preferences;

    public static LocationFeatureGate getInstance() {
        if (instance == null) {
            instance = new DefaultLocationFeatureGate();
        }
        return instance;
    }

    /**
     * Takes the application-wide instance as context; injection runs last, after the preference
     * store is set.
     */
    public DefaultLocationFeatureGate() {
        context = KronosMobile.getInstance();
        setPreferences(new LocationPreferences(context));
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
    }

    /**
     * True if at least one listed feature is enabled. Once a match is found, the short-circuit
     * skips further lookups, features other than the four checked here (such as GEO_NAVIGATORS)
     * leave the result unchanged, and an empty list gives false.
     */
    private boolean isFeatureEnabled(final LocationFeature... features) {
        boolean enabled = false;
        for (final LocationFeature feature : features) {
            if (feature.equals(LocationFeature.PUNCH_WITH_LOCATION)) {
                if (enabled || isPunchGeoEnabled()) {
                    enabled = true;
                }
            } else if (feature.equals(LocationFeature.GEO_SENSING)) {
                if (enabled || isLocationMappingEnabled()) {
                    enabled = true;
                }
            } else if (feature.equals(LocationFeature.GEO_TAGGING)) {
                if (enabled || isGeotaggingEnabled()) {
                    enabled = true;
                }
            } else if (feature.equals(LocationFeature.GEO_FENCING)) {
                if (enabled || isGeoFencingEnabled()) {
                    enabled = true;
                }
            }
        }
        return enabled;
    }

    /**
     * Needs the GeoFencing capability, EA_GEOFENCING allowed, and EA_LOCATION_PUNCH_RSTR either
     * allowed or accessible.
     */
    private boolean isGeoFencingEnabled() {
        final AccessPermissions permissions = getPunchSettings();
        final boolean permitted = permissions.isAllowed("EA_LOCATION_PUNCH_RSTR") || permissions.canAccess("EA_LOCATION_PUNCH_RSTR");
        return AppPreferences.getCapabilityBoolean(context, "GeoFencing", false) && permitted && permissions.isAllowed("EA_GEOFENCING");
    }

    private boolean isGeotaggingEnabled() {
        return AppPreferences.getCapabilityBoolean(context, "Geotagging", false);
    }

    /**
     * Needs the LocationMapping capability plus either the manager or the employee view
     * permission.
     */
    private boolean isLocationMappingEnabled() {
        return AppPreferences.getCapabilityBoolean(context, "LocationMapping", false) &&
                (getPunchSettings().isAllowed("MANAGER_LOCATION_VIEW_DATA") || getPunchSettings().isAllowed("EMPLOYEE_LOCATION_VIEW_DATA"));
    }

    /**
     * Unlike isFeatureEnabled, this leaves location mapping out.
     */
    private boolean isAnyFeatureEnabled() {
        return isPunchGeoEnabled() || isGeoFencingEnabled() || isGeotaggingEnabled();
    }

    /**
     * Throws outside Robolectric, so only tests can swap the shared instance.
     */
    public static void setInstanceForTest(DefaultLocationFeatureGate instance) {
        if (!KronosMobile.isRobolectric()) {
            throw new RuntimeException("Don't call this in production code.");
        }
        DefaultLocationFeatureGate.instance = instance;
    }

    @Override
    public boolean isPunchGeoEnabled() {
        // Both the punch-location capability flag and EMPLOYEE_LOCATION_RECORD_DATA must be set.
        return AppPreferences.getCapabilityBoolean(context, "TimecardPuchesHaveGeoLocation", false) && getPunchSettings().isAllowed("EMPLOYEE_LOCATION_RECORD_DATA");
    }

    @Override
    public void setLocationAllowed(boolean allowed) {
        preferences.setLocationAllowedStored(allowed);
    }

    @Override
    public boolean isLocationAllowed() {
        return preferences.isLocationAllowedStored() && appPermissionsMgr.hasLocationPermission();
    }

    @Override
    public boolean isLocationPreferenceSet() {
        return preferences.hasLocationAllowedKey();
    }

    @Override
    public boolean shouldPromptForLocation(final LocationFeature... features) {
        boolean shouldPrompt = false;
        if (isFeatureEnabled(features)) {
            boolean preferenceSet = isLocationPreferenceSet();
            if (preferenceSet) {
                boolean locationAllowed = isLocationAllowed();
                if (locationAllowed) {
                    shouldPrompt = false;
                } else {
                    shouldPrompt = shouldPromptNow(PROMPT_TIMESTAMP_KEY);
                }
            } else {
                shouldPrompt = true;
            }
        }
        return shouldPrompt;
    }

    /**
     * Protected, so subclasses can supply a different clock for the interval check.
     */
    protected long currentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * Fetches only the five permissions the feature checks use, for the personId in the stored
     * logon settings; each check calls this again.
     */
    protected AccessPermissions getPunchSettings() {
        final LogonResponse logon = AppPreferences.getLogonSettings(context);
        final String[] permissionsToCheck = {"EMPLOYEE_LOCATION_RECORD_DATA", "MANAGER_LOCATION_VIEW_DATA",
                "EMPLOYEE_LOCATION_VIEW_DATA", "EA_GEOFENCING", "EA_LOCATION_PUNCH_RSTR"};
        return MobileDatabase.getDefaultInstance().getFacpCollection(logon.personId, permissionsToCheck);
    }

    /**
     * Checks whether the requested operation should be performed now or not,
     * based on the most recent action of the given type, and the time between
     * now and then.
     */
    public synchronized boolean shouldPromptNow(String key) {
        // The first call stores now and returns false, which starts the interval. A later call
        // returns true once PROMPT_INTERVAL_MS has elapsed and then writes 0. Example: stamped on
        // day 0, a call on day 3 gives false and one on day 7 gives true.
        long now = currentTimeMillis();
        if (preferences.hasKey(key)) {
            long then = preferences.getTimestamp(key);
            if (then > 0 && now - then >= PROMPT_INTERVAL_MS) {
                preferences.putTimestamp(key, 0);
                return true;
            } else {
                return false;
            }
        } else {
            preferences.putTimestamp(key, now);
            return false;
        }
    }

    /**
     * Replaces the store used for every stored-choice and timestamp read.
     */
    public void setPreferences(LocationPreferences preferences) {
        this.preferences = preferences;
    }

}
