/*
 * Shows a dialog with three switches that choose which punch types (in, out, transfer) appear on
 * the punch map. The switches are loaded from PunchMapPreferences when the dialog is built. Set
 * writes them back and then notifies the OptionsCallback, while Cancel only dismisses. Each load
 * and save uses a fresh PunchMapPreferences instance.
 */
package com.pelviza.mobile.android.punchmap;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.pelviza.mobile.android.R;

public class PunchMapOptionsDialog {

    private Context context;
    private Dialog dialog;
    private Switch inSwitch;
    private Switch outSwitch;
    private Switch xferSwitch;
    private OptionsCallback callback;

    public PunchMapOptionsDialog(Context context, OptionsCallback callback) {
        this.context = context;
        this.callback = callback;
        buildDialog();
    }

    private void loadSettings() {
        PunchMapPreferences prefs = new PunchMapPreferences(context);
        inSwitch.setChecked(prefs.isShowInPunches());
        outSwitch.setChecked(prefs.isShowOutPunches());
        xferSwitch.setChecked(prefs.isShowXferPunches());

    }

    private void saveSettings() {
        PunchMapPreferences prefs = new PunchMapPreferences(context);
        prefs.setShowInPunches(inSwitch.isChecked());
        prefs.setShowOutPunches(outSwitch.isChecked());
        prefs.setShowXferPunches(xferSwitch.isChecked());
        prefs.savePreferences();
    }

    private void buildDialog() {

        dialog = new Dialog(context, R.style.radioSelectionDialogStyle);
        dialog.setContentView(R.layout.punchmap_options);

        String titleStr = context.getString(R.string.tcreadonly_activity_punchamp_settings_title);
        dialog.setTitle(titleStr);

        inSwitch = ((Switch)dialog.findViewById(R.id.cbIn));
        outSwitch = ((Switch)dialog.findViewById(R.id.cbOut));
        xferSwitch = ((Switch)dialog.findViewById(R.id.cbXfer));
        // Must run after the three switches are looked up, since loadSettings sets their checked
        // state.
        loadSettings();
        ((Button) dialog.findViewById(R.id.btcCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves stored preferences unchanged, but the switches keep any toggles,
                // so showing this same instance again displays them as toggled.
                dialog.dismiss();
            }
        });

        ((Button) dialog.findViewById(R.id.btnSet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are committed before the callback, so the listener sees the new values
                // when it reads the preferences.
                saveSettings();
                dialog.dismiss();
                callback.onOptionsSaved();
            }
        });

    }

    public void show() {
        dialog.show();
    }

    public interface OptionsCallback {
        void onOptionsSaved();
    }
}
