/*
 * Opens the Alert Center screen once the alert cache has its data. launch asks the injected cache
 * for data and passes this object as the callback. The cache later calls onDataReady, which packs
 * the notification map into a NotificationList extra and starts AlertCenterActivity for a result
 * under the launch code given at construction. The Activity passed in is both the intent context
 * and the screen that receives the result.
 */
package com.pelviza.mobile.android.alerts;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Inject;
import com.pelviza.mobile.android.AlertCenterActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification;
import com.pelviza.mobile.android.bean.xml.NotificationList;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.Map;

import roboguice.RoboGuice;

public class AlertsCenterLauncher implements IDataRequestor
{
	private int launchCode;
	@Inject	IAlertCache alertCache;
	private Activity context;

	public AlertsCenterLauncher( Activity parent, int takeTimeLaunchCode )
	{
		this.context = parent;
		this.launchCode = takeTimeLaunchCode;
		// Injection must happen here, before launch runs, or alertCache stays null.
		RoboGuice.getInjector( context ).injectMembers( this );
	}

	public RestRequest2 launch()
	{
		log( "Requesting data from the alert cache." );
		alertCache.requestData( this );
		// Always returns null because the screen opens later from onDataReady, not through a
		// returned request.
		return null;
	}

	@Override
	public void onDataReady( Map<String, Notification> data )
	{
		log( "Received dataReady callback.  Will now send intent to launch Alert Center." );
		Intent intent = new Intent( context, AlertCenterActivity.class );
		NotificationList notificationList = AlertUtils.toNotificationList( data );
		intent.putExtra( AlertCenterActivity.BEAN, notificationList );
		context.startActivityForResult( intent, launchCode );
		// Called right after startActivityForResult so the slide animation applies to this
		// transition.
		context.overridePendingTransition( R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left );
	}

	private void log( String message )
	{
		AppLog.info( "KronosMobile", "AlertsCenterLauncher" + ":" + message );
	}
}
