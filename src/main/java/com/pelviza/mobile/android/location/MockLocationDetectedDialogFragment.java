/*
 * Info dialog that tells the user a mock location was detected, with the app name as its title and
 * a message taken from string resources.
 */
package com.pelviza.mobile.android.location;

import android.content.DialogInterface;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.utils.InfoDialogFragment;

public class MockLocationDetectedDialogFragment extends InfoDialogFragment {
	
	@Override
	public String getTitle() {
		return getResources().getString(R.string.app_name);
	}
	
	@Override
	public String getMessage() {
		return getResources().getString(R.string.mock_location_detected_message);
	}
	
	@Override
	public DialogInterface.OnClickListener onInfoDialogOkayClickListener() {
		// No listener is supplied for the OK button.
		return null;
	}
}
