/*
 * Click handler that always opens the mock-alert creation dialog on its SettingsFragment and
 * reports the click as handled by returning true.
 */
package com.pelviza.mobile.android.preferences;

import android.preference.Preference;

class DiagsShowClickListener implements Preference.OnPreferenceClickListener {
   final SettingsFragment fragment;

   DiagsShowClickListener(SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      this.fragment.showFakeAlertDialog();
      return true;
   }
}
