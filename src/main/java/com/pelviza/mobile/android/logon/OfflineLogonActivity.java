/*
 * Logon screen variant that shows errors inline in the label rather than in a dialog. It opens
 * with the wrong-server message already shown.
 */
package com.pelviza.mobile.android.logon;

import android.view.View;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Timestamped;

public class OfflineLogonActivity extends NativeLogonActivity {

    @Override
    protected void showError(int resId) {
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(getResources().getText(resId));
    }

    @Override
    protected void handleIntent(Timestamped object) {
        super.handleIntent(object);
        showError(R.string.logon_activity_msg_wrong_server);
    }

    @Override
    protected void initLogon(ServerLogonInfo logonInfo, String serverUrl) {
        // Do nothing.
    }

}
