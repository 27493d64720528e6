/*
 * Enumerates the actions offered on alerts. Each action carries a display label that is read from
 * the app's string resources when the enum first loads.
 */
package com.pelviza.mobile.android.alerts;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;

public enum AlertAction {
	DELETE(KronosMobile.getInstance().getResources().getString(R.string.alerts_delete));
	private final String label;

	AlertAction(String p_Label) {
		label = p_Label;
	}
	
	public String getLabel() {
		return label;
	}
}
