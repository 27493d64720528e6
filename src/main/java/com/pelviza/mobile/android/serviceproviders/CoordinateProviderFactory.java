package com.pelviza.mobile.android.serviceproviders;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.serviceproviders.coordinates.ICoordinateProvider;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import roboguice.RoboGuice;

/**
 * Factory for retrieving an instance of an implementation of {@link ICoordinateProvider} specific to 
 * the platform on which this instance of the app is running.
 */
public class CoordinateProviderFactory {
    /**
     * Created eagerly when the class is first used, so member injection runs at that moment and
     * needs KronosMobile.getInstance() to be available then.
     */
    private static CoordinateProviderFactory instance = new CoordinateProviderFactory();
    
    private ICoordinateProvider provider = null;

    @Inject
    private IAppPermissionsMgr appPermissionsMgr;

    /**
     * Constructor.
     */
    protected CoordinateProviderFactory() {
        RoboGuice.getInjector(KronosMobile.getInstance()).injectMembers(this);
    }
    
    /**
     * @return Singleton instance (Java).
     */
    public static CoordinateProviderFactory getInstance() {
        return instance;
    }

    /**
     * @param cpFactory Needed for unit tests only, this method will throw a runtime exception if called from outside a unit test.
     */
    public static void setInstance(CoordinateProviderFactory cpFactory) {
        // Outside a Robolectric run the singleton can never be replaced.
        if (!KronosMobile.isRobolectric()) {
            throw new RuntimeException("This method should only be called in tests to provide a mock factory.");
        }
        
        instance = cpFactory;
    }

    /**
     * @return An implementation of {@link ICoordinateProvider} which is appropriate for the platform on which this instance of the app is running.
     */
    public ICoordinateProvider getProvider() {
        if (provider == null) {
            // The class is loaded by name, and its instance is created on the first call and
            // reused afterwards.
            String clazzname = "com.pelviza.mobile.android.serviceproviders.coordinates.android.AndroidCoordinateProvider";
            try {
                Class<?> clazz = Class.forName(clazzname);
                provider = (ICoordinateProvider) clazz.newInstance();
            } catch (Exception e) {
                // On failure the error is only printed and provider stays null. This call returns
                // null, and the next call tries again.
                e.printStackTrace();
            }
        }
        return provider;
    }
}
