package com.pelviza.mobile.android.preferences;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.location.MockLocationDetector;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * Hosts the preferences fragment. It implements RoboContext so RoboGuice keeps this activity's
 * scoped objects in scopedObjectMap.
 */
public class KronosMobilePreferencesActivity extends Activity implements RoboContext, SettingsFragment.SettingsHost {

	protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();
	@Inject
	IAppPermissionsMgr appPermissionsMgr;
	@Inject
	private MockLocationDetector mockLocationDetector;
	
	// Extra for the intent launcher
	public static final String SHOW_MOCK_LOC_DIALOG = "SHOW_MOCK_LOC_DIALOG";
	
	private void showMockLocationDialogIfRequested(Intent intent) {
		if (intent.getBooleanExtra(SHOW_MOCK_LOC_DIALOG, false)) {
			mockLocationDetector.showDialog(getFragmentManager());
			// The extra is removed so that a later pass over the same intent does not show the
			// mock location dialog again.
			intent.removeExtra(SHOW_MOCK_LOC_DIALOG);
		}
	}
	
	/**
	 * Add the KronosMobilePreferencesFragment to the content area of the activity.
	 * 
	 * @param smoothScrollOnInit	true to scroll to the bottom of the preferences list
	 */
	private void showPreferencesFragment(boolean smoothScrollOnInit){
		SettingsFragment fragment = new SettingsFragment();
		fragment.setScrollToEnd(smoothScrollOnInit);
		// The tag must match the findFragmentByTag lookups in onNewIntent and onResume. Because
		// this uses replace, repeated calls swap the fragment rather than stacking new ones.
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "KronosMobilePreferencesFragment").commit();

	}

	/**
	 * Nothing to do here.
	 */
	@Override
	public void onLocationChanged() {
	}

	/**
	 * Nothing to do here.
	 */
	@Override
	public void onSettingsReset() {
	}

	/**
	 * When the diagnostic settings are changed, the preferences fragment is shown again,
	 * scrolled to the bottom.
	 */
	@Override
	public void onDiagnosticsChanged() {
		showPreferencesFragment(true);
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjectMap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before showMockLocationDialogIfRequested, which uses the injected
		// mockLocationDetector.
		RoboGuice.getInjector(KronosMobile.getInstance()).injectMembersWithoutViews(this);
		showPreferencesFragment(false);
		showMockLocationDialogIfRequested(getIntent());
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		showMockLocationDialogIfRequested(newIntent);

		// A new intent always leaves this activity's result as canceled.
		setResult(RESULT_CANCELED);
		
		SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentByTag("KronosMobilePreferencesFragment");

		// Keep the fragment from dismissing its wait dialog on its own
		if (fragment != null ){
			fragment.setDismissWaitDialogAllowed(false);
		}

		// Dismiss and clear the fragment's shared wait dialog, if one is showing
		try {
			// waitDialog is a static field on the fragment class, so it is shared across fragment
			// instances. It is nulled after dismissing so it is not dismissed twice. Any exception
			// from dismiss is swallowed.
			DialogFragment waitDialog = SettingsFragment.waitDialog;
			if (waitDialog != null){
				waitDialog.dismiss();
				SettingsFragment.waitDialog = null;
			}
		} catch(Exception e){
			//nothing to see here.
		}
	}
	
	/**
	 * On pause, we post a SessionEvent to inform any interested listeners.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		postAppState(SessionData.SessionEvent.APP_SCREEN_PAUSED);
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        appPermissionsMgr.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

	/**
	 * On resume, refresh the server summary if the server URL has changed,
	 * then post a SessionEvent to inform any interested listeners.
	 */

	@Override
	protected void onResume() {
		super.onResume();

		// When serverUrl has changed we have to update its display on UI
		if (AppPreferences.isServerUrlChanged( this )){
			SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentByTag("KronosMobilePreferencesFragment");
			// This relies on the fragment that onCreate added under this tag.
			fragment.refreshServerUrl();
			// The flag is reset so the summary is refreshed once per URL change.
			AppPreferences.setServerUrlChanged( this, false );
		}
		postAppState(SessionData.SessionEvent.APP_SCREEN_RESUMED);
	}

	/**
	 * Posts a SessionData carrying the given event.
	 * 
	 * @param eventId
	 * 		the session event to post
	 */
	private void postAppState(SessionData.SessionEvent eventId){
		SessionData sessionData = new SessionData (eventId);
		KronosMobile.getInstance().notifyEvent(sessionData);
	}
}
