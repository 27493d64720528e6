package com.pelviza.mobile.android.alerts.widget;

import android.os.Bundle;
import android.view.View;

import com.pelviza.mobile.android.bean.xml.Notification2;

import java.util.List;

public class AlertPageIndicator {

	/**
	 * The number of slots in which to show dots to indicate items. When all can
	 * be shown, they should be shown. When more than can be shown, only the
	 * first five should be shown.
	 */
	public static final int MAX_BUBBLES = 5;

	/**
	 * The sorted list of alerts.
	 */
	private List<Notification2> alerts;
	/**
	 * Any currently active bubble is selected by activating the underlying
	 * drawable.
	 */
	int currentPage = -1;
	private PageBubbles bubbles;

	/**
	 * Bundle key shared by saveState and the constructor.
	 */
	final String CURRENT_PAGE_KEY = AlertPageIndicator.class.getSimpleName() + "_currentPage";

	public AlertPageIndicator(View widgetView, Bundle restoredState, List<Notification2> alerts) {
		this.alerts = alerts;
		bubbles = new PageBubbles(widgetView);
		if (restoredState != null) {
			// A missing saved value restores page 0.
			this.currentPage = restoredState.getInt(CURRENT_PAGE_KEY, 0);
			clampCurrentPage();
		} else {
			currentPage = 0;
		}
		updateBubbles();
	}

	/**
	 * Only lowers an out-of-range page: with 3 alerts, page 5 becomes 2. An empty list leaves the
	 * page unchanged.
	 */
	private void clampCurrentPage() {
		if (!alerts.isEmpty() && this.currentPage >= alerts.size()) {
			this.currentPage = alerts.size() - 1;
		}
	}

	private void updateBubbles() {
		bubbles.update(alerts.size(), currentPage);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void saveState(Bundle outgoingBundle) {
		outgoingBundle.putInt(CURRENT_PAGE_KEY, currentPage);
	}

	/**
	 * Not clamped here.
	 */
	public void setCurrentPage(int slot) {
		this.currentPage = slot;
		updateBubbles();
	}

	public void setAlerts(List<Notification2> alerts) {
		this.alerts = alerts;
		clampCurrentPage();
		updateBubbles();
	}
}
