/*
 * Binds a label view and a selection-text view found under a root view, tracks an enabled flag,
 * and saves label, selection text and enabled state into a Bundle under keys prefixed with this
 * instance's tag. setRootView must run before any other method that touches views, because it
 * resolves both child views and resets the text and flag. Restoring goes through setSelectionText
 * and setEnabled, so visibility and alpha are reapplied, not just the stored values.
 */
package com.pelviza.mobile.android.common.timecard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.timecard.TimecardUtils;

/*
 * Mostly a place to extract common styling and get and set level functions.
 * Should be instantiated with an ID to be used when saving instance state.
 */
public class SelectorButton {

    /* ----------------------------------- static constants */

    private static final String LABEL_KEY =
            SelectorButton.class.getSimpleName() + "_LABEL";
    private static final String SELECTION_TEXT_KEY =
            SelectorButton.class.getSimpleName() + "_SELECTION_TEXT";
    private static final String ENABLED_KEY =
            SelectorButton.class.getSimpleName() + "_ENABLED";

    /* ----------------------------------- member data */

    private TextView labelView;
    private TextView selectionTextView;
    private View rootView;
    private String tag;
    private boolean enabled;

    /**
     * The tag keeps saved keys apart when several buttons write into one Bundle.
     */
    public SelectorButton(final String aTag) {
        super();
        this.tag = aTag;
    }


    public void setRootView(final View aRootView) {
        this.rootView = aRootView;
        this.labelView = (TextView) rootView.findViewById(getButtonLabelId());
        this.selectionTextView = (TextView) rootView.findViewById(getButtonTextId());

        // blank this out initially
        selectionTextView.setText("");
        // button starts enabled
        enabled = true;
    }

    public void setLabel(final int stringId) {
        labelView.setText(stringId);
    }

    /**
     * The Boolean is unboxed into the field, so passing null throws a NullPointerException.
     */
    public void setEnabled(final Boolean aEnabled) {
        enabled = aEnabled;
        TimecardUtils.setEnabledAlpha(rootView, aEnabled);
    }

    public void setSelectionText(final CharSequence text) {
        selectionTextView.setText(text);
        // Null or empty text hides the selection view, so "" gives GONE and "Day" gives VISIBLE.
        int newVisibility = (text != null && text.length() > 0) ? View.VISIBLE : View.GONE;
        selectionTextView.setVisibility(newVisibility);
    }

    public void setOnClickListener(final View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }

    public void onSaveInstanceState(final Bundle outState) {
        outState.putCharSequence(makeUnique(LABEL_KEY), labelView.getText());
        outState.putCharSequence(makeUnique(SELECTION_TEXT_KEY), selectionTextView.getText());
        outState.putBoolean(makeUnique(ENABLED_KEY), enabled);
    }

    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        labelView.setText(savedInstanceState.getCharSequence(makeUnique(LABEL_KEY)));
        setSelectionText(savedInstanceState.getCharSequence(makeUnique(SELECTION_TEXT_KEY)));
        // Bundle.getBoolean defaults to false, so a bundle saved without this key restores the
        // button as disabled.
        setEnabled(savedInstanceState.getBoolean(makeUnique(ENABLED_KEY)));
    }

    /**
     * For example, tag "shift" turns LABEL_KEY into "shift_SelectorButton_LABEL".
     */
    protected String makeUnique(final String key) {
        return tag + "_" + key;
    }

    public void setLabelViewVisibility(final int visibility) {
        labelView.setVisibility(visibility);
    }
    
    public void setSelectionTextViewVisibility(final int visibility) {
        selectionTextView.setVisibility(visibility);
    }

    /**
     * Are we enabled? False is visually dimmed the control. 
     */
    public boolean isEnabled() {
        return enabled;
    }
    
    /* ----------------------------------- getters to get specialized for control  */

    protected int getButtonLabelId() {
        // Subclasses override this and getButtonTextId to bind views from a different layout under
        // the same root.
        return R.id.selector_button_label;
    }

    protected int getButtonTextId() {
        return R.id.selector_button_selection_text;
    }
}
