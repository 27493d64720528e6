package com.pelviza.mobile.android.emm;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * Applies EMM restrictions before login, driven by global session events.
 */
@Singleton
public class EmmConfigurationManager {

    @Inject
    private RestrictionServiceManager restrictionsMgr;

    /**
     * The observer is registered in the constructor, so each instance created adds its own
     * listener.
     */
    public EmmConfigurationManager() {
        registerObserver();
    }

    /**
     * Restrictions are skipped once a user is authenticated, so a signed-in session keeps its
     * settings.
     */
    private void pushConfiguration(final Hashtable configurationsReceived) {
        if(!AppPreferences.isUserAuthenticated(KronosMobile.getInstance())) {
            restrictionsMgr.applyRestrictions(configurationsReceived);
        }
    }

    private void log(String msg) {
        AppLog.info("UKGMobile", "EMMConfigurationManager::" + msg);
    }

    private Hashtable readConfiguration(Context context) {
        ConfigurationReader reader = RestrictionReaderFactory.getInstance().createReader(context);
        return reader.readConfiguration(context);
    }

    /**
     * Restrictions are read fresh each time, so changes are picked up on the next PRE_LOGON.
     */
    private void applyConfiguration() {
        pushConfiguration(readConfiguration(KronosMobile.getInstance()));
    }

    private void registerObserver() {
        KronosMobile.addGlobalObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                onObservedUpdate(data);
            }
        });
    }

    /**
     * @return EmmPreferenceState holder for Preferences specific to EMMs
     */
    protected EmmPreferenceState newEmmPreferences() {
        return new EmmPreferenceState(KronosMobile.getInstance());
    }

    /**
     * @return OfflineManager
     */
    protected OfflineMgr getOfflineManager() {
        return OfflineMgr.getInstance();
    }

    /**
     * Any stored offline data counts as offline mode, which stops configuration from being
     * applied.
     */
    protected boolean isOfflineModeEnabled() {
        OfflineMgr offlineManager = getOfflineManager();
        return offlineManager.offlineDataExists();
    }

    protected boolean isGoogleSupportAvailable() {
        EmmPreferenceState prefs = newEmmPreferences();
        return prefs.isGoogleSupportAvailable();
    }

    /**
     * instanceof also rejects null data. The checks short-circuit, so preferences and offline data
     * are only read for a PRE_LOGON event.
     */
    protected void onObservedUpdate(Object data) {
        /**
         * 1. check to see if we are getting session data object or not
         * 2. check for PRE_LOGON event
         * 3. check to see if google support available
         * 4. check to see if the app is in Offline mode
         * 5. if the app is in online mode then, we will retrieve the configuration(app restrictions remapped) values needed for prelogin
         * 6. push the configurations unless the user is already authenticated
         */
        if (data instanceof SessionData
                && ((SessionData) data).getEvent().equals(SessionData.SessionEvent.PRE_LOGON)
                && isGoogleSupportAvailable()
                && !isOfflineModeEnabled()) {
            applyConfiguration();
        }
    }
}
