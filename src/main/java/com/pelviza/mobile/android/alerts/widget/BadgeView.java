/*
 * Shows the total notification count in the badge text view from the widget's layout; unlike the
 * pager, this count is not capped at five.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.view.View;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification;

import java.util.List;

public class BadgeView{

	private TextView badgeTextView;

	public BadgeView(View alertsWidget){
		badgeTextView = (TextView)alertsWidget.findViewById(R.id.alerts_widget_badge_icon_number);
	}

	public void render(List<Notification> notifications){
		String numberAlerts = Integer.toString(notifications.size());
		badgeTextView.setText(numberAlerts);
	}
}
