/*
 * Fills one alert page with the alert's type label, subject, and time and date.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.AlertsAdapter;
import com.pelviza.mobile.android.alerts.AlertUtils;
import com.pelviza.mobile.android.bean.xml.Notification2;

/**
 * Fills the text views of one alert page of the alerts widget.
 */
public class AlertItemBinder {

	public static void bind(Activity activity, ViewGroup view, Notification2 alert) {

		TextView type = (TextView) view.findViewById(R.id.alert_widget_type_text);
		TextView subject = (TextView) view.findViewById(R.id.alert_widget_subject_text);
		TextView time = (TextView) view.findViewById(R.id.alert_widget_time_text);
		TextView creationDate = (TextView) view.findViewById(R.id.alert_widget_date_text);
		
		// The type is shown through AlertUtils' label rather than as the raw value.
		type.setText(AlertUtils.alertTypeLabel(alert.type));
		subject.setText(alert.subject);
	    // Time and creation date are formatted by AlertsAdapter, so the widget and the alert list
	    // show them the same way.
	    AlertsAdapter.setTimeAndDateText(activity, time, creationDate, alert);
	}


}
