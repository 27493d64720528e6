package com.pelviza.mobile.android.serviceproviders;

/**
 * Implementations of this interface (which we'll obtain via a Factory)
 * will be responsible for doing the provider-specific work of registering
 * with the push provider for the app.
 * 
 *
 */
public interface IPushNotificationProvider {

    /**
     * Perform any initialization steps need by the provider
     */
    void initialize();
    
    /**
     * Register the device with the respective push notification provider(s).
     */
    void register();

    /**
     * Manage the registration of the provider
     */
    void doRegister();

    /**
     * Do the work that needs to be done after the registration occurs
     */
    void postRegister();
    
    /**
     * Determines if this instance is a real provider used for actually registering for notifications.
     * @return True if this is a real provider, false if this is a null provider.
     */
    boolean isRealProvider();
}
