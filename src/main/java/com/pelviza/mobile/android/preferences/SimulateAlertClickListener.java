/*
 * Click listener for the simulated-alert preference; each click opens the fragment's fake-alert
 * dialog and reports the click as handled.
 */
package com.pelviza.mobile.android.preferences;

import android.preference.Preference;

class SimulateAlertClickListener implements Preference.OnPreferenceClickListener {
	final KronosMobilePreferencesFragment fragment;
	SimulateAlertClickListener(KronosMobilePreferencesFragment fragment) {
		this.fragment = fragment;
	}
	public boolean onPreferenceClick(Preference preference) {
		fragment.simulateAlert();
		return true;
	}
}
