/*
 * Saves and restores a text field's focusable flag and selection together with its own saved
 * state, packing everything into one Bundle through ViewUtils. Keys are prefixed with the view's
 * simple class name, so saveState and restoreState must be used as a pair on views of the same
 * class.
 */
package com.pelviza.mobile.android.common.timecard;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.mobile.android.widget.ViewUtils;

public class ViewStateHelper {
	private static final String FOCUSABLE_SUFFIX = "_FOCUSABLE";
	private static final String SELECTION_START_SUFFIX = "_SELECTION_START";
	private static final String SELECTION_END_SUFFIX = "_SELECTION_END";
	
	/**
	 * state must be the Bundle returned by saveState, or the cast fails. When the focusable flag
	 * is absent, getBoolean returns false, so focus and selection are left unchanged.
	 */
	public static void restoreState(EditText view, ViewUtils.ParcelableCallback pc, Parcelable state) {
		String tag = view.getClass().getSimpleName();
    	Bundle b = (Bundle)state;
    	ViewUtils.restoreParcelable(tag, pc, b);
    	if (b.getBoolean(tag + FOCUSABLE_SUFFIX)) {
    		view.setFocusable(true);
    		view.setFocusableInTouchMode(true);
    		view.setSelection(b.getInt(tag + SELECTION_START_SUFFIX), b.getInt(tag + SELECTION_END_SUFFIX));
    	}
	}
	
	public static Parcelable saveState(TextView view, Parcelable state) {
    	String tag = view.getClass().getSimpleName();
        Bundle b = ViewUtils.packParcelable(tag, state);
        // The flag and selection are written only for focusable views; a selection from 2 to 5 is
        // saved as start 2 and end 5 and later restored with setSelection(2, 5).
        if (view.isFocusable()) {
        	b.putBoolean(tag + FOCUSABLE_SUFFIX, view.isFocusable());
        	b.putInt(tag + SELECTION_START_SUFFIX, view.getSelectionStart());
        	b.putInt(tag + SELECTION_END_SUFFIX, view.getSelectionEnd());
        }
        return b;
    }
}
