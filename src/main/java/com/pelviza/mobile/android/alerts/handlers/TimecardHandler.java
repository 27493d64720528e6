/*
 * Adds a timecard alert's View button to the detail view and opens the employee timecard module
 * when the button is clicked. Unlike the schedule handler, the layout is inflated straight into
 * detailView, so the button lookup finds it. The watcher is notified after the listener is
 * attached.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelviza.mobile.android.ModuleTracker;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Home;
import com.pelviza.mobile.android.bean.xml.Notification;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class TimecardHandler extends AlertHandler {

	@Override
	public void updateFooter(Notification notification, ViewGroup detailView) {
		View normalButton = activity.getLayoutInflater().inflate(R.layout.alert_buttons_timecard, null);
		detailView.addView(normalButton);
		configureButtons(detailView);
		watcher.onFooterUpdateComplete();
	}

	private void configureButtons(ViewGroup detailView) {
		Button viewBtn = (Button) detailView.findViewById(R.id.view_button);
		
		viewBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gotoTargetModule();
			}
		});
	}

	private void gotoTargetModule() {
		Home.MyTimecardModule module = new Home.MyTimecardModule();
		ModuleTracker mTracker = ModuleTracker.getInstance();
		String widgetId = mTracker.getModuleWidgetID("com.pelviza.wfc.employeetimecard");
		// If no widget ID is registered for the timecard module, the click does nothing and the
		// busy state stays off.
		if (widgetId == null) return;
		module.widgetInstanceId = widgetId;			
		((KMActivity)activity).setBusyState(true);
		// The same request code of 999 and the base class's failure handler are used as in the
		// schedule handler.
		module.launch((KMActivity)activity, 999, getRESTFailureHandler());
	}

}
