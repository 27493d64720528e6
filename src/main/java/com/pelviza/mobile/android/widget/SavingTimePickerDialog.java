/*
 * Keeps the time shown in a TimePickerDialog in its own fields and carries them across
 * instance-state save and restore. The fields start from the constructor values, follow every
 * onTimeChanged, are written to the saved Bundle under two keys, and on restore are pushed back
 * into the picker.
 */
package com.pelviza.mobile.android.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

public class SavingTimePickerDialog extends TimePickerDialog {
    private int hour;
    private int minute;
    private final String hourKey = "Hour";
    private final String minuteKey = "Minute";


    public SavingTimePickerDialog(Context context, int themeResId, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HrView) {
        super(context, themeResId, callBack, hourOfDay, minute, is24HrView);
        this.hour=hourOfDay;
        this.minute=minute;
    }
    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt gives 0 for a missing key, so a Bundle without these entries restores
        // midnight.
        int savedNthHour = savedInstanceState.getInt(hourKey);
        int savedNthMinute = savedInstanceState.getInt(minuteKey);
        // Set the time twice, first with a different hour, so the picker takes the saved value.
        updateTime((savedNthHour + 1) % 24, savedNthMinute);
        // The fields take the saved values before the final updateTime; for saved hour 23 the
        // first call above used hour 0.
        hour = savedNthHour;
        minute = savedNthMinute;
        updateTime(savedNthHour, savedNthMinute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Save the selected time along with the dialog's own state
        Bundle bundle = super.onSaveInstanceState();
        // A new Bundle is used when super returns none, so the time can still be saved.
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putInt(hourKey, hour);
        bundle.putInt(minuteKey, minute);
        return bundle;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        // Keeps the fields current so onSaveInstanceState stores what the user last picked.
        this.hour=hourOfDay;
        this.minute=minute;
    }
}
