/*
 * Gets a Firebase Cloud Messaging registration token and passes it to the server. initialize sets
 * up Firebase with the provider's context. doRegister requests a token for the sender id stored in
 * resources and logs the outcome. postRegister posts the token only if doRegister obtained one, so
 * doRegister has to run first.
 */
package com.pelviza.mobile.android.serviceproviders.google;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.serviceproviders.BasePushNotificationProvider;

import java.io.IOException;

public class FCMPushNotificationProvider extends BasePushNotificationProvider {
	protected String token = null;

	@Override
	public void doRegister() {
		String message = null;
		
		try {
			token = getDeviceToken(context.getString(R.string.fcm_sender_id));
			message = "Device registered with FCM";
		} catch (Exception e) {
			message = "Error obraining FCM registration token:" + e.getMessage(); 
			token = null;
		}
		finally{
			
			AppLog.info("TimeApp", "FCMPushNotificationProvider::" +  message);
		}		
	}
	
	protected String getDeviceToken(String senderId) throws IOException {
		return FirebaseInstanceId.getInstance().getToken(senderId, "FCM");		
	}

	@Override
	public void initialize() {		
		FirebaseApp.initializeApp(context);
	}

	@Override
    public void postRegister() {	
		if(token != null){
			postTokenToWFCServer("ANDROID", token, "");	
		}
    }
}
