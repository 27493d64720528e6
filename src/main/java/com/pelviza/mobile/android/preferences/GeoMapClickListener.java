/*
 * Click handler that starts GeoMapActivity from the stored Context and reports the click as
 * handled. SettingsFragment attaches it to the geo map diagnostics entry only when location is
 * allowed and a real map provider exists.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.pelviza.mobile.android.geotagging.GeoMapActivity;

class GeoMapClickListener implements Preference.OnPreferenceClickListener {
   final SettingsFragment fragment;
   final Context context;

   GeoMapClickListener(SettingsFragment fragment, Context context) {
      this.fragment = fragment;
      this.context = context;
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      Intent intent = new Intent(this.context, GeoMapActivity.class);
      this.context.startActivity(intent);
      return true;
   }
}
