/*
 * Keeps the alert cache in step with push events and app state, and registers for push
 * notifications once per session. handleNewAlert fetches a notification by UUID through a web
 * request and adds it to the cache once the response arrives; handleDismissal removes one. Both do
 * nothing until the cache is initialized. As an Observer it reacts to app messages: login, logoff
 * and unauthorized responses invalidate the cache and clear the registration flag. Showing the
 * home screen registers with the push provider, but only if the server reports the capability and
 * the app is in neither demo nor offline mode.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.KMMessage;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.xml.Notification;
import com.pelviza.mobile.android.http.rest.DefaultWebSvcResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.WebServiceRequest;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.serviceproviders.IPushNotificationProvider;
import com.pelviza.mobile.android.serviceproviders.PushNotificationFactory;
import com.pelviza.mobile.android.utils.GooglePlayMgr;

import java.util.Observable;

@Singleton
public class AlertsMgr implements IAlertsMgr
{

    private IAlertCache alertCache;
    private static String CLASSTAG = "AlertsMgr::";
	@Inject private GooglePlayMgr googlePlayMgr;
	/**
	 * Reset by login, logoff and unauthorized messages, so the next home-screen display registers
	 * again.
	 */
	private boolean notificationProviderRegistered = false;

    @Inject
    public AlertsMgr( IAlertCache alertCache )
    {
        this.alertCache = alertCache;
    }

    @Override
    public void handleDismissal( String uuid )
    {
        if ( alertCache.isInitialized() )
        {
            alertCache.removeItem( uuid );
        }
    }

    @Override
    public void handleNewAlert( String uuid )
    {
        // The contains check skips the server fetch for an alert that is already cached, for
        // example when the same push arrives twice.
        if ( alertCache.isInitialized() && !alertCache.contains( uuid ) )
        {
            doHandleNewAlert( uuid );
        }
    }

    private void doHandleNewAlert( final String uuid )
    {
        WebServiceRequest webRequest = AlertUtils.requestForRead( uuid, new DefaultWebSvcResponseHandler()
        {
            // Carries the notification parsed in handleSuccessfulResponseInBackground over to
            // doHandleSuccessResponseInUI, which adds it to the cache.
            private Notification notification;

            @Override
            public void handleSuccessfulResponseInBackground( int requestCode, RESTResponse response, int httpResponseCode, Context context )
            {
                notification = Notification.create( context, response.getRepresentation() );
            }

            @Override
            public void doHandleSuccessResponseInUI( int requestCode, RESTResponse response, int httpResponseCode, Context context )
            {
                logI( "Recieved successful response for notification read.  Will add item to cache.  UUID=" + uuid );
                alertCache.addItem( notification );
            }
        } );
        // Returns right after sending; the cache changes only later, when the success callbacks
        // run.
        webRequest.send();
    }

    @Override
    public void update( Observable observable, Object data )
    {
        // Any other kind of payload from the Observable is ignored.
        if ( data instanceof KMMessage )
        {
            KMMessage message = (KMMessage) data;
            handleAppMessage( message );
        }
    }

    private void handleAppMessage( KMMessage message )
    {
        switch ( message.getType() )
        {
            case OFFLINE_LOGIN: // Fall through
            case ONLINE_LOGIN: // Fall through
            case LOGOFF: // Fall through
            case UNAUTHORIZED_RESPONSE:
            {
				notificationProviderRegistered = false;
                alertCache.invalidate();
                break;
            }
			case SHOW_HOME_SCREEN:
			{
				handleAppLaunch();
				break;
			}
            default:
            {
                // other types of messages are not of interest at the moment
                break;
            }
        }
    }

    private void handleAppLaunch()
    {
    	KronosMobile ctx = KronosMobile.getInstance();
		boolean inDemoMode = KronosMobilePreferences.isInDemoMode( ctx );
		boolean offlineMode = KronosMobilePreferences.isOfflineMode( ctx );
		// Any one of these conditions skips registration; a second home-screen display in the same
		// session finds the flag already set and returns here.
		if ( ( ! serverSupportsAlerts( ctx ) ) || notificationProviderRegistered || inDemoMode || offlineMode )
		{
			logI( "Bypassing GCM registration." );
			return;
		}
		logI( "About to register with Notification Provider" );
		IPushNotificationProvider notificationProvider = PushNotificationFactory.getInstance().getProvider();
		if ( notificationProvider != null )
		{
			notificationProvider.register();
		}		
		// Set even when no provider is available, so registration is not tried again until a
		// login, logoff or unauthorized message resets the flag.
		notificationProviderRegistered = true;
	}

	public static boolean serverSupportsAlerts( Context ctx )
	{
		// Reads the server's "Notifications" capability and treats a missing capability as false.
		return KronosMobilePreferences.getBooleanCapability( ctx, "Notifications", false );
	}
    
    private void logI( String message )
    {
        AppLog.info( "KronosMobile", CLASSTAG + message );
    }

}
