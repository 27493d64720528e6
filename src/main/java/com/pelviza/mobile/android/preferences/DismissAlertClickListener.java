/*
 * Opens a dialog for dismissing one simulated alert when the fake-alert manager holds any alerts;
 * otherwise the click does nothing except report that it was handled.
 */
package com.pelviza.mobile.android.preferences;

import android.preference.Preference;

import com.pelviza.mobile.android.diags.FakeAlertMgr;

class DismissAlertClickListener implements Preference.OnPreferenceClickListener {
	final KronosMobilePreferencesFragment fragment;
	DismissAlertClickListener(KronosMobilePreferencesFragment fragment) {
		this.fragment = fragment;
	}
	public boolean onPreferenceClick(Preference preference) {
		if (FakeAlertMgr.getInstance().hasAlerts()) {
			// The dialog lists the current fake alerts; choosing one broadcasts its dismissal.
			fragment.dismissSimulatedAlert();
		}
		return true;
	}
}
