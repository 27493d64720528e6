/*
 * Fills the alert widget's four text views from one notification. The type label comes from
 * AlertUtils' display name for the alert type, and the subject is shown as is. Time and date
 * formatting is handed to AlertsAdapter, so the widget shows them the same way as that adapter.
 * The layout must contain all four view ids.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.AlertsAdapter;
import com.pelviza.mobile.android.alerts.AlertUtils;
import com.pelviza.mobile.android.bean.xml.Notification;

public class TextAreaView {

	public static void populateFromNotification(Activity context, ViewGroup alertsWidgetLayout, Notification curNotification) {
		TextView typeText = (TextView)alertsWidgetLayout.findViewById(R.id.alert_widget_type_text);
		TextView subjectText = (TextView)alertsWidgetLayout.findViewById(R.id.alert_widget_subject_text);
        TextView timeText = (TextView)alertsWidgetLayout.findViewById(R.id.alert_widget_time_text);
        TextView dateText = (TextView)alertsWidgetLayout.findViewById(R.id.alert_widget_date_text);

		String typeTextValue = AlertUtils.displayNameForAlertType(curNotification.type);
		typeText.setText(typeTextValue);

		String subjectTextValue = curNotification.subject;
		subjectText.setText(subjectTextValue);

        // Reuses the adapter's logic so both places format time and date alike.
        AlertsAdapter.setTimeAndDateText(context, timeText, dateText, curNotification);
	}
}
