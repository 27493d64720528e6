/*
 * Dialog telling the user that a mock location was detected, titled with the app name;
 * getPositiveListener supplies no click listener.
 */
package com.pelviza.mobile.android.location;

import android.content.DialogInterface;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.utils.AbstractDialogFragment;

public class MockLocationDialog extends AbstractDialogFragment {

    @Override
    public String getMessage() {
        return getResources().getString(R.string.mock_location_detected_message);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public DialogInterface.OnClickListener getPositiveListener() {
        return null;
    }
}
