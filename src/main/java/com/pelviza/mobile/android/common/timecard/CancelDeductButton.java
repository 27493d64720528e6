/*
 * Wraps a checkbox found inside a caller-supplied root view, tracks its enabled flag, and saves
 * and restores its checked and enabled states through a Bundle. setRootView must be called before
 * any other method, because each other method uses the checkbox or root view that it sets.
 */
package com.pelviza.mobile.android.common.timecard;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.timecard.TimecardUtils;

public class CancelDeductButton {

    private CheckBox checkbox;
    private View rootView;
    /**
     * Holds the last value given to setEnabled so that it can be saved. It starts as true once a
     * root view is set.
     */
    private boolean enabled;

    /**
     * Keys are built only from the class simple name, so two instances that save into the same
     * Bundle overwrite each other.
     */
    private final static String CHECKBOX_KEY = CancelDeductButton.class.getSimpleName() + "_CHECKBOX";
    private final static String ENABLED_KEY = CancelDeductButton.class.getSimpleName() + "_ENABLED";

    public void setRootView(View view) {

        rootView = view;
        checkbox = (CheckBox) view.findViewById(R.id.cancel_deduct_control_checkbox);
        enabled = true;
    }

    public void setOnChangedListener(CompoundButton.OnCheckedChangeListener listener) {

        checkbox.setOnCheckedChangeListener(listener);
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;

        checkbox.setEnabled(enabled);
        TimecardUtils.setEnabledAlpha(rootView, enabled);
    }

    public void setChecked(boolean checked) {

        checkbox.setChecked(checked);
    }

    public boolean getChecked() {

        return checkbox.isChecked();
    }

    public void onSaveInstanceState(Bundle bundle) {

        bundle.putBoolean(CHECKBOX_KEY, checkbox.isChecked());
        bundle.putBoolean(ENABLED_KEY, enabled);
    }

    public void onRestoreInstanceState(Bundle bundle) {

        // A missing key reads as false, so restoring from a Bundle without this control's keys
        // leaves it unchecked and disabled.
        setChecked(bundle.getBoolean(CHECKBOX_KEY));
        setEnabled(bundle.getBoolean(ENABLED_KEY));
    }

    public void setVisibility(int visibility) {

        rootView.setVisibility(visibility);
    }

    public int getVisibility() {

        return rootView.getVisibility();
    }


}
