package com.pelviza.mobile.android.common.timecard;

import android.content.Context;
import android.util.AttributeSet;

import org.joda.time.LocalTime;

/**
 * Adds a set/clear listener to the base time editor.
 */
public class EditTime extends com.pelviza.mobile.android.widget.EditTime {
	public static interface OnTimeChangeListener {
		public abstract void onTimeChanged(int hour, int minute);
		public abstract void onTimeCleared();
	}
	private OnTimeChangeListener timeChangeListener = null;
	
	public EditTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Registers the callback notified when the time is set or cleared.
	 */
	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		timeChangeListener = listener;
	}

	/**
	 * Sets the current time.
	 * 
	 * @param hour The hour value of the time
	 * @param minute The minute value of the time
	 */
	@Override
	public void setTime(int hour, int minute) {
		// The listener fires after the base has stored the time, on every call, including
		// programmatic ones.
		super.setTime(hour, minute);
		if (timeChangeListener != null)
		{
			timeChangeListener.onTimeChanged(hour, minute);
		}
	}

	public EditTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    public void setTime(LocalTime time)
    {
    	super.setTime(time);
        // Only a null time triggers a callback from this override, and that callback is
        // onTimeCleared.
        if ((timeChangeListener != null) && (time == null))
	    {
			timeChangeListener.onTimeCleared();
	    }
	}
}
