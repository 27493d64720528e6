/*
 * Wraps a selector button view that has a label and a selection text, and tracks an enabled flag
 * shown as alpha. The label, selection text and flag are saved to a bundle under keys prefixed
 * with the instance's keyPrefix. bindViews must run before any method that touches the views.
 * Subclasses can override labelResId and selectionResId to bind other child IDs, and use keyFor
 * for their own keys.
 */
package com.pelviza.mobile.android.common.timecard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.timecard.TimecardUtils;

/**
 * A labelled selector button with a selection text, saved to and restored from a bundle.
 */
public class SelectorButtonField {

    private static final String labelKey = SelectorButtonField.class.getSimpleName() + "_LABEL";
    private static final String selectionTextKey = SelectorButtonField.class.getSimpleName() + "_SELECTION_TEXT";
    private static final String enabledKey = SelectorButtonField.class.getSimpleName() + "_ENABLED";

    private View view;
    private TextView labelView;
    private TextView selectionView;
    private boolean enabled;
    /**
     * Lets several fields keep state in one bundle without their keys clashing.
     */
    private String keyPrefix;

    public SelectorButtonField(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Example: prefix "start" with labelKey gives "start_SelectorButtonField_LABEL".
     */
    protected String keyFor(String key) {
        return keyPrefix + "_" + key;
    }

    /**
     * The views must already be bound. A missing key gives null text, which hides the selection
     * view, and false for enabled.
     */
    public void restoreState(Bundle savedInstance) {
        labelView.setText(savedInstance.getCharSequence(keyFor(labelKey)));
        setSelectionText(savedInstance.getCharSequence(keyFor(selectionTextKey)));
        setEnabled(savedInstance.getBoolean(keyFor(enabledKey)));
    }

    public void saveState(Bundle outState) {
        outState.putCharSequence(keyFor(labelKey), labelView.getText());
        outState.putCharSequence(keyFor(selectionTextKey), selectionView.getText());
        outState.putBoolean(keyFor(enabledKey), enabled);
    }

    /**
     * Only the flag and the view's alpha change; the click listener is not touched.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
        TimecardUtils.setEnabledAlpha(view, enabled);
    }

    public void setLabel(int labelResource) {
        labelView.setText(labelResource);
    }

    public void setLabelVisibility(int visibility) {
        labelView.setVisibility(visibility);
    }

    public void setClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /**
     * Each binding resets the selection text to empty and the flag to true.
     */
    public void bindViews(View view) {
        this.view = view;
        labelView = (TextView) view.findViewById(labelResId());
        selectionView = (TextView) view.findViewById(selectionResId());
        selectionView.setText("");
        enabled = true;
    }

    public void setSelectionText(CharSequence text) {
        selectionView.setText(text);
        // Null or empty text hides the selection view; any other text shows it.
        int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
        selectionView.setVisibility(visibility);
    }

    public void setSelectionVisibility(int visibility) {
        selectionView.setVisibility(visibility);
    }

    protected int labelResId() {
        return R.id.selector_button_label;
    }

    protected int selectionResId() {
        return R.id.selector_button_selection_text;
    }
}
