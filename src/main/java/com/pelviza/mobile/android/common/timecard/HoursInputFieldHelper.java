/*
 * Static helpers that a text view can call from its own save and restore hooks. The parent state
 * is packed into a Bundle keyed by the view's class simple name. For a focusable view, its
 * focusability and selection range are stored alongside it. On restore, the parent state goes back
 * through the callback, and if focusability was saved, the field becomes focusable again and its
 * selection is reapplied.
 */
package com.pelviza.mobile.android.common.timecard;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.mobile.android.widget.ViewUtils;

public class HoursInputFieldHelper {
    
    private final static String FOCUSABLE_KEY_SUFFIX       = "_FOCUSABLE";
    private final static String SELECTION_START_KEY_SUFFIX = "_SELECTION_START";
    private final static String SELECTION_END_KEY_SUFFIX   = "_SELECTION_END";

    public static Parcelable onSaveInstanceState(TextView view, Parcelable superState) {

        String          simpleName = view.getClass().getSimpleName();
        Bundle          bundle     = ViewUtils.packParcelable(simpleName, superState);
        
        // Nothing extra is stored for a view that is not focusable, so restore then leaves its
        // focus settings unchanged.
        if (view.isFocusable()) {
            
            bundle.putBoolean(simpleName + FOCUSABLE_KEY_SUFFIX, view.isFocusable());
            bundle.putInt(simpleName + SELECTION_START_KEY_SUFFIX, view.getSelectionStart());
            bundle.putInt(simpleName + SELECTION_END_KEY_SUFFIX,   view.getSelectionEnd());
        }
        
        return bundle;
    }

    public static void onRestoreInstanceState(EditText                   view,
                                              ViewUtils.ParcelableCallback client,
                                              Parcelable                 state) {

        String simpleName = view.getClass().getSimpleName();
        // The state must be the Bundle produced by onSaveInstanceState, or this cast fails.
        Bundle bundle     = (Bundle) state;
        
        ViewUtils.restoreParcelable(simpleName, client, bundle);
        
        if (bundle.getBoolean(simpleName + FOCUSABLE_KEY_SUFFIX)) {
            
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setSelection(bundle.getInt(simpleName + SELECTION_START_KEY_SUFFIX),
                              bundle.getInt(simpleName + SELECTION_END_KEY_SUFFIX));
        }
    }
}
