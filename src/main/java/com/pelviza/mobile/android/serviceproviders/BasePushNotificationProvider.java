/*
 * Gives push providers a shared base: register() runs the subclass's doRegister() on a background
 * thread and then its postRegister() on the main thread, and postTokenToWFCServer() wraps a token
 * and its service type in an XML body and POSTs it to the server's alert-registration endpoint.
 * Subclasses supply initialize(), doRegister() and postRegister(). The context used for the
 * preferences lookup and the request is taken from the application instance when the provider is
 * created.
 */
package com.pelviza.mobile.android.serviceproviders;

import android.content.Context;
import android.os.AsyncTask;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.http.rest.RestRequestFactory;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.restlet.data.Method;

/**
 * Implementation of the {@link IPushNotificationProvider}) injected via a 
 * Factory.
 * @see PushNotificationFactory
 */
public abstract class BasePushNotificationProvider implements IPushNotificationProvider {
    
    protected static String CLASSTAG = "BasePushNotificationProvider::";
    
    protected Context context = KronosMobile.getInstance();
    
    
    /**
     * Log utility.
     */
    protected void logI(String text){
        AppLog.info("UKGMobile", CLASSTAG+text);
    }
    
    /**
     * Log utility.
     */
    
    protected void logW(String text){
        AppLog.warn("UKGMobile", CLASSTAG+text);
    }

    /**
     * If we get a token from the push service, post it to the server so we can get notifications from our server for this user.
     */
    public void postTokenToWFCServer(final String serviceTypeName, final String tokenValue, final String errorMsg) {
        // A null token or type means getting a token failed, so only the error is logged and
        // nothing is sent.
        if (tokenValue == null || serviceTypeName == null) {
            logW( "Unable to obtain notification provider token! " + errorMsg);
            return;
        }
        
        logI( "Posting Notification token to server: [" + AppPreferences.getLogonSettings(context).username + " ==> " + tokenValue + "]");

        // With type "FCM" and token "abc" the body is
        // <ServiceToken><Value>abc</Value><Type>FCM</Type></ServiceToken>.
        StringBuffer strBuff = new StringBuffer("<ServiceToken><Value>")
            .append(tokenValue)
            .append("</Value><Type>")
            .append(serviceTypeName)
            .append("</Type></ServiceToken>");
        
        RestRequestFactory.executeXmlFlagged(context, Method.POST, "/bridge/AlertRegistration/rest/{apiversion}/ServiceToken", strBuff.toString(), null, null, null, null, true);
    }
    
    /**
     * Register the device with the respective push notification provider(s).
     */
    @Override
    public final void register() {
        // Inside the anonymous task, this would refer to the task, so the provider is kept in a
        // local.
        final IPushNotificationProvider provider = this;
        
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                provider.doRegister();
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread once doInBackground returns, so
                // postRegister always follows doRegister.
                provider.postRegister();
            }
            
        }.execute();
    }
    
    @Override
    public boolean isRealProvider() {
        return true;
    }
}
