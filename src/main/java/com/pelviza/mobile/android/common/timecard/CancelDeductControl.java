package com.pelviza.mobile.android.common.timecard;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.timecard.TimecardUtils;

/**
 * The Cancel/Deduct switch used in the Punch Editor.
 * This consists of a single CheckBox labeled Cancel/Deduct, along with its
 * View container, and the ability to set the enabled/disabled state for the control,
 * and save/restore the checked state.
 */
public class CancelDeductControl  {

    private CheckBox checkBox;
    private static final String checkedStateKey = CancelDeductControl.class.getSimpleName() + "_CHECKBOX";
    private static final String enabledStateKey = CancelDeductControl.class.getSimpleName() + "_ENABLED";
    private View container;
    private boolean enabled;

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public int getVisibility() {
        return container.getVisibility();
    }

    public void restoreState(Bundle savedState) {
        // Missing keys read as false, giving an unchecked, disabled control. setChecked notifies
        // any attached listener when the value changes.
        setChecked(savedState.getBoolean(checkedStateKey));
        setControlEnabled(savedState.getBoolean(enabledStateKey));
    }
    public void saveState(Bundle outState) {
        outState.putBoolean(checkedStateKey, checkBox.isChecked());
        // The tracked flag is saved, not the checkbox's own state. Restore replays it through
        // setControlEnabled, so the alpha comes back too.
        outState.putBoolean(enabledStateKey, enabled);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setControlEnabled(boolean enabled) {
        this.enabled = enabled;
        checkBox.setEnabled(enabled);
        TimecardUtils.setEnabledAlpha(container, enabled);
    }

    /** Delegates to the CheckBox's checked-change listener.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void bindView(View view) {
        // bindView must precede every other call, since they all use the container or checkbox.
        // The flag starts true without changing the checkbox's own enabled state.
        container = view;
        checkBox = (CheckBox)view.findViewById(R.id.cancel_deduct_control_checkbox);
        // start out enabled by default
        enabled = true;
    }

    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }
}
