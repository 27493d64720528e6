package com.pelviza.mobile.android.alerts.pushnotifications.registarar;

import android.content.Context;

/**
 * Factory to create instances of different push notification providers
 *
 */
public class PushNotificationProviderFactory {

	/**
	 * Determines the Push Notification provider type
	 * @param isGooglePlayServiceAvailable Flag indicating if Google Play Service is available
	 * @return the Push Notification provider type
	 */
	public static PushNotificationProviderType getPushNotificationProviderType(boolean isGooglePlayServiceAvailable) {		
		// true maps to GCM_PROVIDER and false maps to OTHER_PROVIDER.
		return	isGooglePlayServiceAvailable ? PushNotificationProviderType.GCM_PROVIDER :
												PushNotificationProviderType.OTHER_PROVIDER;
	}

	/**
	 * Creates an instance of {@link IPushNotificationProvider}
	 * @param pushNotificationProvider The push notification provider type
	 * @param context the application context
	 * @return  an instance of the {@link IPushNotificationProvider} according to the 
	 * {@link PushNotificationProviderType}
	 */
	public static IPushNotificationProvider getPushNotificationProvider(PushNotificationProviderType pushNotificationProvider,
																		Context context) {
		
		IPushNotificationProvider ret;
		switch (pushNotificationProvider) {
		// OTHER_PROVIDER yields null, so callers must check the result before calling register().
		case OTHER_PROVIDER:
			
			//TODO:add your provider to this factory
			ret = null;
			break;
		case GCM_PROVIDER:
		// default shares the GCM branch, so any enum constant without its own case gets a
		// GCMRegistrar.
		default:
			ret = new GCMRegistrar(context);
			break;
		}
		
		return ret;
	}

	
	/**
	 * List of available push notification provider types
	 *
	 */
	public static enum PushNotificationProviderType {
		GCM_PROVIDER,
		OTHER_PROVIDER; //TODO: Add your PN provide type
	}
	
	
	
}
