package com.pelviza.mobile.android.serviceproviders;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import roboguice.RoboGuice;

/**
 * Factory for retrieving an instance of an implementation of {@link IPushNotificationProvider} specific
 * to the platform on which this instance of the app is running.
 */
public class PushNotificationFactory {
    
    private static PushNotificationFactory instance = new PushNotificationFactory();
    
    private IPushNotificationProvider pushNotificationProvider = null;

    @Inject private IAppPermissionsMgr appPermissionsMgr;
    
    /**
     * Constructor.
     */
    protected PushNotificationFactory() {
        RoboGuice.getInjector(KronosMobile.getInstance()).injectMembers(this);
    }
    
    /**
     * @return Singleton instance (Java).
     */
    public static PushNotificationFactory getInstance() {
        return instance;
    }

    /**
     * @param pnFactory Needed for unit tests only, this method will throw a runtime exception if called from outside a unit test.
     */
    public static void setInstance(PushNotificationFactory pnFactory) {
        if (!KronosMobile.isRobolectric()) {
            throw new RuntimeException("This method should only be called in tests to provide a mock factory.");
        }
        
        instance = pnFactory;
    }
        
    /**
     * @return An implementation of {@link IPushNotificationProvider} which is appropriate for the platform on which this instance of the app is running.
     */
    public synchronized IPushNotificationProvider getProvider() {
        
        // Because the method is synchronized, concurrent first calls create only one provider.
        // Once created, the cached instance is always returned.
        if (pushNotificationProvider == null) {
            Class<?> clazz = null;
            try {
                String fcmClassName = "com.pelviza.mobile.android.serviceproviders.google.FCMPushNotificationProvider";
                String nullClassName = "com.pelviza.mobile.android.serviceproviders.NullPushNotificationProvider";
                
                // The check below returns true unless a subclass overrides it, so the FCM provider
                // class is the one loaded by default.
                if (isGooglePlayServicesInstalledOnDevice()) {
                    clazz = Class.forName(fcmClassName);
                } else {
                    clazz = Class.forName(nullClassName);
                }
                pushNotificationProvider = (IPushNotificationProvider) clazz.newInstance();
            } catch (Exception e) {
                // Loading failure is only printed: the result stays null, there is no fallback to
                // NullPushNotificationProvider, and the next call tries again.
                e.printStackTrace();
            }
        }
        
        return pushNotificationProvider;
    }
    
    /**
     * @return Always true; google play services are assumed to be installed.
     */
    protected boolean isGooglePlayServicesInstalledOnDevice() {
        // Protected so tests can substitute a different answer.
        return true;
    }
    
}
