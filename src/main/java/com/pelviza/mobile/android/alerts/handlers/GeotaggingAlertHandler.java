/*
 * Adds a punch button to a geotagging alert when the punch component is present and the
 * notification's NOTIFICATION_ACTION property is "true" in any letter case; tapping it opens the
 * punch screen. Whether or not the button is added, populateView ends by telling the listener the
 * alert is ready.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.punch.PunchLauncher;

public class GeotaggingAlertHandler extends BaseAlertHandler {

    private Button punchButton;
   
    private boolean hasNotificationAction(Notification2 notification) {
        String action = notification.getPropertyValue("NOTIFICATION_ACTION");
        boolean retValue = false;
        if(action!=null && action.equalsIgnoreCase("true")){
            retValue =  true;
        }
        return retValue;
    }
    
	@Override
	public void populateView(Notification2 notification, ViewGroup body) {
        MapStore store = MapStore.getInstance();

        if (store.hasComponent("com.pelviza.wfc.punch") && hasNotificationAction(notification)) {
	        // Inflated without a parent and then added to body, which is why the button is then
	        // found through body.
	        View view = activity.getLayoutInflater().inflate(R.layout.alert_buttons_geotagging, null);      
	        body.addView(view);
	        punchButton = (Button) body.findViewById(R.id.punch_button);
	
	        punchButton.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                PunchLauncher launcher = new PunchLauncher(activity);
	                launcher.launchPunchScreen();
	            }
	        });	
        }
        
        listener.onAlertReady();
	}

}
