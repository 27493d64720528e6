/*
 * Shows the number of alerts on the alerts widget's badge.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.view.View;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification2;

import java.util.List;

/**
 * Manages the alerts widget's badge
 */
public class AlertBadgeView {

	/**
	 * Alert count
	 */
	private TextView countText;

	public AlertBadgeView(View widgetView) {
		countText = (TextView) widgetView.findViewById(R.id.alerts_widget_badge_icon_number);
	}

	public void setCount(List<Notification2> alerts) {
		// The count is the full list size, even when the pager shows fewer pages.
		countText.setText(Integer.toString(alerts.size()));
	}
}
