package com.pelviza.mobile.android.serviceproviders;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.utils.PlayServicesChecker;

import roboguice.RoboGuice;

/**
 * Factory for retrieving an instance of an implementation of {@link IMapProvider} specific
 * to the platform on which this instance of the app is running.
 */
public class MapProviderFactory {
    /**
     * Created eagerly, so member injection runs the first time the class is used.
     */
    private static MapProviderFactory instance = new MapProviderFactory();
    
    private IMapProvider mapProvider = null;

    @Inject
    private IAppPermissionsMgr appPermissionsMgr;

    /**
     * Constructor.
     */
    protected MapProviderFactory() {
        RoboGuice.getInjector(KronosMobile.getInstance()).injectMembers(this);
    }
    
    /**
     * @return Singleton instance (Java).
     */
    public static MapProviderFactory getInstance() {
        return instance;
    }

    /**
     * @param mpFactory Needed for unit tests only, this method will throw a runtime exception if called from outside a unit test.
     */
    public static void setInstance(MapProviderFactory mpFactory) {
        if (!KronosMobile.isRobolectric()) {
            throw new RuntimeException("This method should only be called in tests to provide a mock factory.");
        }
        
        instance = mpFactory;
    }

    /**
     * @return An implementation of {@link IMapProvider} which is appropriate for the platform on which this instance of the app is running.
     */
    public IMapProvider getProvider() {

        // A cached real provider is reused. A cached NullMapProvider is not: each call re-runs the
        // Play services check, so the Google provider takes over once the maps library is found.
        if (mapProvider == null || (mapProvider != null && mapProvider instanceof NullMapProvider)) {
            Class<?> clazz = null;
            try {
                String googleClassName = "com.pelviza.mobile.android.serviceproviders.google.maps.GoogleMapProvider";
                String nullClassName = "com.pelviza.mobile.android.serviceproviders.NullMapProvider";
             
                // Classes are chosen by name, so the Google provider class is only loaded when the
                // check passes.
                if (isGooglePlayServicesInstalledOnDevice()) {
                    clazz = Class.forName(googleClassName);
                } else {
                    clazz = Class.forName(nullClassName);
                }
                mapProvider = (IMapProvider) clazz.newInstance();
            } catch (Exception e) {
                // On failure the previous value is returned, which is null on the first call or
                // the earlier NullMapProvider.
                e.printStackTrace();
            }
        }
        return mapProvider;
    }

    /**
     * @return True if the google play services is installed on the device
     */
    protected boolean isGooglePlayServicesInstalledOnDevice() {
        // Protected so tests can override the device check.
        return PlayServicesChecker.hasLegacyMapsLibrary();
    }

}
